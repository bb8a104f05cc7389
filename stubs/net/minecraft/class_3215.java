// Stands in for Minecraft 1.16.1's server.world.ServerChunkManager (net.minecraft.class_3215).
package net.minecraft;

public class class_3215 {
    public class_2794 method_12129() { return null; }
}
