// Stands in for Minecraft 1.16.1's item.AxeItem (net.minecraft.class_1743).
package net.minecraft;

public class class_1743 extends class_1792 {

}
