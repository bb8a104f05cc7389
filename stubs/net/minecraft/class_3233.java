// Stands in for Minecraft 1.16.1's world.ChunkRegion (net.minecraft.class_3233).
package net.minecraft;

public class class_3233 implements class_5281 {
    private final class_3218 world;
    public class_3233(class_3218 world, java.util.List<class_2791> chunks) { this.world = world; }
    public class_2874 method_8597() { return this.world.method_8597(); }
    public boolean method_8608() { return false; }
    public long method_8412() { return this.world.method_8412(); }
    /**
     * Drops the entity; the game adds it to its chunk.
     */
    public boolean method_8649(class_1297 entity) { return true; }
}
