// Stands in for Minecraft 1.16.1's client.sound.TickableSoundInstance (net.minecraft.class_1117).
package net.minecraft;

public interface class_1117 extends class_1113, class_3000 {
    default void method_16896() {  }
}
