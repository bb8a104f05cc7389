// Stands in for Minecraft 1.16.1's network.listener.ClientPlayPacketListener (net.minecraft.class_2602).
package net.minecraft;

public interface class_2602 extends class_2547 {
    default void method_11120(class_2678 a0) {  }
}
