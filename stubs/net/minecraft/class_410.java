// Stands in for Minecraft 1.16.1's client.gui.screen.ConfirmScreen (net.minecraft.class_410).
package net.minecraft;

public class class_410 extends class_437 {
    protected final it.unimi.dsi.fastutil.booleans.BooleanConsumer field_2403;
    private final class_2561 message;
    protected class_2561 field_2402;
    protected class_2561 field_2399;
    public class_410(it.unimi.dsi.fastutil.booleans.BooleanConsumer callback, class_2561 title, class_2561 message) { this(callback, title, message, new class_2588("gui.yes"), new class_2588("gui.no")); }
    public class_410(it.unimi.dsi.fastutil.booleans.BooleanConsumer callback, class_2561 title, class_2561 message, class_2561 yesText, class_2561 noText) { super(title); this.field_2403 = callback; this.message = message; this.field_2402 = yesText; this.field_2399 = noText; }
    @Override protected void method_25426() {
        this.method_25411(new class_4185(this.field_22789 / 2 - 155, this.field_22790 / 6 + 96, 150, 20, this.field_2402, b -> this.field_2403.accept(true)));
        this.method_25411(new class_4185(this.field_22789 / 2 + 5, this.field_22790 / 6 + 96, 150, 20, this.field_2399, b -> this.field_2403.accept(false)));
    }
    @Override public void method_25394(class_4587 matrices, int mouseX, int mouseY, float delta) {
        this.method_27534(matrices, this.field_22793, this.field_22785, this.field_22789 / 2, 70, 0xFFFFFF);
        // Draws the message on one line, while Minecraft wraps it.
        this.method_27534(matrices, this.field_22793, this.message, this.field_22789 / 2, 90, 0xFFFFFF);
        super.method_25394(matrices, mouseX, mouseY, delta);
    }
    @Override public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256) { this.field_2403.accept(false); return true; }
        return super.method_25404(keyCode, scanCode, modifiers);
    }
}
