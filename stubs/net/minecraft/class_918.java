// Stands in for Minecraft 1.16.1's client.render.item.ItemRenderer (net.minecraft.class_918).
package net.minecraft;

public class class_918 {
    public void method_27953(class_1799 a0, int a1, int a2) {  }
}
