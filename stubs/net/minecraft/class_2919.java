// Stands in for Minecraft 1.16.1's world.gen.ChunkRandom (net.minecraft.class_2919).
package net.minecraft;

public class class_2919 extends java.util.Random {
    public long method_12661(long a0, int a1, int a2) { return 0; }
}
