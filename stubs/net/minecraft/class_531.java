// Stands in for Minecraft 1.16.1's client.gui.hud.spectator.SpectatorMenu (net.minecraft.class_531).
package net.minecraft;

public class class_531 {
    private final class_536 closeCallback;
    public class_535 field_3258;

    public class_531(class_536 closeCallback) {
        this.closeCallback = closeCallback;
    }

    public class_535 method_2776() { return this.field_3258; }
    public void method_2778(class_535 group) { this.field_3258 = group; }
}
