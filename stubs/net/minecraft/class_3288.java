// Stands in for Minecraft 1.16.1's resource.ResourcePackProfile (net.minecraft.class_3288).
package net.minecraft;

public class class_3288 implements AutoCloseable {
    public void close() {}
    private final String name;
    private final java.util.function.Supplier<class_3262> packFactory;
    /**
     * The alwaysEnabled flag is dropped here; the game's profile keeps it.
     */
    public class_3288(String name, boolean alwaysEnabled, java.util.function.Supplier<class_3262> packFactory) { this.name = name; this.packFactory = packFactory; }
    public String method_14463() { return this.name; }
    public class_3262 method_14458() { return this.packFactory.get(); }
    public interface class_3289<T extends class_3288> {
        T create(String name, boolean alwaysEnabled, java.util.function.Supplier<class_3262> packFactory);
    }
}
