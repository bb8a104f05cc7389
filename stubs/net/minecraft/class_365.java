// Stands in for Minecraft 1.16.1's client.gui.hud.SpectatorHud (net.minecraft.class_365).
package net.minecraft;

public class class_365 extends class_332 implements class_536 {
    public long field_2198;
    public static class_2960 field_2199;
    public class_531 field_2200;
    /** selectSlot: opens the spectator menu, or chooses a slot of the open one. */
    public void method_1977(int slot) {
        this.field_2198 = class_156.method_658();
        if (this.field_2200 != null) {
            this.field_2200.standin$useCommand(slot);
        } else {
            this.field_2200 = new class_531(this);
        }
    }
    @Override public void standin$close(class_531 menu) { this.field_2200 = null; this.field_2198 = 0L; }
    /** Draws the open menu's prompt, or the name of its chosen command. */
    public void standin$render(class_4587 matrices) {
        if (this.field_2200 != null) {
            class_537 selected = this.field_2200.standin$selectedCommand();
            class_2561 text = selected.method_16892() != null ? selected.method_16892() : this.field_2200.method_2776() != null ? this.field_2200.method_2776().method_2781() : null;
            if (text != null) this.client.field_1772.method_27517(matrices, text, 0, 0, -1);
        }
    }
    public float method_1981() { return 0; }
    public final class_310 client;
    public class_365(class_310 client) { this.client = client; }
}
