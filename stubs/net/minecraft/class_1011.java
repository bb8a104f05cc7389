// Stands in for Minecraft 1.16.1's client.texture.NativeImage (net.minecraft.class_1011).
package net.minecraft;

public class class_1011 implements AutoCloseable {
    public int method_4307() { return this.width; }
    public static class_1011 method_4309(java.io.InputStream stream) throws java.io.IOException {
        java.awt.image.BufferedImage img = javax.imageio.ImageIO.read(stream);
        if (img == null) throw new java.io.IOException("Not an image");
        // Keeps only the size; Minecraft decodes and holds the pixels.
        return new class_1011(img.getWidth(), img.getHeight(), false);
    }
    public int method_4323() { return this.height; }
    private final int width;
    private final int height;
    public class_1011(int width, int height, boolean useStb) { this.width = width; this.height = height; }
    public void close() {}
}
