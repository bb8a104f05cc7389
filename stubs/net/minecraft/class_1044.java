// Stands in for Minecraft 1.16.1's client.texture.AbstractTexture (net.minecraft.class_1044).
package net.minecraft;

public abstract class class_1044 implements AutoCloseable {
    public void close() {}
}
