/*
 * Draws a tooltip box on a QueUI screen. The Builder collects the text, an optional fixed position
 * and the first-line padding, and wraps the lines once in build using the screen's width and text
 * renderer. render then measures the widest line and places the box beside the cursor or the fixed
 * point. It flips or clamps the box to stay on screen, then draws the background, the border and
 * the text in that order.
 */
package com.example.mcsrranked.sim.gui.overlay;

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
 * Tooltip overlay: draws text lines in a dark bordered box next to the mouse (or at a fixed position),
 * sized to the text and kept on screen.
 */
public final class RankedTooltipOverlay implements QueUIOverlay {
    /**
     * ARGB colours: the top and left border edges use BORDER_START, the bottom and right edges
     * BORDER_END.
     */
    private static final int BG = 0xF0100010;
    private static final int BORDER_START = 0x505000FF;
    private static final int BORDER_END = 0x5028007F;

    private final List<class_5348> textLines;
    private final @Nullable Integer tooltipX;
    private final @Nullable Integer tooltipY;
    /**
     * Extra pixels added only after the first line, on top of the usual 10 per line.
     */
    private final int firstLinePadding;

    private RankedTooltipOverlay(List<class_5348> textLines, @Nullable Integer tooltipX, @Nullable Integer tooltipY, int firstLinePadding) {
        this.textLines = textLines;
        this.tooltipX = tooltipX;
        this.tooltipY = tooltipY;
        this.firstLinePadding = firstLinePadding;
    }

    @Override
    public void render(QueUIScreen screen, class_4587 matrices, int mouseX, int mouseY) {
        // An empty list draws nothing at all, not even an empty box.
        if (this.textLines.isEmpty()) return;

        RenderUtils.prepareOverlayRenderState();

        int maxTextWidth = 0;
        for (class_5348 text : this.textLines) {
            maxTextWidth = Math.max(maxTextWidth, screen.getTextRenderer().method_27525(text));
        }

        // A fixed position, when set, replaces the mouse coordinates entirely.
        int x = this.tooltipX != null ? this.tooltipX : mouseX;
        int y = this.tooltipY != null ? this.tooltipY : mouseY;
        int paddingWidth = 12;
        // topLeft holds the text's left x and bottomRight its top y, each 12 pixels away from the
        // anchor.
        int topLeft = x + paddingWidth;
        int bottomRight = y - paddingWidth;
        int textsHeight = 8;
        if (this.textLines.size() > 1) {
            textsHeight += this.firstLinePadding + (this.textLines.size() - 1) * 10;
        }

        // off-screen correction
        if (topLeft + maxTextWidth > screen.field_22789) {
            // Overflowing the right edge flips the box to the left of the anchor, but never nearer
            // than 12 to the left edge; for example, width 320, x 300 and text 60 give 312 + 60 >
            // 320, so topLeft becomes 300 - 60 - 12 = 228.
            topLeft = x - maxTextWidth - paddingWidth;
            topLeft = Math.max(topLeft, paddingWidth);
        }
        if (bottomRight + textsHeight + 6 > screen.field_22790) {
            // Pulls the text up so the box bottom sits 3 pixels above the screen edge; there is no
            // matching clamp at the top.
            bottomRight = screen.field_22790 - textsHeight - 6;
        }

        // The box extends 3 pixels beyond the text block on every side.
        int left = topLeft - 3;
        int top = bottomRight - 3;
        int right = topLeft + maxTextWidth + 3;
        int bottom = bottomRight + textsHeight + 3;

        matrices.method_22903();
        // background
        class_332.method_25294(matrices, left, top, right, bottom, BG);
        // border
        class_332.method_25294(matrices, left, top, right, top + 1, BORDER_START);
        class_332.method_25294(matrices, left, bottom - 1, right, bottom, BORDER_END);
        class_332.method_25294(matrices, left, top, left + 1, bottom, BORDER_START);
        class_332.method_25294(matrices, right - 1, top, right, bottom, BORDER_END);

        // text
        class_1159 matrix4f = matrices.method_23760().method_23761();
        // Text vertices are batched here and only drawn when method_22993 runs after the loop, so
        // they land over the rectangles drawn above.
        class_4597.class_4598 vertexConsumers = class_4597.method_22991(class_289.method_1348().method_1349());
        int textY = bottomRight;
        boolean renderedFirstLine = false;
        for (class_5348 text : this.textLines) {
            screen.getTextRenderer().method_22942(text, topLeft, textY, -1, true,
                    matrix4f, vertexConsumers, false, 0, QueUIConstants.MAX_LIGHT);

            if (!renderedFirstLine) {
                renderedFirstLine = true;
                textY += this.firstLinePadding;
            }
            textY += 10;
        }
        vertexConsumers.method_22993();
        matrices.method_22909();
    }

    /** Builder accepting a single text or a list of text lines. */
    public static final class Builder {
        private List<? extends class_5348> textLines = Lists.newArrayList();
        private @Nullable Integer tooltipX, tooltipY;
        private int firstLinePadding = 2;
        private int wrapWidth = -1;

        public Builder setText(class_2561 text) {
            this.textLines = Lists.newArrayList(text);
            return this;
        }

        public Builder setText(class_5348 text) {
            this.textLines = Lists.newArrayList(text);
            return this;
        }

        public <T extends class_5348> Builder setTexts(List<T> texts) {
            // Keeps the caller's list, but build always copies its lines into a new list, so the
            // overlay never holds this reference.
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

        public Builder setFirstLinePaddingHeight(int height) {
            this.firstLinePadding = Math.max(0, height);
            return this;
        }

        /** {@code -1} wraps at half the screen width, {@code 0} disables wrapping (lines are kept as given). */
        public Builder setWrapWidth(int width) {
            this.wrapWidth = width;
            return this;
        }

        public RankedTooltipOverlay build(QueUIScreen screen) {
            ArrayList<class_5348> texts = Lists.newArrayList();
            if (this.wrapWidth != 0) {
                // A value of -1 wraps at half the screen width (427 wide gives 213); any other
                // nonzero value is used as given, and each source line may become several lines.
                int adjustedWidth = this.wrapWidth == -1 ? (int) (screen.field_22789 * .5f) : this.wrapWidth;
                for (class_5348 text : this.textLines) {
                    texts.addAll(screen.getTextRenderer().method_1728(text, adjustedWidth));
                }
            } else {
                texts.addAll(this.textLines);
            }
            return new RankedTooltipOverlay(texts, this.tooltipX, this.tooltipY, this.firstLinePadding);
        }
    }
}
