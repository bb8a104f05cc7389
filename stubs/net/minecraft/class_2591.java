// Stands in for Minecraft 1.16.1's block.entity.BlockEntityType (net.minecraft.class_2591).
package net.minecraft;

public class class_2591<T extends class_2586> {

}
