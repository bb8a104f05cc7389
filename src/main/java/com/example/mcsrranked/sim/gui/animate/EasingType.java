package com.example.mcsrranked.sim.gui.animate;

/**
 * Power easing curves for animation progress. Progress outside 0..1 is clamped first, so callers
 * may pass a remapped value that is still negative at the start of a step.
 */
public enum EasingType {
    EASE_IN,
    EASE_OUT;

    public float ease(float t, int power) {
        float x = Math.max(0.0f, Math.min(1.0f, t));
        if (this == EASE_IN) {
            return (float) Math.pow(x, power);
        }
        return 1.0f - (float) Math.pow(1.0f - x, power);
    }
}
