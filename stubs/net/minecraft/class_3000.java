// Stands in for Minecraft 1.16.1's util.Tickable (net.minecraft.class_3000).
package net.minecraft;

public interface class_3000 {
    default void method_16896() {  }
}
