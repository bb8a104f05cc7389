// Stands in for Minecraft 1.16.1's block.enums.DoubleBlockHalf (net.minecraft.class_2756).
package net.minecraft;

public enum class_2756 {
    field_12609, field_12607;
}
