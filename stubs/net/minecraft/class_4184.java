// Stands in for Minecraft 1.16.1's client.render.Camera (net.minecraft.class_4184).
package net.minecraft;

public class class_4184 {
    public class_1297 field_18711;
    public float field_18717;
    public float field_18718;
    public boolean field_18719;
    public float field_18721;
    public float field_18722;
    /**
     * Each method here is empty or gives null or zero, unlike Minecraft's camera.
     */
    public void method_19321(class_1922 a0, class_1297 a1, boolean a2, boolean a3, float a4) {  }
    public void method_19324(double a0, double a1, double a2) {  }
    public void method_19325(float a0, float a1) {  }
    public class_243 method_19326() { return null; }
    public void method_19327(double a0, double a1, double a2) {  }
    public float method_19329() { return 0; }
    public class_1297 method_19331() { return null; }
    public class_3610 method_19334() { return null; }
}
