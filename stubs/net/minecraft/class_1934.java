// Stands in for Minecraft 1.16.1's world.GameMode (net.minecraft.class_1934).
package net.minecraft;

public enum class_1934 {
    field_9218, field_9215, field_9220, field_9216, field_9219;
}
