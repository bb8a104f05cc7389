// Stands in for Minecraft 1.16.1's world.LocalDifficulty (net.minecraft.class_1266).
package net.minecraft;

public class class_1266 {

}
