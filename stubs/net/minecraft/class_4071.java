// Stands in for Minecraft 1.16.1's client.gui.screen.Overlay (net.minecraft.class_4071).
package net.minecraft;

public abstract class class_4071 extends class_332 implements class_4068 {
    public boolean method_18640() { return true; }
}
