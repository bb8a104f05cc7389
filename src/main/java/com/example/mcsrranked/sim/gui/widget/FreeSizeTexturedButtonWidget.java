/*
 * Draws an image button by stretching one texture region over the whole button area. While the
 * button is hovered, the region can be read from a shifted position instead. Every field except
 * the two hover offsets is fixed at construction. The offsets start at 0, so hovering changes
 * nothing until setHoveredOffset is called.
 */
package com.example.mcsrranked.sim.gui.widget;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.class_2585;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_4587;

/**
 * An image button: the texture region (u, v, regionWidth x regionHeight) is stretched over the
 * button, shifted by the hovered offset while hovered. A 0x0 region draws nothing, for callers that
 * draw the icon themselves.
 */
public class FreeSizeTexturedButtonWidget extends class_4185 {
    private final int u;
    private final int v;
    private final int regionWidth;
    private final int regionHeight;
    private final class_2960 texture;
    private final int textureWidth;
    private final int textureHeight;
    private int hoveredOffsetU;
    private int hoveredOffsetV;

    public FreeSizeTexturedButtonWidget(int x, int y, int width, int height, int u, int v, int regionWidth, int regionHeight,
                                        class_2960 texture, int textureWidth, int textureHeight, class_4185.class_4241 onPress) {
        super(x, y, width, height, class_2585.field_24366, onPress);
        this.u = u;
        this.v = v;
        this.regionWidth = regionWidth;
        this.regionHeight = regionHeight;
        this.texture = texture;
        this.textureWidth = textureWidth;
        this.textureHeight = textureHeight;
    }

    public void setHoveredOffset(int du, int dv) {
        this.hoveredOffsetU = du;
        this.hoveredOffsetV = dv;
    }

    @Override
    public void method_25359(class_4587 matrices, int mouseX, int mouseY, float delta) {
        // A zero or negative region size returns before the texture is bound, so nothing is drawn
        // at all.
        if (this.regionWidth <= 0 || this.regionHeight <= 0) {
            return;
        }
        boolean hovered = this.method_25367();
        class_310.method_1551().method_1531().method_22813(this.texture);
        RenderSystem.enableBlend();
        RenderSystem.color4f(1.0f, 1.0f, 1.0f, 1.0f);
        // The region is scaled to the button's size. A 16x16 region on a 20x20 button is drawn at
        // 1.25x. The hover offsets are added to u and v, so a region placed beside the normal one
        // in the same texture can act as the hover image.
        class_332.method_25293(matrices, this.field_22760, this.field_22761, this.field_22758, this.field_22759,
                this.u + (hovered ? this.hoveredOffsetU : 0), this.v + (hovered ? this.hoveredOffsetV : 0),
                this.regionWidth, this.regionHeight, this.textureWidth, this.textureHeight);
    }
}
