// Stands in for Minecraft 1.16.1's client.gui.screen.ProgressScreen (net.minecraft.class_435).
package net.minecraft;

public class class_435 extends class_437 {
    public class_435() { super(class_2585.field_24366); }
    @Override public boolean method_25422() { return false; }
    /** Nothing here sets a title or task, so the screen draws nothing. */
    @Override public void method_25394(class_4587 matrices, int mouseX, int mouseY, float delta) {
    }
}
