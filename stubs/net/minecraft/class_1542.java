// Stands in for Minecraft 1.16.1's entity.ItemEntity (net.minecraft.class_1542).
package net.minecraft;

public class class_1542 extends class_1297 {
    public int field_7204;
    public class_1799 method_6983() { return this.stack; }
    private class_1799 stack = class_1799.field_8037;
    public class_1542(class_1299<? extends class_1542> type, class_1937 world) { super(type, world); }
    /**
     * Gives no random yaw and no starting velocity, unlike the game.
     */
    public class_1542(class_1937 world, double x, double y, double z, class_1799 stack) { super(class_1299.field_6052, world); this.method_23327(x, y, z); this.stack = stack; }
    public void method_6979(class_1799 stack) { this.stack = stack; }
    @Override public void method_5773() { super.method_5773(); }
}
