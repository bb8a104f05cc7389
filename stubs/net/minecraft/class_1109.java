// Stands in for Minecraft 1.16.1's client.sound.PositionedSoundInstance (net.minecraft.class_1109).
package net.minecraft;

public class class_1109 implements class_1113 {
    public static class_1109 method_4757(class_3414 a0, float a1, float a2) { return null; }
}
