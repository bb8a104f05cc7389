// Stands in for Minecraft 1.16.1's client.render.Tessellator (net.minecraft.class_289).
package net.minecraft;

public class class_289 {
    public static class_289 method_1348() { return null; }
    public class_287 method_1349() { return null; }
    public void method_1350() {  }
}
