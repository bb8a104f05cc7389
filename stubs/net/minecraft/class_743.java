// Stands in for Minecraft 1.16.1's client.input.KeyboardInput (net.minecraft.class_743).
package net.minecraft;

public class class_743 extends class_744 {
    public final class_315 field_3902;
    public class_743(class_315 settings) { this.field_3902 = settings; }
    @Override public void method_3129(boolean slowDown) { super.method_3129(slowDown); }
}
