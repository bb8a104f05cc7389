// Stands in for Minecraft 1.16.1's network.listener.ServerPlayPacketListener (net.minecraft.class_2792).
package net.minecraft;

public interface class_2792 extends class_2547 {
    default void method_12056(class_2868 a0) {  }
}
