// Stands in for Minecraft 1.16.1's client.gui.screen.ingame.HandledScreen (net.minecraft.class_465).
package net.minecraft;

public abstract class class_465<T> extends class_437 {
    protected final T field_2797;
    protected final class_1661 field_17410;
    protected class_465(T handler, class_1661 inventory, class_2561 title) { super(title); this.field_2797 = handler; this.field_17410 = inventory; }
    @Override public void method_25393() {}
    /**
     * Draws no slots or items, unlike the game.
     */
    @Override public void method_25394(class_4587 matrices, int mouseX, int mouseY, float delta) { super.method_25394(matrices, mouseX, mouseY, delta); }
}
