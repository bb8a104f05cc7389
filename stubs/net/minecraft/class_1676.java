// Stands in for Minecraft 1.16.1's entity.projectile.ProjectileEntity (net.minecraft.class_1676).
package net.minecraft;

public abstract class class_1676 extends class_1297 {
    /**
     * Always null, whereas the game returns the projectile's owner.
     */
    public class_1297 method_24921() { return null; }
    public void method_7488(class_239 a0) {  }
    protected class_1676(class_1299<? extends class_1676> type, class_1937 world) { super(type, world); }
    @Override public void method_5773() { super.method_5773(); }
}
