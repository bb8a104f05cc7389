/*
 * Static helpers that put the render system into known states and draw common GUI pieces: player
 * head icons, outlined text, thick lines, list cover bands and scissor clipping. Player heads all
 * funnel into one private draw that looks up a skin through PlayerSkinCache, or uses the official
 * bot texture when the UUID belongs to OfficialMessagesBot. The scissor helpers share one static
 * capability holder, so every enable and disable goes through the same state object. The prepare
 * methods switch the scissor off before setting blend, alpha and depth, so clipping from an
 * earlier list draw does not carry into later widgets or overlays.
 */
package com.example.mcsrranked.sim.gui.util;

import com.example.mcsrranked.sim.friends.OfficialMessagesBot;
import com.example.mcsrranked.sim.gui.GuiIdentifiers;
import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.UUID;

import net.minecraft.class_1159;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4493;
import net.minecraft.class_4587;
import net.minecraft.class_5250;

import org.lwjgl.opengl.GL11;

public final class RenderUtils {
    /**
     * Single shared scissor capability holder used by enableScissor and disableScissor, so both
     * toggle the same tracked state.
     */
    private static final ScissorTestState SCISSOR = new ScissorTestState();

    private RenderUtils() {
    }

    private static final class ScissorTestState {
        /**
         * Capability state built from the constant 3089; enableScissor and disableScissor switch
         * it on and off.
         */
        private final class_4493.class_1018 capState = new class_4493.class_1018(3089);
    }

    /**
     * Sets up state for normal widgets: scissor off, textured and blended drawing, default alpha
     * test, and depth test with depth writes on, with the tint reset to opaque white.
     */
    public static void prepareWidgetRenderState() {
        disableScissor();
        RenderSystem.enableTexture();
        RenderSystem.enableAlphaTest();
        RenderSystem.defaultAlphaFunc();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(true);
        RenderSystem.color4f(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * GL state for 2D GUI icons and decorations (phase marks, ready marks): no depth test and
     * no depth writes. Pair with {@link #endDecorativeGuiDraw()}.
     */
    public static void beginDecorativeGuiDraw() {
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
    }

    /**
     * Turns depth writes back on but leaves the depth test off, so callers that need depth testing
     * must enable it again, for example with prepareWidgetRenderState.
     */
    public static void endDecorativeGuiDraw() {
        RenderSystem.depthMask(true);
    }

    /**
     * Same setup as prepareWidgetRenderState except depth test and depth writes are off, so
     * overlays draw over everything regardless of depth.
     */
    public static void prepareOverlayRenderState() {
        disableScissor();
        RenderSystem.enableTexture();
        RenderSystem.enableAlphaTest();
        RenderSystem.defaultAlphaFunc();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.color4f(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Fully opaque shortcut; the alpha overload also checks for the official bot UUID before any
     * skin lookup.
     */
    public static void renderPlayerHead(UUID uuid, class_4587 matrices, int x, int y, int width, int height) {
        renderPlayerHead(uuid, matrices, x, y, width, height, 1.0F);
    }

    /** Resolves the skin from the player object itself. */
    public static void renderPlayerHead(OnlinePlayer player, class_4587 matrices, int x, int y, int width, int height) {
        if (player == null) {
            return;
        }
        drawPlayerHeadSkin(PlayerSkinCache.resolveForPlayer(player), matrices, x, y, width, height, 1.0F);
    }

    /**
     * Same as the opaque player overload, with the alpha passed on to tint the head.
     */
    public static void renderPlayerHead(OnlinePlayer player, class_4587 matrices, int x, int y, int width, int height, float alpha) {
        if (player == null) {
            return;
        }
        drawPlayerHeadSkin(PlayerSkinCache.resolveForPlayer(player), matrices, x, y, width, height, alpha);
    }

    /** Draws our bot skin. */
    public static void renderOfficialBotHead(class_4587 matrices, int x, int y, int width, int height) {
        renderOfficialBotHead(matrices, x, y, width, height, 1.0F);
    }

    /**
     * Draws the bot texture through the same face-then-hat path as real skins, so it must use the
     * same skin layout.
     */
    public static void renderOfficialBotHead(class_4587 matrices, int x, int y, int width, int height, float alpha) {
        drawPlayerHeadSkin(GuiIdentifiers.OFFICIAL_BOT, matrices, x, y, width, height, alpha);
    }

    /**
     * Official bot UUIDs get the fixed bot texture; every other UUID goes to the cache with no
     * nickname.
     */
    public static void renderPlayerHead(UUID uuid, class_4587 matrices, int x, int y, int width, int height, float alpha) {
        if (OfficialMessagesBot.isOfficial(uuid)) {
            renderOfficialBotHead(matrices, x, y, width, height, alpha);
            return;
        }
        renderPlayerHead(uuid, null, matrices, x, y, width, height, alpha);
    }

    /** Resolves the skin from the UUID and nickname. */
    public static void renderPlayerHead(UUID uuid, String nickname, class_4587 matrices, int x, int y, int width, int height, float alpha) {
        drawPlayerHeadSkin(PlayerSkinCache.resolve(uuid, nickname), matrices, x, y, width, height, alpha);
    }

    /**
     * Draws the face and hat regions of a skin texture scaled to width by height at (x, y). It
     * returns early for a missing client, a null skin or a non-positive size. It pushes the matrix
     * for the draw and pops it at the end.
     */
    private static void drawPlayerHeadSkin(class_2960 skin, class_4587 matrices, int x, int y, int width, int height, float alpha) {
        class_310 client = class_310.method_1551();
        if (client == null || skin == null || width <= 0 || height <= 0) {
            return;
        }
        // The cache reports the texture size as {width, height}, which lets the 8x8 regions be
        // sampled correctly from skins of different sizes.
        int[] texSize = PlayerSkinCache.resolveSkinTextureSize(skin);
        int texW = texSize[0];
        int texH = texSize[1];

        RenderSystem.pushMatrix();
        RenderSystem.disableDepthTest();
        RenderSystem.enableTexture();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // The alpha goes into the global tint, so both layers fade together.
        RenderSystem.color4f(1.0F, 1.0F, 1.0F, alpha);
        client.method_1531().method_22813(skin);
        // Face layer, then hat layer on top
        class_332.method_25293(matrices, x, y, width, height, 8.0f, 8.0f, 8, 8, texW, texH);
        class_332.method_25293(matrices, x, y, width, height, 40.0f, 8.0f, 8, 8, texW, texH);
        // The tint is reset to opaque white so later draws are not faded; the depth test is then
        // switched on even if the caller had it off.
        RenderSystem.color4f(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.enableDepthTest();
        RenderSystem.popMatrix();
    }

    /**
     * Draws text centred on x with an outline: eight shifted copies around the text, then the
     * original on top. For a text 40 pixels wide at x = 100, every copy is placed around targetX =
     * 80.
     */
    public static void drawOutlineText(class_327 renderer, class_4587 matrices, class_2561 text, int x, int y) {
        // The back copy has two formatting values applied to a copy of the text, so the caller's
        // text is left as it was.
        class_5250 backText = text.method_27662().method_27695(
                class_124.field_1067,
                class_124.field_1074);
        int targetX = x - renderer.method_27525(text) / 2;
        renderer.method_27528(matrices, backText, targetX - 1, y - 1, 0xFFFFFF);
        renderer.method_27528(matrices, backText, targetX, y - 1, 0xFFFFFF);
        renderer.method_27528(matrices, backText, targetX + 1, y - 1, 0xFFFFFF);
        renderer.method_27528(matrices, backText, targetX - 1, y, 0xFFFFFF);
        renderer.method_27528(matrices, backText, targetX + 1, y, 0xFFFFFF);
        renderer.method_27528(matrices, backText, targetX - 1, y + 1, 0xFFFFFF);
        renderer.method_27528(matrices, backText, targetX, y + 1, 0xFFFFFF);
        renderer.method_27528(matrices, backText, targetX + 1, y + 1, 0xFFFFFF);
        // The original is drawn last so that it sits over the eight outline copies.
        renderer.method_27528(matrices, text, targetX, y, 0xFFFFFF);
    }

    /**
     * Unlike drawOutlineText, this is not centred: x is the left edge. Four opaque black copies
     * are drawn one pixel left, right, up and down, then the styled text in the given colour.
     */
    public static void drawTextWithOutline(class_327 renderer, class_4587 matrices, class_2561 text, int x, int y, int color) {
        String s = text.getString();
        renderer.method_1729(matrices, s, x - 1, y, 0xFF000000);
        renderer.method_1729(matrices, s, x + 1, y, 0xFF000000);
        renderer.method_1729(matrices, s, x, y - 1, 0xFF000000);
        renderer.method_1729(matrices, s, x, y + 1, 0xFF000000);
        renderer.method_27517(matrices, text, x, y, color);
    }

    /**
     * Draws a line as a single coloured quad, widened by size on each side, using the current
     * matrix from the stack. Texturing is off during the draw, and afterwards texturing is on and
     * blending is off.
     */
    public static void drawLine(class_4587 matrices, int x1, int y1, int x2, int y2, float size, int color) {
        matrices.method_22903();

        RenderSystem.enableBlend();
        RenderSystem.disableTexture();
        RenderSystem.defaultBlendFunc();
        class_1159 matrix = matrices.method_23760().method_23761();
        // The colour is read as ARGB; 0x80FF0000 gives red 1.0, green 0, blue 0, alpha 128/255,
        // about 0.5.
        float red = (float) (color >> 16 & 255) / 255.0F;
        float green = (float) (color >> 8 & 255) / 255.0F;
        float blue = (float) (color & 255) / 255.0F;
        float alpha = (float) (color >> 24 & 255) / 255.0F;
        class_289 tessellator = class_289.method_1348();
        class_287 buffer = tessellator.method_1349();
        buffer.method_1328(7, class_290.field_1576);
        // Lines that are not vertical are widened vertically by plus or minus size, and vertical
        // lines horizontally. Each branch orders its four corners by direction, so the quad winds
        // the same way whichever end comes first.
        if (x1 > x2) {
            buffer.method_22918(matrix, x2, y2 + size, 0).method_22915(red, green, blue, alpha).method_1344();
            buffer.method_22918(matrix, x1, y1 + size, 0).method_22915(red, green, blue, alpha).method_1344();
            buffer.method_22918(matrix, x1, y1 - size, 0).method_22915(red, green, blue, alpha).method_1344();
            buffer.method_22918(matrix, x2, y2 - size, 0).method_22915(red, green, blue, alpha).method_1344();
        } else if (x1 < x2) {
            buffer.method_22918(matrix, x1, y1 + size, 0).method_22915(red, green, blue, alpha).method_1344();
            buffer.method_22918(matrix, x2, y2 + size, 0).method_22915(red, green, blue, alpha).method_1344();
            buffer.method_22918(matrix, x2, y2 - size, 0).method_22915(red, green, blue, alpha).method_1344();
            buffer.method_22918(matrix, x1, y1 - size, 0).method_22915(red, green, blue, alpha).method_1344();
        } else if (y1 > y2) {
            buffer.method_22918(matrix, x2 + size, y2, 0).method_22915(red, green, blue, alpha).method_1344();
            buffer.method_22918(matrix, x2 - size, y2, 0).method_22915(red, green, blue, alpha).method_1344();
            buffer.method_22918(matrix, x1 - size, y1, 0).method_22915(red, green, blue, alpha).method_1344();
            buffer.method_22918(matrix, x1 + size, y1, 0).method_22915(red, green, blue, alpha).method_1344();
        } else {
            buffer.method_22918(matrix, x1 + size, y1, 0).method_22915(red, green, blue, alpha).method_1344();
            buffer.method_22918(matrix, x1 - size, y1, 0).method_22915(red, green, blue, alpha).method_1344();
            buffer.method_22918(matrix, x2 - size, y2, 0).method_22915(red, green, blue, alpha).method_1344();
            buffer.method_22918(matrix, x2 + size, y2, 0).method_22915(red, green, blue, alpha).method_1344();
        }
        // Submits the four vertices built above as one draw.
        tessellator.method_1350();
        RenderSystem.enableTexture();
        RenderSystem.disableBlend();

        matrices.method_22909();
    }

    /**
     * Opaque black covers above and below the list viewport.
     */
    public static void drawRankedListBoundaryCovers(int left, int top, int viewportBottom, int width, int screenHeight) {
        // A new matrix stack is used, so any transform the caller has active does not apply; the
        // coordinates are screen coordinates.
        class_4587 ms = new class_4587();
        int right = left + width;
        int coverColor = 0xFF000000;
        // The top band fills from y = 0 down to top, and the bottom band from viewportBottom to
        // screenHeight, both spanning left to left + width.
        class_332.method_25294(ms, left, 0, right, top, coverColor);
        class_332.method_25294(ms, left, viewportBottom, right, screenHeight, coverColor);
    }

    /**
     * Turns scissor clipping on for a GUI rectangle. It converts GUI units to framebuffer pixels,
     * whose origin is at the bottom left. Nothing happens if no client exists.
     */
    public static void enableScissor(int x, int y, int width, int height) {
        class_310 client = class_310.method_1551();
        if (client == null) {
            return;
        }
        // Uses the window's framebuffer height and GUI scale factor.
        int framebufferHeight = client.method_22683().method_4506();
        double scale = client.method_22683().method_4495();
        int sx = (int) (x * scale);
        // The y origin is flipped: with scale 2, framebuffer height 480, y = 10 and height 50, sy
        // = 480 - 60 * 2 = 360.
        int sy = (int) (framebufferHeight - (y + height) * scale);
        // Negative sizes are clamped to 0, so a negative height yields an empty clip rather than a
        // negative glScissor size.
        int sw = Math.max(0, (int) (width * scale));
        int sh = Math.max(0, (int) (height * scale));
        RenderSystem.assertThread(RenderSystem::isOnGameThreadOrInit);
        // The capability is turned on through the tracked state before the rectangle is set.
        SCISSOR.capState.method_4471();
        RenderSystem.assertThread(RenderSystem::isOnRenderThreadOrInit);
        GL11.glScissor(sx, sy, sw, sh);
    }

    /**
     * Turns clipping off through the same shared state object that enableScissor turned on.
     */
    public static void disableScissor() {
        RenderSystem.assertThread(RenderSystem::isOnGameThreadOrInit);
        SCISSOR.capState.method_4469();
    }

    /**
     * GL scissor for the list viewport, leaving 4px off the list bottom.
     */
    public static void enableListViewportScissor(int left, int top, int width, int viewportBottom) {
        // The clip ends 4 units above the viewport bottom: top = 20 and viewportBottom = 100 clip
        // a 76-unit-high area. An empty or negative area returns without touching the scissor, so
        // any earlier scissor state stays as it was.
        int contentBottom = viewportBottom - 4;
        if (contentBottom <= top || width <= 0) {
            return;
        }
        RenderUtils.enableScissor(left, top, width, contentBottom - top);
    }
}
