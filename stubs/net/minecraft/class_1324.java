// Stands in for Minecraft 1.16.1's entity.attribute.EntityAttributeInstance (net.minecraft.class_1324).
package net.minecraft;

public class class_1324 {
    public void method_6192(double a0) {  }
}
