// Stands in for Minecraft 1.16.1's block.TntBlock (net.minecraft.class_2530).
package net.minecraft;

public class class_2530 extends class_2248 {
    public void method_10737(class_1937 a0, class_2338 a1, class_1309 a2) {  }
}
