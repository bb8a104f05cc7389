// Stands in for Minecraft 1.16.1's resource.ResourceManager (net.minecraft.class_3300).
package net.minecraft;

public interface class_3300 {
    default boolean method_18234(class_2960 a0) { return false; }
}
