// Stands in for Minecraft 1.16.1's block.entity.LootableContainerBlockEntity (net.minecraft.class_2621).
package net.minecraft;

public abstract class class_2621 extends class_2586 {
    protected class_2621(class_2591<?> type) { super(type); }
}
