// Stands in for Minecraft 1.16.1's client.render.Tessellator (net.minecraft.class_289): one buffer; draw ends it.
package net.minecraft;

public class class_289 {
    private static final class_289 INSTANCE = new class_289();
    private final class_287 buffer = new class_287(2097152);
    public static class_289 method_1348() { return INSTANCE; }
    public class_287 method_1349() { return this.buffer; }
    public void method_1350() { this.buffer.method_1326(); }
}
