// Stands in for Minecraft 1.16.1's client.texture.NativeImageBackedTexture (net.minecraft.class_1043).
package net.minecraft;

public class class_1043 extends class_1044 {
    public class_1011 method_4525() { return this.image; }
    private class_1011 image;
    /**
     * Uploads nothing, unlike Minecraft's GPU-backed texture.
     */
    public class_1043(class_1011 image) { this.image = image; }
    public class_1043(int width, int height, boolean useStb) { this.image = new class_1011(width, height, useStb); }
}
