// Stands in for Minecraft 1.16.1's client.render.entity.EntityRenderer (net.minecraft.class_897).
package net.minecraft;

public abstract class class_897<T extends class_1297> {
    public abstract class_2960 method_3931(T entity);
    protected final class_898 field_4676;
    protected class_897(class_898 dispatcher) { this.field_4676 = dispatcher; }
}
