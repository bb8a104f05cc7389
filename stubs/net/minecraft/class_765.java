// Stands in for Minecraft 1.16.1's client.render.LightmapTextureManager (net.minecraft.class_765).
package net.minecraft;

public class class_765 implements AutoCloseable {
    public void close() {}
}
