// Stands in for Minecraft 1.16.1's advancement.AdvancementDisplay (net.minecraft.class_185).
package net.minecraft;

public class class_185 {
    public boolean method_823() { return false; }
}
