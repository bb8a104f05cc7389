// Stands in for Minecraft 1.16.1's block.BedBlock (net.minecraft.class_2244).
package net.minecraft;

public class class_2244 extends class_2383 {
    public static final class_2754<class_2742> field_9967 = new class_2754<>("part", class_2742.class);
}
