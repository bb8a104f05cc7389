// Stands in for Minecraft 1.16.1's server.command.CommandManager (net.minecraft.class_2170).
package net.minecraft;

public class class_2170 {
    public int method_9249(class_2168 a0, String a1) { return 0; }
    public enum class_5364 {
        field_25419, field_25420, field_25421;
    }
}
