// Stands in for Minecraft 1.16.1's inventory.Inventory (net.minecraft.class_1263).
package net.minecraft;

public interface class_1263 {
    default class_1799 method_5438(int a0) { return null; }
}
