// Stands in for Minecraft 1.16.1's util.math.Position (net.minecraft.class_2374).
package net.minecraft;

public interface class_2374 {
    default double method_10214() { return 0; }
    default double method_10215() { return 0; }
    default double method_10216() { return 0; }
}
