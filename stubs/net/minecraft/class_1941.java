// Stands in for Minecraft 1.16.1's world.CollisionView (net.minecraft.class_1941).
package net.minecraft;

public interface class_1941 extends class_1922 {
    default boolean method_18026(class_238 a0) { return false; }
}
