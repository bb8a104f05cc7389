// Stands in for Minecraft 1.16.1's block.RespawnAnchorBlock (net.minecraft.class_4969).
package net.minecraft;

public class class_4969 extends class_2248 {
    public static final class_2758 field_23153 = new class_2758("charges", 0, 4);
}
