// Stands in for Minecraft 1.16.1's entity.projectile.PersistentProjectileEntity (net.minecraft.class_1665).
package net.minecraft;

public abstract class class_1665 extends class_1676 {
    protected class_1665(class_1299<? extends class_1665> type, class_1937 world) { super(type, world); }
    @Override public void method_5773() { super.method_5773(); }
}
