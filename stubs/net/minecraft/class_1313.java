// Stands in for Minecraft 1.16.1's entity.MovementType (net.minecraft.class_1313).
package net.minecraft;

public enum class_1313 {
    ;
}
