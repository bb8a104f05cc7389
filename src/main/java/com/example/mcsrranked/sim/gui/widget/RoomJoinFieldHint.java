/*
 * Shows a red hint just above a text line for 2900 ms in total. show records the message and start
 * time, and render works out the phase from the elapsed wall-clock time on each call, clearing the
 * state once the total has passed. isActive reports whether that window is still open. Text and
 * start time are the only state, so calling show again restarts the animation with the new
 * message.
 */
package com.example.mcsrranked.sim.gui.widget;

import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_4587;

/** Short-lived hint text that rises in, stays visible and then fades out. */
public final class RoomJoinFieldHint {
    /**
     * Phases run 380 ms rising in, 2000 ms fully visible and 520 ms fading out, for 2900 ms in
     * total.
     */
    private static final int RISE_IN_MS = 380;
    private static final int VISIBLE_MS = 2000;
    private static final int FADE_OUT_MS = 520;
    private static final int RISE_PX = 10;

    private class_2561 text;
    /**
     * -1 means there is nothing to show.
     */
    private long startMs = -1L;

    public void show(class_2561 message) {
        this.text = message;
        this.startMs = System.currentTimeMillis();
    }

    public boolean isActive() {
        // Only checks the time; clearing happens in render.
        return this.text != null && this.startMs >= 0L
               && (System.currentTimeMillis() - this.startMs) < RISE_IN_MS + VISIBLE_MS + FADE_OUT_MS;
    }

    /**
     * Draws just above {@code lineTopY}.
     */
    public void render(class_4587 matrices, class_327 textRenderer, int centerX, int lineTopY) {
        if (this.text == null || this.startMs < 0L) {
            return;
        }
        long elapsed = System.currentTimeMillis() - this.startMs;
        int total = RISE_IN_MS + VISIBLE_MS + FADE_OUT_MS;
        // Expired hints are cleared here, so later calls return early.
        if (elapsed >= total) {
            this.text = null;
            this.startMs = -1L;
            return;
        }

        float alpha;
        float vertOffset;
        if (elapsed < RISE_IN_MS) {
            float t = elapsed / (float) RISE_IN_MS;
            // Ease-out curve: at t = 0.5, ease is 0.75, which gives alpha 0.75 and a 2.5 px
            // offset.
            float ease = 1.0f - (1.0f - t) * (1.0f - t);
            alpha = ease;
            vertOffset = RISE_PX * (1.0f - ease);
        } else if (elapsed < RISE_IN_MS + VISIBLE_MS) {
            alpha = 1.0f;
            vertOffset = 0.0f;
        } else {
            // Linear fade: at elapsed 2640 ms, t is 0.5 and alpha is 0.5.
            float t = (elapsed - RISE_IN_MS - VISIBLE_MS) / (float) FADE_OUT_MS;
            alpha = 1.0f - t;
            vertOffset = 0.0f;
        }

        int textW = textRenderer.method_27525(this.text);
        int x = centerX - textW / 2;
        int lineH = textRenderer.field_2000;
        // Rests 4 px above a text line's height over lineTopY; a positive offset starts the text
        // lower, so it rises into place.
        int y = (int) (lineTopY - lineH - 4 + vertOffset);
        int colorWithAlpha = withAlpha(0xFF5555, alpha);
        textRenderer.method_27517(matrices, this.text, x, y, colorWithAlpha);
    }

    private static int withAlpha(int rgb, float alpha) {
        // Clamps alpha to 0..255 and puts it in the top byte: alpha 0.5 gives 127, which makes
        // 0x7FFF5555.
        int a = Math.max(0, Math.min(255, (int) (alpha * 255.0f)));
        return (a << 24) | (rgb & 0x00FFFFFF);
    }
}
