// Stands in for Minecraft 1.16.1's block.HorizontalFacingBlock (net.minecraft.class_2383).
package net.minecraft;

public abstract class class_2383 extends class_2248 {
    public static final class_2753 field_11177 = new class_2753("facing");
}
