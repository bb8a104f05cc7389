// Stands in for Minecraft 1.16.1's entity.projectile.ExplosiveProjectileEntity (net.minecraft.class_1668).
package net.minecraft;

public abstract class class_1668 extends class_1676 {
    public double field_7599;
    public double field_7600;
    public double field_7601;
    protected class_1668(class_1299<? extends class_1668> type, class_1937 world) { super(type, world); }
}
