// Stands in for Minecraft 1.16.1's world.ChunkSerializer (net.minecraft.class_2852).
package net.minecraft;

public class class_2852 {
    public static class_2487 method_12410(class_3218 a0, class_2791 a1) { return null; }
}
