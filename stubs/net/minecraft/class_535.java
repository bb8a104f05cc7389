// Stands in for Minecraft 1.16.1's client.gui.hud.spectator.SpectatorMenuCommandGroup (net.minecraft.class_535).
package net.minecraft;

public interface class_535 {
    java.util.List<class_537> method_2780();
    default class_2561 method_2781() { return null; }
}
