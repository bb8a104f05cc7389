// Stands in for Minecraft 1.16.1's advancement.Advancement (net.minecraft.class_161).
package net.minecraft;

public class class_161 {
    public class_185 method_686() { return null; }
    public class_2960 method_688() { return null; }
}
