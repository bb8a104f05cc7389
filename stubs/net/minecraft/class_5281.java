// Stands in for Minecraft 1.16.1's world.ServerWorldAccess (net.minecraft.class_5281).
package net.minecraft;

public interface class_5281 extends class_1936 {
    default long method_8412() { return 0; }
}
