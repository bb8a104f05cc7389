package net.fabricmc.fabric.api.client.rendereregistry.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_897;
import net.minecraft.class_898;

/** Stand-in for Fabric API's EntityRendererRegistry: renderer factories of mod entity types. */
public final class EntityRendererRegistry {
    public static final EntityRendererRegistry INSTANCE = new EntityRendererRegistry();
    private final Map<class_1299<?>, Factory> factories = new ConcurrentHashMap<>();

    private EntityRendererRegistry() {
    }

    public void register(class_1299<?> type, Factory factory) {
        factories.put(type, factory);
    }

    @FunctionalInterface
    public interface Factory {
        class_897<? extends class_1297> create(class_898 dispatcher, Context context);
    }

    /** What a factory may use besides the dispatcher (nothing is needed here). */
    public static final class Context {
    }
}
