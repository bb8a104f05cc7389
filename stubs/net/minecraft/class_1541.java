// Stands in for Minecraft 1.16.1's entity.TntEntity (net.minecraft.class_1541).
package net.minecraft;

public class class_1541 extends class_1297 {
    public void method_6971() {  }
    public class_1541(class_1299<? extends class_1541> type, class_1937 world) { super(type, world); }
    @Override public void method_5773() { super.method_5773(); }
}
