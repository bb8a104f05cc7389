// Stands in for Minecraft 1.16.1's world.gen.chunk.ChunkGenerator (net.minecraft.class_2794): only the seed it was made for.
package net.minecraft;

public class class_2794 {
    public final long seed;
    public class_2794(long seed) { this.seed = seed; }
}
