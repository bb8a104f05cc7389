// Stands in for Minecraft 1.16.1's client.gui.hud.spectator.SpectatorMenuCommand (net.minecraft.class_537).
package net.minecraft;

public interface class_537 {
    default class_2561 method_16892() { return null; }
    default boolean method_16893() { return false; }
    default void method_2783(class_531 a0) {  }
    default void method_2784(class_4587 a0, float a1, int a2) {  }
}
