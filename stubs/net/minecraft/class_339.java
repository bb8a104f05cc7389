// Stands in for Minecraft 1.16.1's client.gui.widget.AbstractButtonWidget (net.minecraft.class_339).
package net.minecraft;

/**
 * Hit testing, hover, click, release, drag and focus toggling follow the game. Rendering does
 * less: the button texture is never drawn, only the centered label. The label is white when active
 * and grey otherwise, without the alpha the game mixes into the top byte of the color. The
 * press-sound method is empty, where the game plays the button click sound.
 */
public abstract class class_339 extends class_332 implements class_4068, class_364 {
    public static final class_2960 field_22757 = new class_2960("textures/gui/widgets.png");
    public int field_22758;
    public int field_22759;
    public int field_22760;
    public int field_22761;
    private class_2561 message;
    protected boolean field_22762;
    public boolean field_22763 = true;
    public boolean field_22764 = true;
    protected float field_22765 = 1.0F;
    private boolean focused;

    public class_339(int x, int y, int width, int height, class_2561 message) {
        this.field_22760 = x;
        this.field_22761 = y;
        this.field_22758 = width;
        this.field_22759 = height;
        this.message = message;
    }

    protected int method_25356(boolean hovered) {
        if (!this.field_22763) return 0;
        return hovered ? 2 : 1;
    }

    @Override
    public void method_25394(class_4587 matrices, int mouseX, int mouseY, float delta) {
        if (this.field_22764) {
            this.field_22762 = this.standin$contains(mouseX, mouseY);
            this.method_25359(matrices, mouseX, mouseY, delta);
        }
    }

    public void method_25359(class_4587 matrices, int mouseX, int mouseY, float delta) {
        class_327 textRenderer = class_310.method_1551().field_1772;
        int color = this.field_22763 ? 0xFFFFFF : 0xA0A0A0;
        this.method_27534(matrices, textRenderer, this.method_25369(), this.field_22760 + this.field_22758 / 2,
                this.field_22761 + (this.field_22759 - 8) / 2, color);
    }

    public void method_25348(double mouseX, double mouseY) {
    }

    public void method_25357(double mouseX, double mouseY) {
    }

    protected void method_25349(double mouseX, double mouseY, double deltaX, double deltaY) {
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (this.field_22763 && this.field_22764 && this.method_25351(button) && this.method_25361(mouseX, mouseY)) {
            this.method_25354(class_310.method_1551().method_1483());
            this.method_25348(mouseX, mouseY);
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        if (this.method_25351(button)) {
            this.method_25357(mouseX, mouseY);
            return true;
        }
        return false;
    }

    protected boolean method_25351(int button) {
        return button == 0;
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        if (this.method_25351(button)) {
            this.method_25349(mouseX, mouseY, deltaX, deltaY);
            return true;
        }
        return false;
    }

    protected boolean method_25361(double mouseX, double mouseY) {
        return this.field_22763 && this.field_22764 && this.standin$contains(mouseX, mouseY);
    }

    /** Whether the point lies in this widget's rectangle (stand-in helper, not the game's). */
    protected boolean standin$contains(double x, double y) {
        return x >= this.field_22760 && y >= this.field_22761
                && x < this.field_22760 + this.field_22758 && y < this.field_22761 + this.field_22759;
    }

    public boolean method_25367() {
        return this.field_22762 || this.focused;
    }

    @Override
    public boolean method_25405(double mouseX, double mouseY) {
        return this.method_25361(mouseX, mouseY);
    }

    public void method_25354(class_1144 soundManager) {
    }

    public int method_25368() {
        return this.field_22758;
    }

    public void method_25358(int width) {
        this.field_22758 = width;
    }

    public int method_25364() {
        return this.field_22759;
    }

    public void method_25355(class_2561 message) {
        this.message = message;
    }

    public class_2561 method_25369() {
        return this.message;
    }

    public boolean method_25370() {
        return this.focused;
    }

    public void method_25365(boolean focused) {
        this.focused = focused;
    }

    @Override
    public boolean method_25407(boolean lookForwards) {
        if (this.field_22763 && this.field_22764) {
            this.method_25365(!this.focused);
            return this.focused;
        }
        return false;
    }
}
