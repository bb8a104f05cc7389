// Stands in for Minecraft 1.16.1's world.chunk.Chunk (net.minecraft.class_2791).
package net.minecraft;

public interface class_2791 extends class_1922 {
    default int method_12005(class_2902.class_2903 a0, int a1, int a2) { return 0; }
    default class_2680 method_12010(class_2338 a0, class_2680 a1, boolean a2) { return null; }
}
