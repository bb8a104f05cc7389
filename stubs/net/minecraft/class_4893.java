// Stands in for Minecraft 1.16.1's client.gui.TickableElement (net.minecraft.class_4893).
package net.minecraft;

public interface class_4893 extends class_364 {
    default void method_25393() {
    }
}
