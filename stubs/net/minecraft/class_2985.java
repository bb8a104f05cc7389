// Stands in for Minecraft 1.16.1's advancement.PlayerAdvancementTracker (net.minecraft.class_2985).
package net.minecraft;

public class class_2985 {
    public class_3222 field_13391;
    public boolean method_12878(class_161 a0, String a1) { return false; }
    public class_167 method_12882(class_161 a0) { return null; }
}
