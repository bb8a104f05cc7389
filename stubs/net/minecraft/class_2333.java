// Stands in for Minecraft 1.16.1's block.EndPortalFrameBlock (net.minecraft.class_2333).
package net.minecraft;

public class class_2333 extends class_2248 {
    public static final class_2746 field_10958 = new class_2746("eye");
}
