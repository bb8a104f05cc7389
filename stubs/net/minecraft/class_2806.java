// Stands in for Minecraft 1.16.1's world.chunk.ChunkStatus (net.minecraft.class_2806).
package net.minecraft;

public class class_2806 {

}
