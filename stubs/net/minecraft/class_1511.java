// Stands in for Minecraft 1.16.1's entity.decoration.EndCrystalEntity (net.minecraft.class_1511).
package net.minecraft;

public class class_1511 extends class_1297 {
    public class_1511(class_1299<? extends class_1511> type, class_1937 world) { super(type, world); }
}
