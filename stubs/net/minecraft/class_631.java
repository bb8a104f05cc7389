// Stands in for Minecraft 1.16.1's client.world.ClientChunkManager (net.minecraft.class_631).
package net.minecraft;

public class class_631 {
    public int method_20182() { return 0; }
}
