package com.mcsrranked.queui.gui.animate;

import net.minecraft.class_4587;

/** Stand-in for the screen library's QueUIAnimation: one timed step, drawn with its progress (0..1). */
public abstract class QueUIAnimation {
    private final long durationMs;
    private long startedAt = -1L;

    protected QueUIAnimation(long durationMs) {
        this.durationMs = durationMs;
    }

    void start() {
        startedAt = System.currentTimeMillis();
    }

    boolean isDone() {
        return startedAt >= 0 && System.currentTimeMillis() - startedAt >= durationMs;
    }

    public float getProgress() {
        if (startedAt < 0) {
            return 0f;
        }
        return Math.min(1f, (System.currentTimeMillis() - startedAt) / (float) Math.max(1L, durationMs));
    }

    public abstract void render(class_4587 matrices, int mouseX, int mouseY);
}
