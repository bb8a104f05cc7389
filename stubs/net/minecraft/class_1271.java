// Stands in for Minecraft 1.16.1's util.TypedActionResult (net.minecraft.class_1271).
package net.minecraft;

public class class_1271<T> {

}
