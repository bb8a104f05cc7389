// Stands in for Minecraft 1.16.1's server.world.ServerWorld (net.minecraft.class_3218).
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 implements class_5281 {
    public java.util.Map<java.util.UUID, class_1297> field_13960 = new java.util.HashMap<>();
    public boolean method_14175(class_1297 entity) { this.field_13960.put(entity.method_5667(), entity); return true; }
    private final class_26 persistentStateManager = new class_26();
    public class_26 method_17983() { return this.persistentStateManager; }
    @Override public class_1928 method_8450() { return this.method_8401().method_146(); }
    public void method_18770(class_3222 player) { this.players.remove(player); this.field_13960.remove(player.method_5667()); }
    public void method_18771(class_3222 player) { this.players.add(player); this.field_13960.put(player.method_5667(), player); }
    public class_5138 method_27056() { return null; }
    /**
     * Fixed at 0, 64, 0 here; the game reads the spawn position from the world properties.
     */
    public class_2338 method_27911() { return new class_2338(0, 64, 0); }
    public class_2881 method_29198() { return null; }
    private final MinecraftServer server;
    public final java.util.List<class_3222> players = new java.util.ArrayList<>();
    public class_3218(MinecraftServer server, class_5268 properties, class_5321<class_1937> registryKey, class_5321<class_2874> dimensionKey, class_2874 dimension, long seed) { super(properties, registryKey, dimensionKey, dimension, null, false, false, seed); this.server = server; }
    public long method_8412() { return this.seed; }
    public MinecraftServer method_8503() { return this.server; }
    public java.util.List<class_1510> method_18776() { return new java.util.ArrayList<>(); }
    public java.util.List<class_3222> method_18456() { return this.players; }
    /**
     * Returns null here, where the game's world has a chunk manager.
     */
    public class_3215 method_14178() { return null; }
    public boolean method_8649(class_1297 entity) { return this.method_14175(entity); }
}
