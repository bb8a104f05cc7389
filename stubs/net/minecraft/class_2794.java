// Stands in for Minecraft 1.16.1's world.gen.chunk.ChunkGenerator (net.minecraft.class_2794).
package net.minecraft;

public abstract class class_2794 {

}
