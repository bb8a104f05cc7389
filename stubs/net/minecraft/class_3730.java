// Stands in for Minecraft 1.16.1's entity.SpawnReason (net.minecraft.class_3730).
package net.minecraft;

public enum class_3730 {
    field_16472;
}
