// Stands in for Minecraft 1.16.1's world.PortalForcer (net.minecraft.class_1946).
package net.minecraft;

public class class_1946 {
    public boolean method_8654(class_1297 a0) { return false; }
}
