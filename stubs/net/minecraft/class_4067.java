// Stands in for Minecraft 1.16.1's client.options.DoubleOption (net.minecraft.class_4067).
package net.minecraft;

public class class_4067 {
    public void method_18612(float a0) {  }
}
