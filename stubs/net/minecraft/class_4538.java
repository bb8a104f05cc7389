// Stands in for Minecraft 1.16.1's world.WorldView (net.minecraft.class_4538).
package net.minecraft;

public interface class_4538 extends class_1941 {
    default class_2791 method_22350(class_2338 a0) { return null; }
    default class_1959 method_23753(class_2338 a0) { return null; }
    default class_2791 method_8392(int a0, int a1) { return null; }
    class_2874 method_8597();
    boolean method_8608();
    default int method_8624(class_2902.class_2903 a0, int a1, int a2) { return 0; }
    /**
     * Always false here; the game checks loaded chunks.
     */
    default boolean method_8393(int chunkX, int chunkZ) { return false; }
}
