// Stands in for Minecraft 1.16.1's client.sound.SoundManager (net.minecraft.class_1144).
package net.minecraft;

public class class_1144 {
    public void method_4873(class_1113 a0) {  }
}
