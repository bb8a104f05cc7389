// Stands in for Minecraft 1.16.1's world.level.ServerWorldProperties (net.minecraft.class_5268).
package net.minecraft;

public interface class_5268 extends class_5269 {
    default String method_150() { return null; }
}
