// Stands in for Minecraft 1.16.1's block.enums.DoorHinge (net.minecraft.class_2750).
package net.minecraft;

public enum class_2750 {
    field_12588, field_12586;
}
