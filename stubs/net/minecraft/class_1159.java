// Stands in for Minecraft 1.16.1's util.math.Matrix4f (net.minecraft.class_1159).
package net.minecraft;

public class class_1159 {

}
