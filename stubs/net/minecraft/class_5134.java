// Stands in for Minecraft 1.16.1's entity.attribute.EntityAttributes (net.minecraft.class_5134).
package net.minecraft;

public class class_5134 {
    public static final class_1320 field_23716 = new class_1320("field_23716");
}
