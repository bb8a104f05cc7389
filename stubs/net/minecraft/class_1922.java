// Stands in for Minecraft 1.16.1's world.BlockView (net.minecraft.class_1922).
package net.minecraft;

public interface class_1922 {
    default class_2680 method_8320(class_2338 a0) { return null; }
    default class_2586 method_8321(class_2338 pos) { return null; }
}
