// Stands in for Minecraft 1.16.1's entity.EyeOfEnderEntity (net.minecraft.class_1672).
package net.minecraft;

public class class_1672 extends class_1297 {
    public int field_7620;
    public class_1672(class_1299<? extends class_1672> type, class_1937 world) { super(type, world); }
    @Override public void method_5773() { super.method_5773(); }
}
