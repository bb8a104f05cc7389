// Stands in for Minecraft 1.16.1's world.WorldProperties (net.minecraft.class_5217).
package net.minecraft;

public interface class_5217 {
    default class_1267 method_207() { return null; }
    /** getGameRules */
    default class_1928 method_146() { return null; }
}
