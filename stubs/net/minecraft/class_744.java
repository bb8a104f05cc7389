// Stands in for Minecraft 1.16.1's client.input.Input (net.minecraft.class_744).
package net.minecraft;

public class class_744 {
    public boolean field_3903;
    public boolean field_3904;
    public void method_3129(boolean a0) {  }
}
