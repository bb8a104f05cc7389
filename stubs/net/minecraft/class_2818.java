// Stands in for Minecraft 1.16.1's world.chunk.WorldChunk (net.minecraft.class_2818).
package net.minecraft;

public class class_2818 implements class_2791 {

}
