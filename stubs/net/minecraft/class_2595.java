// Stands in for Minecraft 1.16.1's block.entity.ChestBlockEntity (net.minecraft.class_2595).
package net.minecraft;

public class class_2595 extends class_2621 implements class_3000 {
    public int field_11928;
    public class_2595() { super(null); }
    protected class_2595(class_2591<?> type) { super(type); }
    public void method_16896() {}
}
