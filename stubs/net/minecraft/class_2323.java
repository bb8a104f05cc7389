// Stands in for Minecraft 1.16.1's block.DoorBlock (net.minecraft.class_2323).
package net.minecraft;

/**
 * The game's DoorBlock also declares POWERED, which is left out here, and reuses shared property
 * instances where this stub builds new ones.
 */
public class class_2323 extends class_2248 {
    public static final class_2753 field_10938 = class_2383.field_11177;
    public static final class_2754<class_2750> field_10941 = new class_2754<>("hinge", class_2750.class);
    public static final class_2746 field_10945 = new class_2746("open");
    public static final class_2754<class_2756> field_10946 = new class_2754<>("half", class_2756.class);
}
