// Stands in for Minecraft 1.16.1's client.util.Window (net.minecraft.class_1041): sizes and the GLFW handle the host made.
package net.minecraft;

public class class_1041 implements AutoCloseable {
    private final long handle;
    private final int framebufferWidth;
    private final int framebufferHeight;
    private final double scaleFactor;

    public class_1041(long handle, int framebufferWidth, int framebufferHeight, double scaleFactor) {
        this.handle = handle;
        this.framebufferWidth = framebufferWidth;
        this.framebufferHeight = framebufferHeight;
        this.scaleFactor = scaleFactor;
    }

    public long method_4490() {
        return this.handle;
    }

    public int method_4489() {
        return this.framebufferWidth;
    }

    public int method_4506() {
        return this.framebufferHeight;
    }

    public int method_4480() {
        return this.framebufferWidth;
    }

    public int method_4507() {
        return this.framebufferHeight;
    }

    public double method_4495() {
        return this.scaleFactor;
    }

    public int method_4486() {
        int w = (int) (this.framebufferWidth / this.scaleFactor);
        return this.framebufferWidth / this.scaleFactor > w ? w + 1 : w;
    }

    public int method_4502() {
        int h = (int) (this.framebufferHeight / this.scaleFactor);
        return this.framebufferHeight / this.scaleFactor > h ? h + 1 : h;
    }

    /**
     * Empty here; Minecraft's window destroys its GLFW window on close.
     */
    @Override
    public void close() {
    }
}
