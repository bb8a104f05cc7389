// Stands in for Minecraft 1.16.1's stat.Stats (net.minecraft.class_3468).
package net.minecraft;

public class class_3468 {
    public static final class_3448<class_2960> field_15419 = new class_3448<>();
    public static final class_3448<class_1299<?>> field_15403 = new class_3448<>();
    public static final class_2960 field_15417 = new class_2960("field_15417");
}
