// Stands in for Minecraft 1.16.1's util.registry.SimpleRegistry (net.minecraft.class_2370).
package net.minecraft;

public class class_2370<T> extends class_2385<T> {

}
