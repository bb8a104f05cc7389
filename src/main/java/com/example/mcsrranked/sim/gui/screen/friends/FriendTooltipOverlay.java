/*
 * Builds and draws a framed tooltip box in which the first line can sit a few pixels apart from
 * the lines below it. The Builder collects the text, an optional fixed position and the first-line
 * padding. Its build wraps the text with the screen's text renderer into a final line list. The
 * render method measures the widest line and anchors at the fixed position or at the mouse. It
 * moves the box back inside the screen's right and bottom edges, then draws a background with a
 * one-pixel frame and the lines in order.
 */
package com.example.mcsrranked.sim.gui.screen.friends;

import com.example.mcsrranked.sim.gui.util.RenderUtils;
import com.google.common.collect.Lists;
import com.mcsrranked.queui.gui.QueUIConstants;
import com.mcsrranked.queui.gui.overlay.QueUIOverlay;
import com.mcsrranked.queui.gui.screen.QueUIScreen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1159;
import net.minecraft.class_2561;
import net.minecraft.class_289;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5348;

import org.jetbrains.annotations.Nullable;

/**
 * 带首行内边距的悬浮提示。
 */
public final class FriendTooltipOverlay implements QueUIOverlay {
    /**
     * These lines have already been wrapped by the Builder. An empty list makes render return
     * before drawing anything.
     */
    private final List<class_5348> textLines;
    /**
     * A null value makes render use the mouse coordinate for this axis. The Builder's setPosition
     * always sets both axes together.
     */
    @Nullable
    private final Integer tooltipX;
    @Nullable
    private final Integer tooltipY;
    /**
     * This is extra vertical space added only after the first line. For example, with a value of 2
     * and three lines, the lines sit at y, y+12 and y+22.
     */
    private final int firstLinePadding;

    private FriendTooltipOverlay(List<class_5348> textLines, @Nullable Integer tooltipX, @Nullable Integer tooltipY, int firstLinePadding) {
        this.textLines = textLines;
        this.tooltipX = tooltipX;
        this.tooltipY = tooltipY;
        this.firstLinePadding = firstLinePadding;
    }

    public void render(QueUIScreen screen, class_4587 matrices, int mouseX, int mouseY) {
        if (this.textLines.isEmpty()) {
            return;
        }
        RenderUtils.prepareOverlayRenderState();
        int maxTextWidth = 0;
        for (class_5348 line : this.textLines) {
            maxTextWidth = Math.max(maxTextWidth, screen.getTextRenderer().method_27525(line));
        }
        // Despite their names, topLeft ends up as the text's x and bottomRight as the first line's
        // y. Both are placed 12 px right of and 12 px above the anchor.
        int x = this.tooltipX != null ? this.tooltipX : mouseX;
        int y = this.tooltipY != null ? this.tooltipY : mouseY;
        int paddingWidth = 12;
        int topLeft = x + paddingWidth;
        int bottomRight = y - paddingWidth;
        int textsHeight = 8;
        // Each line is 8 px tall and lines step by 10 px. One line therefore gives 8, while two
        // lines with padding 2 give 8 + 2 + 10 = 20.
        if (this.textLines.size() > 1) {
            textsHeight += this.firstLinePadding + (this.textLines.size() - 1) * 10;
        }
        // If the text would run past the screen's right edge, it flips to the left of the anchor
        // and stays at least 12 px from the left edge. For example, with width 400, anchor 380 and
        // text width 50, 392 + 50 exceeds 400, so x becomes 380 - 50 - 12 = 318.
        if (topLeft + maxTextWidth > screen.field_22789) {
            topLeft = x - maxTextWidth - paddingWidth;
            topLeft = Math.max(topLeft, paddingWidth);
        }
        // This pulls the box up so that its bottom edge, text bottom plus 3, keeps a further 3 px
        // clear of the screen's bottom.
        if (bottomRight + textsHeight + 6 > screen.field_22790) {
            bottomRight = screen.field_22790 - textsHeight - 6;
        }
        // The box extends 3 px beyond the text on every side.
        int left = topLeft - 3;
        int top = bottomRight - 3;
        int right = topLeft + maxTextWidth + 3;
        int bottom = bottomRight + textsHeight + 3;
        // This call is matched by the one at the end of the method, so the stack is left as it was
        // found.
        matrices.method_22903();
        class_332.method_25294(matrices, left, top, right, bottom, -16777216);
        class_332.method_25294(matrices, left, top, right, top + 1, -10066330);
        class_332.method_25294(matrices, left, bottom - 1, right, bottom, -10066330);
        class_332.method_25294(matrices, left, top, left + 1, bottom, -10066330);
        class_332.method_25294(matrices, right - 1, top, right, bottom, -10066330);
        class_1159 matrix4f = matrices.method_23760().method_23761();
        // Every line is queued into this single buffer source, and the call after the loop draws
        // them all together.
        class_4597.class_4598 immediate = class_4597.method_22991((class_289.method_1348()).method_1349());
        int textY = bottomRight;
        boolean renderedFirstLine = false;
        for (class_5348 text : this.textLines) {
            screen.getTextRenderer().method_22942(text, topLeft, textY, -1, true, matrix4f, immediate, false, 0, QueUIConstants.MAX_LIGHT);
            if (!renderedFirstLine) {
                renderedFirstLine = true;
                textY += firstLinePadding;
            }
            textY += 10;
        }
        immediate.method_22993();
        matrices.method_22909();
    }

    /**
     * The default first-line padding is 2. A wrap width of -1 means half of the screen width, and
     * 0 means no wrapping.
     */
    public static final class Builder {
        private List<? extends class_5348> textLines = Lists.newArrayList();
        @Nullable
        private Integer tooltipX;
        @Nullable
        private Integer tooltipY;
        private int firstLinePadding = 2;
        private int wrapWidth = -1;

        /**
         * This replaces any text set earlier with a single-element list.
         */
        public Builder setText(class_2561 text) {
            this.textLines = Lists.newArrayList(new class_2561[]{text});
            return this;
        }

        /**
         * The caller's list is kept by reference until build copies its lines, so any change made
         * to it before build is still seen.
         */
        public Builder setTexts(List<? extends class_2561> texts) {
            this.textLines = texts;
            return this;
        }

        public Builder setPosition(int x, int y) {
            this.tooltipX = x;
            this.tooltipY = y;
            return this;
        }

        public Builder disableFirstLinePadding() {
            this.firstLinePadding = 0;
            return this;
        }

        /**
         * A wrap width of 0 copies the lines unchanged. A width of -1 wraps each line to half the
         * screen width, for example 427 becomes 213. Any other value is used directly as the wrap
         * width.
         */
        public FriendTooltipOverlay build(QueUIScreen screen) {
            ArrayList<class_5348> texts = Lists.newArrayList();
            if (this.wrapWidth != 0) {
                int adjustedWidth = this.wrapWidth == -1 ? (int)((float)screen.field_22789 * 0.5f) : this.wrapWidth;
                for (class_5348 line : this.textLines) {
                    texts.addAll(screen.getTextRenderer().method_1728(line, adjustedWidth));
                }
            } else {
                texts.addAll(this.textLines);
            }
            return new FriendTooltipOverlay(texts, this.tooltipX, this.tooltipY, this.firstLinePadding);
        }
    }
}
