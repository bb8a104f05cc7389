// Stands in for Minecraft 1.16.1's client.options.ChatVisibility (net.minecraft.class_1659).
package net.minecraft;

public enum class_1659 {
    field_7538, field_7539, field_7536;
}
