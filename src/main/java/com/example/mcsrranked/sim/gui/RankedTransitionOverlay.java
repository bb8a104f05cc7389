package com.example.mcsrranked.sim.gui;

import com.example.mcsrranked.sim.config.SimulatorOptions;
import com.example.mcsrranked.sim.gui.animate.EasingType;
import com.example.mcsrranked.sim.gui.screen.RankedMainScreen;
import com.example.mcsrranked.sim.gui.util.IconRenderHelper;
import com.example.mcsrranked.sim.gui.util.RenderUtils;
import com.mcsrranked.queui.gui.animate.AnimationPackage;
import com.mcsrranked.queui.gui.animate.QueUIAnimation;
import com.mcsrranked.queui.utils.ScissorStack;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.function.Consumer;

import net.minecraft.class_1109;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_4071;
import net.minecraft.class_437;
import net.minecraft.class_4587;

/**
 * Full-screen transition overlay. A swipe layer and a colour layer animate at different speeds, and when the
 * fade-out starts a transition callback runs once.
 */
public class RankedTransitionOverlay extends class_4071 {

    /** Horizontal offset of the icon at the start of its slide-in and the end of its slide-out. */
    private static final int ICON_ANIM_OFFSET = 30;

    /**
     * Opaque light layer that sweeps across first; the colour layer is drawn over it.
     */
    private static final int LAYER_SWIPE = 0xFFE1E5D8;
    private static final int LAYER_COLOR_DEFAULT = 0xFF8CC32D;     // #8CC32D
    private static final int LAYER_COLOR_MONO = 0xFF000000;        // pure black (#000000)

    private final AnimationPackage inAnimation;
    private final AnimationPackage outAnimation;
    private final Consumer<RankedTransitionOverlay> transition;
    private final boolean autoFadeOut;
    private boolean transited;
    /** Fired once when the fade-in finishes (on the game thread). */
    private Runnable fadeInCompleteCallback;
    private boolean fadeInCompleteFired;
    /** Fired once when the fade-out finishes (on the game thread). */
    private Runnable fadeOutCompleteCallback;
    private boolean fadeOutCompleteFired;

    /**
     * @param transition  runs once when the fade-out starts
     * @param autoFadeOut true = fade out right after fade in; false = stay until
     * {@link #fadeOut} is called
     */
    public RankedTransitionOverlay(Consumer<RankedTransitionOverlay> transition, boolean autoFadeOut) {
        this.transition = transition;
        this.autoFadeOut = autoFadeOut;
        // The transition type is read once here, so changing the option later does not swap this
        // overlay's animations. layerColor() is still read every frame.
        if (SimulatorOptions.get().getTransitionType() == SimulatorOptions.TransitionType.NONE) {
            // Transitions disabled: use near-instant placeholder animations.
            this.inAnimation = emptyAnimation();
            this.outAnimation = emptyAnimation();
        } else {
            this.inAnimation = buildInAnimation();
            this.outAnimation = buildOutAnimation();
        }
    }

    /** Start the fade in (swipe over -> colour reveal). */
    public void fadeIn() {
        fadeIn(null);
    }

    /** Same as {@link #fadeIn()} but registers a completion callback (no polling). */
    public void fadeIn(Runnable whenComplete) {
        this.fadeInCompleteCallback = whenComplete;
        // Resetting the flag re-arms the callback, so each fadeIn call can register a new one.
        this.fadeInCompleteFired = false;
        this.inAnimation.start();
        class_310 mc = class_310.method_1551();
        if (mc != null) {
            // Bind the icon texture and play the transition sound.
            mc.method_1531().method_22813(RankedMainScreen.ICON_TEXTURE);
            mc.method_1483().method_4873(
                    class_1109.method_4757(class_3417.field_15015, 1.0f, 2.0f));
        }
    }

    /** Whether the fade-in animation has finished. */
    public boolean isFadeInFinished() {
        // Returns false until fadeIn has started the animation.
        return inAnimation.isStarted() && inAnimation.isDone();
    }

    /** Start the fade out (runs the transition, then swipes the layers away and closes). */
    public void fadeOut() {
        fadeOut(null);
    }

    /** Same as {@link #fadeOut()} but registers a completion callback (no polling). */
    public void fadeOut(Runnable whenComplete) {
        this.fadeOutCompleteCallback = whenComplete;
        this.fadeOutCompleteFired = false;
        this.outAnimation.start();
        class_310 mc = class_310.method_1551();
        if (mc != null) {
            // Bind the icon texture and play the transition sound.
            mc.method_1531().method_22813(RankedMainScreen.ICON_TEXTURE);
            mc.method_1483().method_4873(
                    class_1109.method_4757(class_3417.field_15015, 0.8f, 1.2f));
        }
    }

    @Override
    public void method_25394(class_4587 ms, int mouseX, int mouseY, float delta) {
        // Once the fade-out has started, only it is drawn and the fade-in branch is skipped.
        if (outAnimation.isStarted()) {
            // transited is never reset, so the transition runs at most once per instance. It runs
            // on the first frame after fadeOut, not inside the fadeOut call.
            if (!transited) {
                transited = true;
                transition.accept(this);
            }
            outAnimation.render(ms, mouseX, mouseY);
            // close() may run again on later frames; its callback is guarded by a flag, so it
            // still fires once.
            if (outAnimation.isDone()) {
                close();
            }
        } else if (inAnimation.isStarted()) {
            inAnimation.render(ms, mouseX, mouseY);
            // This stays true on every later frame. The callback guard prevents repeat firing, and
            // autoFadeOut hands the next frame to the out branch.
            if (inAnimation.isDone()) {
                fireFadeInCompleteIfNeeded();
                if (autoFadeOut) {
                    // The no-argument fadeOut sets the fade-out callback to null, replacing any
                    // callback registered earlier.
                    fadeOut();
                }
            }
        }
    }

    /**
     * Fire the fade-in completion callback once. When called off the game thread, hands it to the game thread via
     * execute(). The callback is consumed either way.
     */
    private void fireFadeInCompleteIfNeeded() {
        if (fadeInCompleteFired || fadeInCompleteCallback == null) {
            return;
        }
        // The flag is set and the field cleared before running, so a re-entrant or failing
        // callback cannot fire twice.
        fadeInCompleteFired = true;
        Runnable callback = fadeInCompleteCallback;
        fadeInCompleteCallback = null;
        class_310 mc = class_310.method_1551();
        // With no client instance there is nothing to defer to, so the callback runs inline.
        if (mc == null) {
            callback.run();
            return;
        }
        if (mc.method_18854()) {
            callback.run();
        } else {
            mc.execute(callback);
        }
    }

    /** Remove this overlay, then fire the fade-out completion callback. */
    public void close() {
        class_310 mc = class_310.method_1551();
        if (mc != null) {
            // The overlay is removed before the callback runs, so the callback sees it gone.
            mc.method_18502(null);
        }
        fireFadeOutCompleteIfNeeded();
    }

    /** Fire the fade-out completion callback once (on the game thread). */
    private void fireFadeOutCompleteIfNeeded() {
        if (fadeOutCompleteFired || fadeOutCompleteCallback == null) {
            return;
        }
        fadeOutCompleteFired = true;
        Runnable callback = fadeOutCompleteCallback;
        fadeOutCompleteCallback = null;
        class_310 mc = class_310.method_1551();
        if (mc == null) {
            callback.run();
            return;
        }
        if (mc.method_18854()) {
            callback.run();
        } else {
            mc.execute(callback);
        }
    }

    /** Near-instant placeholder animation that draws nothing, used when transitions are disabled. */
    private static AnimationPackage emptyAnimation() {
        // 10 ms, so the package completes within about one frame.
        return new AnimationPackage.Builder()
                .add(new QueUIAnimation(10L) {
                    @Override public void render(class_4587 matrixStack, int mouseX, int mouseY) {}
                })
                .build();
    }

    /**
     * fadeIn animation package: underlying screen -> swipe over -> colour reveal with the icon sliding in.
     */
    private AnimationPackage buildInAnimation() {
        return new AnimationPackage.Builder()
                // Draw the underlying screen.
                .add(new QueUIAnimation(500L) {
                    @Override
                    public void render(class_4587 matrixStack, int mouseX, int mouseY) {
                        renderUnderlyingScreen(matrixStack, mouseX, mouseY);
                    }
                })
                // Swipe layer slides in from the left.
                .add(new QueUIAnimation(400L) {
                    @Override
                    public void render(class_4587 matrixStack, int mouseX, int mouseY) {
                        class_310 mc = class_310.method_1551();
                        int w = mc.method_22683().method_4486();
                        // Progress 0 puts the layer fully off-screen at -w and progress 1 at 0.
                        // For w = 480, an eased 0.5 gives -240.
                        float progress = EasingType.EASE_OUT.ease(getProgress(), 2);
                        RenderSystem.pushMatrix();
                        // The z shift of 200 keeps the layers in front of the underlying screen.
                        RenderSystem.translatef(0, 0, 200);
                        RenderSystem.translatef(-w + w * progress, 0, 0);
                        class_332.method_25294(matrixStack, 0, 0, w, mc.method_22683().method_4502(), LAYER_SWIPE);
                        RenderSystem.popMatrix();
                    }
                })
                // Colour layer revealed from the left, with the icon.
                .add(new QueUIAnimation(500L) {
                    @Override
                    public void render(class_4587 matrixStack, int mouseX, int mouseY) {
                        // The first 20% of this step draws nothing, which delays the colour layer
                        // behind the swipe.
                        if (getProgress() <= 0.2f) {
                            return;
                        }
                        class_310 mc = class_310.method_1551();
                        int w = mc.method_22683().method_4486();
                        int h = mc.method_22683().method_4502();
                        // Remaps 0.2..1 to 0..1 before easing; a raw progress of 0.6 becomes 0.5.
                        float progress = EasingType.EASE_OUT.ease((getProgress() - 0.2f) / 0.8f, 2);
                        int color = layerColor();
                        RenderSystem.pushMatrix();
                        RenderSystem.translatef(0, 0, 200);
                        // Clears any scissor left by the underlying screen so only the clip pushed
                        // next applies.
                        RenderUtils.disableScissor();
                        // The visible band grows from the left edge to the full width as progress
                        // rises.
                        ScissorStack.push(matrixStack, 0, 0, (int) (w * progress), h);
                        class_332.method_25294(matrixStack, 0, 0, w, h, color);
                        // Icon slides from the left into the centre.
                        drawLargeIcon(matrixStack, (int) ((1f - progress) * -ICON_ANIM_OFFSET));
                        ScissorStack.pop();
                        RenderSystem.popMatrix();
                    }
                })
                .build();
    }

    /**
     * fadeOut animation package: underlying screen -> swipe away -> colour layer cut away with the icon sliding out.
     */
    private AnimationPackage buildOutAnimation() {
        return new AnimationPackage.Builder()
                // Draw the underlying screen.
                .add(new QueUIAnimation(500L) {
                    @Override
                    public void render(class_4587 matrixStack, int mouseX, int mouseY) {
                        renderUnderlyingScreen(matrixStack, mouseX, mouseY);
                    }
                })
                // Swipe layer slides off to the right.
                .add(new QueUIAnimation(500L) {
                    @Override
                    public void render(class_4587 matrixStack, int mouseX, int mouseY) {
                        class_310 mc = class_310.method_1551();
                        int w = mc.method_22683().method_4486();
                        int h = mc.method_22683().method_4502();
                        RenderSystem.pushMatrix();
                        RenderSystem.translatef(0, 0, 200);
                        // Uses the same 0.2..1 remap as the colour reveal; a raw progress of 0.6
                        // becomes 0.5.
                        float progress = EasingType.EASE_IN.ease((getProgress() - 0.2f) / 0.8f, 2);
                        // The layer moves right by w * progress, ending fully off-screen.
                        RenderSystem.translatef(w * progress, 0, 0);
                        class_332.method_25294(matrixStack, 0, 0, w, h, LAYER_SWIPE);
                        RenderSystem.popMatrix();
                    }
                })
                // Colour layer cut away from the left, with the icon.
                .add(new QueUIAnimation(400L) {
                    @Override
                    public void render(class_4587 matrixStack, int mouseX, int mouseY) {
                        class_310 mc = class_310.method_1551();
                        int w = mc.method_22683().method_4486();
                        int h = mc.method_22683().method_4502();
                        int color = layerColor();
                        float progress = EasingType.EASE_IN.ease(getProgress(), 2);
                        RenderSystem.pushMatrix();
                        RenderSystem.translatef(0, 0, 200);
                        RenderUtils.disableScissor();
                        // The clip starts at w * progress, so the colour layer is cut away from
                        // the left.
                        ScissorStack.push(matrixStack, (int) (w * progress), 0, w, h);
                        class_332.method_25294(matrixStack, 0, 0, w, h, color);
                        // Icon slides from the centre to the right.
                        drawLargeIcon(matrixStack, (int) (progress * ICON_ANIM_OFFSET));
                        ScissorStack.pop();
                        RenderSystem.popMatrix();
                    }
                })
                .build();
    }

    /** Render the current screen beneath the overlay (draw only, no input logic). */
    private static void renderUnderlyingScreen(class_4587 matrixStack, int mouseX, int mouseY) {
        class_310 mc = class_310.method_1551();
        class_437 screen = mc.field_1755;
        // With no current screen, nothing is drawn beneath the layers.
        if (screen != null) {
            screen.method_25394(matrixStack, mouseX, mouseY, mc.method_1488());
        }
    }

    /** Colour layer colour, determined by the configured transition type. */
    private static int layerColor() {
        // Read on each call, so switching between MONOCHROME and other types changes the colour
        // mid-animation.
        return SimulatorOptions.get().getTransitionType() == SimulatorOptions.TransitionType.MONOCHROME
                ? LAYER_COLOR_MONO : LAYER_COLOR_DEFAULT;
    }

    /**
     * Draw the large icon centred on screen, shifted horizontally by {@code xOffset}.
     */
    private static void drawLargeIcon(class_4587 ms, int xOffset) {
            class_310 mc = class_310.method_1551();
            if (mc == null) {
                return;
            }
    
            // State is set on every call so the icon draws opaque and blended regardless of what
            // was drawn before it.
            RenderSystem.enableTexture();
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.color4f(1, 1, 1, 1);
    
            int iconW = 138;
            int iconH = 120;
            int w = mc.method_22683().method_4486();
            int h = mc.method_22683().method_4502();
            int x = (w - iconW) / 2;
            // Integer centring: on a 480x270 screen the 138x120 icon lands at x = 171, y = 75.
            int y = (h - iconH) / 2;
    
            IconRenderHelper.draw(ms, x + xOffset, y, iconW, iconH);
        }
    }
