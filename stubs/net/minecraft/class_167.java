// Stands in for Minecraft 1.16.1's advancement.AdvancementProgress (net.minecraft.class_167).
package net.minecraft;

public class class_167 implements Comparable<class_167> {
    public boolean method_740() { return false; }
    public int compareTo(class_167 o) { return 0; }
}
