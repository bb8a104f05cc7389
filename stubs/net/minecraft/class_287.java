// Stands in for Minecraft 1.16.1's client.render.BufferBuilder (net.minecraft.class_287).
package net.minecraft;

public class class_287 implements class_4588 {
    public void method_1326() {  }
    public void method_1328(int a0, class_293 a1) {  }
    public boolean method_22893() { return false; }
    public class_287(int initialCapacity) {}
}
