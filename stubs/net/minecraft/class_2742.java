// Stands in for Minecraft 1.16.1's block.enums.BedPart (net.minecraft.class_2742).
package net.minecraft;

public enum class_2742 {
    field_12560, field_12557;
}
