/*
 * Holds the shared colours and sizes and the static drawing helpers used by the friends screens.
 * The helpers cover the screen dim, a panel with header, body and footer bands, titles, ON/OFF
 * labels, hoverable 16 px icons, list rows and tooltips. FriendOverlayLayout computes a centred
 * modal panel and the y boundaries of its bands. drawModalOverlay and callers use these boundaries
 * to place content. Colours are ARGB ints with alpha in the top byte.
 */
package com.example.mcsrranked.sim.gui.screen.friends;

import com.example.mcsrranked.sim.gui.RankedScreen;
import com.example.mcsrranked.sim.gui.RankedScreenTexts;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2585;
import net.minecraft.class_2588;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4587;

/**
 * MCSR Ranked 风格好友页面 UI 常量与绘制。
 */
public final class FriendsUiStyle {
    /**
     * FriendsCenterHint scales the alpha of HINT_BG and HINT_BORDER per frame.
     */
    public static final int DIM_OVERLAY = 0x96000000;
    public static final int FRAME = 0xF1141414;
    public static final int HEADER = 0xB01F1F1F;
    public static final int BODY = 0xA0181818;
    public static final int FOOTER = 0xB0121212;
    public static final int BORDER_OUTER = 0xFF666666;
    public static final int BORDER_INNER = 0xFF4A4A4A;
    public static final int BORDER_DIVIDER = 0x505A5A5A;
    public static final int TITLE_COLOR = 0xFFE8C84A;
    public static final int SUBTITLE_COLOR = 0xFFAAAAAA;
    public static final int CHAT_BUBBLE_SELF = 0xFF2D4A38;
    public static final int CHAT_BUBBLE_OTHER = 0xB0282828;
    public static final int ROW_HOVER = 0x28FFFFFF;
    public static final int ROW_DIVIDER = 0x40AAAAAA;
    public static final int HINT_BG = 0xFF000000;
    public static final int HINT_BORDER = 0xFF666666;
    /**
     * These heights set where the layout's headerBottom and footerTop fall relative to the panel
     * edges.
     */
    public static final int MODAL_HEADER_H = 28;
    public static final int MODAL_FOOTER_H = 28;

    private FriendsUiStyle() {
    }

    public static void drawScreenDim(class_4587 ms, int width, int height) {
        class_332.method_25294(ms, 0, 0, width, height, DIM_OVERLAY);
    }

    /**
     * The draw order matters. The frame colour fills the whole panel first, then the three bands
     * are drawn inset by 1 px. The rows at headerBottom and footerTop are left in frame colour,
     * and drawBorder then paints dividers over them last.
     */
    public static void drawPanelFrame(class_4587 ms, int left, int top, int right, int bottom,
                                      int headerBottom, int footerTop) {
        class_332.method_25294(ms, left, top, right, bottom, FRAME);
        class_332.method_25294(ms, left + 1, top + 1, right - 1, headerBottom, HEADER);
        class_332.method_25294(ms, left + 1, headerBottom + 1, right - 1, footerTop, BODY);
        class_332.method_25294(ms, left + 1, footerTop + 1, right - 1, bottom - 1, FOOTER);
        drawBorder(ms, left, top, right, bottom, headerBottom, footerTop);
    }

    /**
     * Passing y+1 as headerBottom fails drawBorder's strict check against top+1, so no header
     * divider is drawn. Passing b-1 as footerTop puts the footer divider on the bottom border row.
     */
    public static void drawSolidPanel(class_4587 ms, int x, int y, int w, int h) {
        int r = x + w;
        int b = y + h;
        class_332.method_25294(ms, x, y, r, b, FRAME);
        class_332.method_25294(ms, x + 1, y + 1, r - 1, b - 1, BODY);
        drawBorder(ms, x, y, r, b, y + 1, b - 1);
    }

    public static void drawModalOverlay(class_4587 ms, FriendOverlayLayout layout) {
        drawScreenDim(ms, layout.screenW, layout.screenH);
        drawPanelFrame(ms, layout.panelX, layout.panelY, layout.panelRight(), layout.panelBottom(),
                layout.headerBottom(), layout.footerTop());
    }

    /**
     * The title is centred on the panel's middle column and drawn 9 px below the panel top. Its
     * width is measured on the styled copy, so the centring matches what is actually drawn.
     */
    public static void drawModalTitle(class_4587 ms, class_327 tr, class_2561 title, FriendOverlayLayout layout) {
        int cx = (layout.panelX + layout.panelRight()) / 2;
        class_2561 styled = title.method_27662().method_27695(class_124.field_1065, class_124.field_1067);
        int tw = tr.method_27525(styled);
        tr.method_27517(ms, styled, cx - tw / 2, layout.panelY + 9, TITLE_COLOR);
    }

    public static void drawSectionLabel(class_4587 ms, class_327 tr, class_2561 text, int x, int y) {
        tr.method_27517(ms, text.method_27662().method_27692(class_124.field_1080), x, y, SUBTITLE_COLOR);
    }

    /**
     * This builds a label of the form "<translated key> <state>", where the state text comes from
     * RankedScreenTexts ON or OFF with different formatting.
     */
    public static class_2561 toggleText(String langKey, boolean on) {
        class_2561 base = new class_2588(langKey);
        class_2561 state = on
                ? RankedScreenTexts.ON.text().method_27662()
                .method_27695(class_124.field_1060, class_124.field_1067)
                : RankedScreenTexts.OFF.text().method_27662()
                .method_27695(class_124.field_1061, class_124.field_1067);
        return base.method_27662().method_10852(new class_2585(" ")).method_10852(state);
    }

    /**
     * The hit area is the 16 px icon plus 2 px on each side. For example, with x = 10, mouseX from
     * 8 up to 27 counts as a hover.
     */
    public static boolean isActionIconHovered(int mouseX, int mouseY, int x, int y) {
        int pad = 2;
        return mouseX >= x - pad && mouseX < x + 16 + pad && mouseY >= y - pad && mouseY < y + 16 + pad;
    }

    /**
     * When hovered, the background and its 1 px frame cover exactly the hit area. They are drawn
     * before the icon so the icon appears on top.
     */
    public static void drawActionIcon(class_4587 ms, class_2960 tex, int x, int y, int mouseX, int mouseY,
                                       int hoverBg, int hoverBorder) {
        boolean hover = isActionIconHovered(mouseX, mouseY, x, y);
        if (hover) {
            int pad = 2;
            int left = x - pad;
            int top = y - pad;
            int right = x + 16 + pad;
            int bottom = y + 16 + pad;
            class_332.method_25294(ms, left, top, right, bottom, hoverBg);
            class_332.method_25294(ms, left, top, right, top + 1, hoverBorder);
            class_332.method_25294(ms, left, bottom - 1, right, bottom, hoverBorder);
            class_332.method_25294(ms, left, top, left + 1, bottom, hoverBorder);
            class_332.method_25294(ms, right - 1, top, right, bottom, hoverBorder);
        }
        class_310.method_1551().method_1531().method_22813(tex);
        // The 1.25 tint applies only while drawing this icon. The next call resets the tint to 1,
        // so later draws are not brightened.
        com.mojang.blaze3d.systems.RenderSystem.color3f(hover ? 1.25f : 1.0f,
                hover ? 1.25f : 1.0f, hover ? 1.25f : 1.0f);
        class_332.method_25293(ms, x, y, 16, 16, 0.0F, 0.0F, 16, 16, 16, 16);
        com.mojang.blaze3d.systems.RenderSystem.color3f(1.0f, 1.0f, 1.0f);
    }

    /**
     * The hover fill covers the whole row, and the divider takes the row's last pixel line at
     * y+h-1.
     */
    public static void drawListRow(class_4587 ms, int x, int y, int w, int h, boolean hovered) {
        if (hovered) {
            class_332.method_25294(ms, x, y, x + w, y + h, ROW_HOVER);
        }
        class_332.method_25294(ms, x, y + h - 1, x + w, y + h, ROW_DIVIDER);
    }

    /**
     * A null screen or text is ignored. The tooltip is built without a fixed position, so it
     * follows the mouse coordinates passed to its own render.
     */
    public static void renderHoverTooltip(RankedScreen screen, class_2561 text, int mouseX, int mouseY) {
        if (screen == null || text == null) {
            return;
        }
        screen.addOverlay(new FriendTooltipOverlay.Builder()
                .setText(text)
                .build(screen));
    }

    /**
     * The top and bottom edges use the outer colour, while the left and right edges use the inner
     * colour. A divider is drawn only when its y lies strictly inside the frame below the top
     * border.
     */
    private static void drawBorder(class_4587 ms, int left, int top, int right, int bottom,
                                   int headerBottom, int footerTop) {
        class_332.method_25294(ms, left, top, right, top + 1, BORDER_OUTER);
        class_332.method_25294(ms, left, bottom - 1, right, bottom, BORDER_OUTER);
        class_332.method_25294(ms, left, top, left + 1, bottom, BORDER_INNER);
        class_332.method_25294(ms, right - 1, top, right, bottom, BORDER_INNER);
        if (headerBottom > top + 1 && headerBottom < bottom) {
            class_332.method_25294(ms, left + 1, headerBottom, right - 1, headerBottom + 1, BORDER_DIVIDER);
        }
        if (footerTop > top + 1 && footerTop < bottom) {
            class_332.method_25294(ms, left + 1, footerTop, right - 1, footerTop + 1, BORDER_DIVIDER);
        }
    }

    /**
     * This is an immutable layout. The panel is centred horizontally by panelW and vertically by
     * the clamped height.
     */
    public static final class FriendOverlayLayout {
        public final int screenW;
        public final int screenH;
        public final int panelX;
        public final int panelY;
        public final int panelW;
        public final int panelH;

        /**
         * Only the height is clamped, while panelW is taken as given. For example, screenH 240
         * with panelH 300 gives min(300, 224) = 224 and panelY = 8.
         */
        public FriendOverlayLayout(int screenW, int screenH, int panelW, int panelH) {
            this.screenW = screenW;
            this.screenH = screenH;
            this.panelW = panelW;
            this.panelH = clampPanelHeight(screenH, panelH);
            this.panelX = (screenW - panelW) / 2;
            this.panelY = (screenH - this.panelH) / 2;
        }

        /**
         * The height targets 62% of the screen but never less than minPanelH, and never more than
         * screenH - 24 unless minPanelH is larger. For example, screenH 300 with a minimum of 120
         * gives 186.
         */
        public static FriendOverlayLayout centered(int screenW, int screenH, int panelW, int minPanelH) {
            int h = Math.min(Math.max(minPanelH, (int) (screenH * 0.62f)), Math.max(minPanelH, screenH - 24));
            return new FriendOverlayLayout(screenW, screenH, panelW, h);
        }

        /**
         * The lower bound of 96 is applied first, so on a screen shorter than 112 the upper bound
         * of screenH - 16 wins and the result falls below 96.
         */
        private static int clampPanelHeight(int screenH, int panelH) {
            int clamped = Math.max(panelH, 96);
            return Math.min(clamped, screenH - 16);
        }

        public int footerButtonY() {
            return this.footerTop() + 4;
        }

        public int panelRight() {
            return this.panelX + this.panelW;
        }

        public int panelBottom() {
            return this.panelY + this.panelH;
        }

        public int headerBottom() {
            return this.panelY + MODAL_HEADER_H;
        }

        public int footerTop() {
            return this.panelBottom() - MODAL_FOOTER_H;
        }

        /**
         * The body area starts 2 px below the header divider and ends 2 px above the footer
         * divider.
         */
        public int bodyTop() {
            return this.headerBottom() + 2;
        }

        public int bodyBottom() {
            return this.footerTop() - 2;
        }

        public int centerX() {
            return this.panelX + this.panelW / 2;
        }
    }
}
