/*
 * Shows one message in a box at the screen centre that plays a fixed 2900 ms timeline. It rises in
 * and fades in over 380 ms, stays fully visible for 2000 ms, then fades out over 520 ms. show
 * replaces the message and restarts the clock. render works out the current frame from the
 * wall-clock time and clears the state once the timeline has ended. isActive reports whether the
 * timeline is still running but does not clear anything. The message is split on newlines or
 * wrapped to 280 px before it is measured.
 */
package com.example.mcsrranked.sim.gui.screen.friends;

import com.example.mcsrranked.sim.gui.util.RenderUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_2585;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_5348;

/**
 * 屏幕中央提示：约 2s 后自动淡出消失。
 */
public final class FriendsCenterHint {
    /**
     * These durations add up to 2900 ms. Both isActive and render compare the elapsed time against
     * this total.
     */
    private static final int RISE_IN_MS = 380;
    private static final int VISIBLE_MS = 2000;
    private static final int FADE_OUT_MS = 520;
    /**
     * The box starts 12 px below its resting position and eases upward during the rise-in.
     */
    private static final int RISE_PX = 12;
    private static final int PAD_X = 14;
    private static final int PAD_Y = 10;
    private static final int MAX_WIDTH = 280;

    /**
     * A null text together with startMs of -1 is the idle state, and render draws nothing in it.
     */
    private class_2561 text;
    private long startMs = -1L;

    /**
     * Calling this while a hint is still showing swaps the message and restarts the timeline from
     * zero.
     */
    public void show(class_2561 message) {
        this.text = message;
        this.startMs = System.currentTimeMillis();
    }

    /**
     * This returns false once the time is up, but only render resets the fields.
     */
    public boolean isActive() {
        return this.text != null && this.startMs >= 0L
                && System.currentTimeMillis() - this.startMs < (long) (RISE_IN_MS + VISIBLE_MS + FADE_OUT_MS);
    }

    public void render(class_4587 ms, class_327 tr, int screenW, int screenH) {
        if (this.text == null || this.startMs < 0L) {
            return;
        }
        long elapsed = System.currentTimeMillis() - this.startMs;
        int total = RISE_IN_MS + VISIBLE_MS + FADE_OUT_MS;
        if (elapsed >= total) {
            this.text = null;
            this.startMs = -1L;
            return;
        }
        float alpha;
        float offsetY;
        // This is a quadratic ease-out. For example, 190 ms gives t = 0.5, eased = 0.75, alpha
        // 0.75 and an offset of 3 px.
        if (elapsed < RISE_IN_MS) {
            float t = (float) elapsed / (float) RISE_IN_MS;
            float eased = 1.0F - (1.0F - t) * (1.0F - t);
            alpha = eased;
            offsetY = RISE_PX * (1.0F - eased);
        } else if (elapsed < RISE_IN_MS + VISIBLE_MS) {
            alpha = 1.0F;
            offsetY = 0.0F;
        } else {
            // The fade-out is linear. For example, 2640 ms elapsed gives t = 0.5 and alpha 0.5.
            float t = (float) (elapsed - RISE_IN_MS - VISIBLE_MS) / (float) FADE_OUT_MS;
            alpha = 1.0F - t;
            offsetY = 0.0F;
        }
        List<String> lines = splitLines(this.text, tr);
        if (lines.isEmpty()) {
            return;
        }
        int lineH = tr.field_2000;
        int tw = 0;
        for (String line : lines) {
            tw = Math.max(tw, tr.method_1727(line));
        }
        // The box width is the widest line plus 14 px on each side, capped at 308. For example, a
        // 100 px line gives a 128 px box.
        int boxW = Math.min(MAX_WIDTH + PAD_X * 2, tw + PAD_X * 2);
        int boxH = PAD_Y * 2 + lines.size() * lineH;
        int cx = screenW / 2;
        int cy = screenH / 2;
        int left = cx - boxW / 2;
        // The vertical animation offset is added to the centred top, so the box settles at the
        // exact centre once the offset reaches 0.
        int top = (int) (cy - boxH / 2 + offsetY);
        int right = left + boxW;
        int bottom = top + boxH;
        // Each colour keeps its RGB and has its own alpha scaled by the animation alpha.
        int bg = withAlpha(FriendsUiStyle.HINT_BG, alpha);
        int border = withAlpha(FriendsUiStyle.HINT_BORDER, alpha);
        int textColor = withAlpha(0xFFFFFFFF, alpha);
        RenderUtils.prepareOverlayRenderState();
        class_332.method_25294(ms, left, top, right, bottom, bg);
        class_332.method_25294(ms, left, top, right, top + 1, border);
        class_332.method_25294(ms, left, bottom - 1, right, bottom, border);
        class_332.method_25294(ms, left, top, left + 1, bottom, border);
        class_332.method_25294(ms, right - 1, top, right, bottom, border);
        // The text renderer draws an alpha byte below 4 as opaque, so nearly transparent text is skipped.
        if ((textColor >>> 24) < 4) {
            return;
        }
        // Every line is centred on the screen's middle column, and lines step down by the font
        // height.
        int textY = top + PAD_Y;
        for (String line : lines) {
            int lw = tr.method_1727(line);
            tr.method_27517(ms, new class_2585(line), cx - lw / 2, textY, textColor);
            textY += lineH;
        }
    }

    /**
     * When the message contains a newline, it is split there and empty pieces are dropped. For
     * example, "a\n\nb" becomes [a, b]. If every piece is empty, the raw string is returned as the
     * only line. Text without a newline is wrapped by the renderer to MAX_WIDTH instead.
     */
    private static List<String> splitLines(class_2561 message, class_327 tr) {
        List<String> out = new ArrayList<>();
        String raw = message.getString();
        if (raw.indexOf('\n') >= 0) {
            for (String part : raw.split("\n", -1)) {
                if (!part.isEmpty()) {
                    out.add(part);
                }
            }
            return out.isEmpty() ? Collections.singletonList(raw) : out;
        }
        for (class_5348 line : tr.method_1728(message, MAX_WIDTH)) {
            out.add(line.getString());
        }
        return out;
    }

    /**
     * The base alpha is multiplied and clamped to 0..255, while the RGB bits are kept. For
     * example, a base alpha of 255 at 0.5 gives 127, because the cast truncates.
     */
    private static int withAlpha(int argb, float animAlpha) {
        int baseA = argb >>> 24 & 0xFF;
        int a = Math.max(0, Math.min(255, (int) (baseA * animAlpha)));
        return a << 24 | (argb & 0xFFFFFF);
    }
}
