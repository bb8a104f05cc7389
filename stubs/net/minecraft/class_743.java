// Stands in for Minecraft 1.16.1's client.input.KeyboardInput (net.minecraft.class_743).
package net.minecraft;

public class class_743 extends class_744 {

}
