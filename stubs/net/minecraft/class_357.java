// Stands in for Minecraft 1.16.1's client.gui.widget.SliderWidget (net.minecraft.class_357).
package net.minecraft;

public abstract class class_357 extends class_339 {
    protected double field_22753;

    public class_357(int x, int y, int width, int height, class_2561 text, double value) {
        super(x, y, width, height, text);
        this.field_22753 = value;
    }

    @Override
    protected int method_25356(boolean hovered) {
        return 0;
    }

    @Override
    public void method_25348(double mouseX, double mouseY) {
        this.setValueFromMouse(mouseX);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        boolean left = keyCode == 263;
        if (left || keyCode == 262) {
            float step = left ? -1.0F : 1.0F;
            this.setValue(this.field_22753 + step / (this.field_22758 - 8));
        }
        return false;
    }

    private void setValueFromMouse(double mouseX) {
        this.setValue((mouseX - (this.field_22760 + 4)) / (this.field_22758 - 8));
    }

    private void setValue(double value) {
        double old = this.field_22753;
        this.field_22753 = Math.max(0.0, Math.min(1.0, value));
        if (old != this.field_22753) {
            this.method_25344();
        }
        this.method_25346();
    }

    @Override
    protected void method_25349(double mouseX, double mouseY, double deltaX, double deltaY) {
        this.setValueFromMouse(mouseX);
    }

    /**
     * This is empty here, while Minecraft's slider plays the click sound on release.
     */
    @Override
    public void method_25357(double mouseX, double mouseY) {
    }

    protected abstract void method_25346();

    protected abstract void method_25344();
}
