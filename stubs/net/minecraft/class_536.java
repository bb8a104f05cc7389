// Stands in for Minecraft 1.16.1's client.gui.hud.spectator.SpectatorMenuCloseCallback (net.minecraft.class_536).
package net.minecraft;

public interface class_536 {
    default void standin$close(class_531 menu) { }
}
