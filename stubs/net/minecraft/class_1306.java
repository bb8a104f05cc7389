// Stands in for Minecraft 1.16.1's util.Arm (net.minecraft.class_1306).
package net.minecraft;

public enum class_1306 {
    field_6182, field_6183;
}
