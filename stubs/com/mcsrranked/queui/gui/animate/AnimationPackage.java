package com.mcsrranked.queui.gui.animate;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.class_4587;

/**
 * Stand-in for the screen library's AnimationPackage: steps that start together and are drawn in
 * order each frame (a finished step stays at progress 1); done when the longest step is.
 */
public class AnimationPackage {
    private final List<QueUIAnimation> animations;
    private boolean started;

    private AnimationPackage(List<QueUIAnimation> animations) {
        this.animations = animations;
    }

    public void start() {
        started = true;
        animations.forEach(QueUIAnimation::start);
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isDone() {
        return started && animations.stream().allMatch(QueUIAnimation::isDone);
    }

    public void render(class_4587 matrices, int mouseX, int mouseY) {
        for (QueUIAnimation animation : animations) {
            animation.render(matrices, mouseX, mouseY);
        }
    }

    public static class Builder {
        private final List<QueUIAnimation> animations = new ArrayList<>();

        public Builder add(QueUIAnimation animation) {
            animations.add(animation);
            return this;
        }

        public AnimationPackage build() {
            return new AnimationPackage(new ArrayList<>(animations));
        }
    }
}
