/*
 * Draws a button at any width and height by copying four corner quadrants of one 200x20 row of the
 * bound button texture, each quadrant half the button's size. The button's message is then centred
 * over those quadrants. setPosition writes the same x and y fields that rendering reads, so list
 * rows can place the button each frame just before drawing it.
 */
package com.example.mcsrranked.sim.gui.widget;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_4587;

/**
 * A button of any width and height: the vanilla 200x20 button texture is drawn as four corner
 * pieces, so borders stay sharp at every size up to 400x40.
 */
public class FreeSizeButtonWidget extends class_4185 {

    public FreeSizeButtonWidget(int x, int y, int width, int height, class_2561 message, class_4185.class_4241 onPress) {
        super(x, y, width, height, message, onPress);
    }

    public void setPosition(int x, int y) {
        this.field_22760 = x;
        this.field_22761 = y;
    }

    @Override
    public void method_25359(class_4587 matrices, int mouseX, int mouseY, float delta) {
        class_310 client = class_310.method_1551();
        client.method_1531().method_22813(field_22757);
        RenderSystem.color4f(1.0f, 1.0f, 1.0f, 1.0f);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Row 46 + 20 * state of widgets.png: disabled, normal or hovered.
        int v = 46 + this.method_25356(this.method_25367()) * 20;
        // Odd sizes give the extra pixel to the right and bottom halves. Take a 300x30 button:
        // each half is 150x15. The right pieces start at u 200-150=50, and the bottom pieces start
        // at v+20-15=v+5, so every piece ends on an edge of the source row.
        int leftW = this.field_22758 / 2;
        int rightW = this.field_22758 - leftW;
        int topH = this.field_22759 / 2;
        int bottomH = this.field_22759 - topH;
        int x = this.field_22760;
        int y = this.field_22761;
        class_332.method_25290(matrices, x, y, 0, v, leftW, topH, 256, 256);
        class_332.method_25290(matrices, x + leftW, y, 200 - rightW, v, rightW, topH, 256, 256);
        class_332.method_25290(matrices, x, y + topH, 0, v + 20 - bottomH, leftW, bottomH, 256, 256);
        class_332.method_25290(matrices, x + leftW, y + topH, 200 - rightW, v + 20 - bottomH, rightW, bottomH, 256, 256);
        // Text is white while field_22763 is set and grey otherwise.
        int color = this.field_22763 ? 0xFFFFFF : 0xA0A0A0;
        method_27534(matrices, client.field_1772, this.method_25369(), x + this.field_22758 / 2, y + (this.field_22759 - 8) / 2, color);
    }
}
