// Stands in for Minecraft 1.16.1's client.render.GameRenderer (net.minecraft.class_757).
package net.minecraft;

/**
 * Its render call draws nothing here.
 */
public class class_757 {
    public class_4184 method_19418() { return this.camera; }
    public void method_3192(float a0, long a1, boolean a2) {  }
    public final class_310 client;
    private final class_4184 camera = new class_4184();
    public class_757(class_310 client) { this.client = client; }
}
