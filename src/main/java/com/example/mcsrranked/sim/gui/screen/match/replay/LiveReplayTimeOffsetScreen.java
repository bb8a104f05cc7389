/*
 * Gives a live replay a bottom control bar with a pause toggle, a seek slider and buttons for
 * settings, the game menu and leaving the replay. The slider keeps a fraction from 0 to 1 of the
 * processor's maximum tracker tick. It seeks through ReplayProcessor.moveToTick when trackers are
 * active and a server is present, and otherwise sets the current tick directly. On each tick of
 * the screen the slider resyncs from the processor unless the user is dragging it. Drags pause
 * playback and put back the earlier pause state on release. Clicks outside the bar, Escape, Space
 * and the arrow keys act on the whole screen.
 */
package com.example.mcsrranked.sim.gui.screen.match.replay;

import com.example.mcsrranked.sim.gui.RankedScreen;
import com.example.mcsrranked.sim.gui.RankedScreenTexts;
import com.example.mcsrranked.sim.gui.util.IconRenderHelper;
import com.example.mcsrranked.sim.gui.util.RenderUtils;
import com.example.mcsrranked.sim.gui.util.SplitIconRenderer;
import com.example.mcsrranked.sim.model.MatchSplit;
import com.example.mcsrranked.sim.model.MatchSplitTime;
import com.example.mcsrranked.sim.replay.ReplayProcessor;
import com.example.mcsrranked.sim.replay.file.ReplayManager;
import com.example.mcsrranked.sim.replay.tracking.OpponentPlayerTracker;
import com.example.mcsrranked.sim.replay.tracking.util.WorldTypes;
import com.example.mcsrranked.sim.world.WorldCreator;
import com.mcsrranked.queui.gui.overlay.TooltipOverlay;
import com.mojang.blaze3d.systems.RenderSystem;
import com.redlimerl.speedrunigt.timer.InGameTimerUtils;

import java.util.Map;
import java.util.TreeMap;

import net.minecraft.class_1132;
import net.minecraft.class_1144;
import net.minecraft.class_2585;
import net.minecraft.class_2588;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_339;
import net.minecraft.class_3532;
import net.minecraft.class_4185;
import net.minecraft.class_433;
import net.minecraft.class_4587;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

public class LiveReplayTimeOffsetScreen extends RankedScreen {
    private static final class_2960 REPLAY_GUI_IDENTIFIER = new class_2960("mcsrranked", "textures/gui/replay_button.png");
    private final ReplayProcessor processor;

    private TimeSliderWidget timeSliderWidget;

    /**
     * Polls GLFW mouse buttons 0 to 7 and reports true only if none is pressed (state 1). It also
     * returns true when there is no client. The slider's tick uses it to end a drag whose release
     * happened outside the widget.
     */
    private static boolean noMouseButtonDown() {
        class_310 client = class_310.method_1551();
        if (client == null) {
            return true;
        } else {
            long handle = client.method_22683().method_4490();

            for (int i = 0; i <= 7; ++i) {
                if (GLFW.glfwGetMouseButton(handle, i) == 1) {
                    return false;
                }
            }

            return true;
        }
    }

    public LiveReplayTimeOffsetScreen(ReplayProcessor processor) {
        super(null, new class_2585(""));
        this.processor = processor;
    }

    @Override
    protected void method_25426() {
        // Layout is measured from the screen edges with a 40 px margin. The slider starts at x 64
        // and is width - 104 wide, so it ends at width - 40, level with the right edge of the
        // game-menu button. Both buttons in the bottom row stand 4 px apart.
        method_25411(new PauseResumeButton(40, this.field_22790 - 50, 20, 20));
        this.timeSliderWidget = (TimeSliderWidget) method_25411(new TimeSliderWidget(64, this.field_22790 - 52, this.field_22789 - 104));
        this.method_25411(new class_4185(40, this.field_22790 - 26, 150, 20, new class_2588("projectelo.title.live_replay_settings"), button -> openScreen(new LiveReplayTargetScreen(this, processor))));
        this.method_25411(new class_4185(this.field_22789 - 120, this.field_22790 - 26, 80, 20, RankedScreenTexts.GAME_MENU.text(), button -> openScreen(new class_433(true))));
        this.method_25411(new class_4185(this.field_22789 - 204, this.field_22790 - 26, 80, 20, new class_2588("projectelo.button.exit_replay"), button -> {
            // The world is stopped before the saved last replay screen is opened, so the replay
            // world does not keep running behind that screen.
            WorldCreator.getInstance().stopWorld();
            openScreen(ReplayManager.LAST_REPLAY_SCREEN);
        }));
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public boolean method_25422() {
        return true;
    }

    /**
     * Only the vertical position counts: any point from 58 px above the bottom edge downward is
     * part of the bar, and this covers the slider, which starts 52 px up.
     */
    private boolean isBottomBarHit(double mouseX, double mouseY) {
        return mouseY >= this.field_22790 - 58;
    }

    @Override
    public void method_25420(class_4587 matrices) {
    }

    @Override
    public void method_25433(class_4587 matrices, int vOffset) {
        // Do nothing
    }

    @Override
    public boolean shouldRenderMatchHud() {
        return false;
    }

    @Override
    public void method_25394(class_4587 matrices, int mouseX, int mouseY, float delta) {
        this.renderButtonsOnly(matrices, mouseX, mouseY, delta);

        // While the pointer is over the slider, a tooltip shows the replay time at the pointer's
        // position. The tick is scaled by 50, treating each tick as 50 milliseconds, before it is
        // formatted.
        if (this.timeSliderWidget != null && this.timeSliderWidget.method_25405(mouseX, mouseY)) {
            String time = InGameTimerUtils.timeToStringFormat(this.timeSliderWidget.getFocusedTick(mouseX) * 50L);
            addOverlay(new TooltipOverlay.Builder().setText(new class_2585(time)).build(this));
        }
    }

    @Override
    public void method_25393() {
        super.method_25393();
        // The slider is built during initialisation, and its tick keeps it in step with playback
        // or finishes a drag that was released outside it.
        this.timeSliderWidget.tick();
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Returning true consumes the key, so the superclass handler never sees Escape, Space or a
        // handled arrow key.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            if (this.field_22787 != null) {
                this.field_22787.method_1507(null);
            }
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_SPACE) {
            processor.setPaused(!processor.isPaused());
            return true;
        }
        boolean isRewind = keyCode == GLFW.GLFW_KEY_LEFT;
        if ((isRewind || keyCode == GLFW.GLFW_KEY_RIGHT) && !processor.getActiveTrackers().isEmpty()) {
            class_1132 server = class_310.method_1551().method_1576();
            // Arrow keys jump 100 ticks (5 seconds) and are clamped to the replay range. For
            // example, at tick 50 Left asks for -50 and gets 0, and at 950 with a maximum of 1000
            // Right asks for 1050 and gets 1000. The slider is refreshed in the callback once the
            // move finishes.
            int targetTick = class_3532.method_15340(processor.getCurrentTicks() + (isRewind ? -100 : 100), 0, processor.getMaxTrackerTick());
            if (server != null) {
                this.processor.moveToTick(server, targetTick, () -> this.timeSliderWidget.updateValue());
            }
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // A click above the bottom bar is consumed and passes null to the client's method_1507
        // instead of reaching any widget.
        if (!isBottomBarHit(mouseX, mouseY)) {
            if (this.field_22787 != null) {
                this.field_22787.method_1507(null);
            }
            return true;
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    /**
     * The press action given to the superclass is empty, and the toggling happens in the
     * method_25306 override.
     */
    class PauseResumeButton extends class_4185 {

        public PauseResumeButton(int x, int y, int width, int height) {
            super(x, y, width, height, class_2585.field_24366, button -> {
            });
        }

        @Override
        public void method_25306() {
            processor.setPaused(!processor.isPaused());
        }

        @Override
        public void method_25359(class_4587 matrices, int mouseX, int mouseY, float delta) {
            class_310 minecraftClient = class_310.method_1551();
            minecraftClient.method_1531().method_22813(REPLAY_GUI_IDENTIFIER);

            RenderSystem.enableDepthTest();

            // Reads a 20x20 cell from the 64x64 replay texture: u moves to 20 while paused, and v
            // moves to 20 when method_25367 returns true.
            method_25290(matrices, this.field_22760, this.field_22761, processor.isPaused() ? 20f : 0f, method_25367() ? 20f : 0f, this.field_22758, this.field_22759, 64, 64);
        }
    }

    /**
     * value is the handle position as a fraction from 0 to 1 of processor.getMaxTrackerTick().
     * Marker positions use a track inset 4 px on each side, width - 8 wide.
     */
    class TimeSliderWidget extends class_339 {

        private double value = 0.0D;
        /**
         * Counts down drag events, so a seek is issued only on every fourth one.
         */
        private int dragCooldown = 4;
        private boolean dragging;
        /**
         * Holds the pause state from when a press on the slider began, so the release can put it
         * back.
         */
        private boolean wasPaused;

        public TimeSliderWidget(int x, int y, int width) {
            super(x, y, width, 24, class_2585.field_24366);
        }

        @Override
        protected int method_25356(boolean isHovered) {
            return 0;
        }

        @Override
        public void method_25359(class_4587 matrices, int mouseX, int mouseY, float delta) {
            class_310 minecraftClient = class_310.method_1551();
            minecraftClient.method_1531().method_22813(REPLAY_GUI_IDENTIFIER);
            RenderSystem.color4f(1.0F, 1.0F, 1.0F, 1.0F);
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.enableDepthTest();

            // The bar is a 7 px left cap, a 7 px right cap taken from u 49, and a middle tiled
            // from u 7 in 42 px pieces with the last piece trimmed. A 100 px widget gets middle
            // pieces of 42, 42 and 2.
            method_25290(matrices, this.field_22760, this.field_22761, 0.0F, 40.0F, 7, this.field_22759, 64, 64);
            method_25290(matrices, this.field_22760 + this.field_22758 - 7, this.field_22761, 49.0F, 40.0F, 7, this.field_22759, 64, 64);

            for (int i = 0; i < this.field_22758 - 14; i += 42) {
                int pieceWidth = Math.min(this.field_22758 - 14 - i, 42);
                method_25290(matrices, this.field_22760 + 7 + i, this.field_22761, 7.0F, 40.0F, pieceWidth, this.field_22759, 64, 64);
            }

            RenderSystem.pushMatrix();
            RenderUtils.enableScissor(this.field_22760, this.field_22761, this.field_22758, this.field_22759);
            // The 11 px handle is placed at x + value * (width - 9) - 1. The scissor clips the
            // pixel that sticks out past either end at value 0 or 1.
            method_25290(matrices, this.field_22760 + (int) (this.value * (this.field_22758 - 9)) - 1, this.field_22761, 40.0F, 0.0F, 11, 7, 64, 64);
            RenderUtils.disableScissor();
            RenderSystem.popMatrix();

            if (processor.getFocusedTracker().isPresent()) {
                Map<Integer, WorldTypes> dimensionCache = ((OpponentPlayerTracker) processor.getFocusedTracker().get()).playerDimensionCache;
                Map.Entry<Integer, WorldTypes> lastEntry = null;
                // Consecutive cache entries form pairs, so each dimension band runs from its own
                // tick to the next entry's tick. The last entry is drawn separately with no next
                // entry, so it reaches the end of the bar.
                for (Map.Entry<Integer, WorldTypes> entry : dimensionCache.entrySet()) {
                    if (lastEntry == null) {
                        lastEntry = entry;
                        continue;
                    }
                    renderDimensionMarker(matrices, lastEntry, entry);
                    lastEntry = entry;
                }
                if (lastEntry != null) {
                    renderDimensionMarker(matrices, lastEntry, null);
                }

                Map<Integer, Boolean> deaths = ((OpponentPlayerTracker) processor.getFocusedTracker().get()).deathTickMap;
                minecraftClient.method_1531().method_22813(IconRenderHelper.DEFAULT_GUI_TEXTURE);
                for (Map.Entry<Integer, Boolean> entry : deaths.entrySet()) {
                    // Only entries whose value is true get a death icon. The 8x8 icon at u 64 of
                    // the 128x128 texture is centred on the tick's position, 15 px above the
                    // widget's bottom edge.
                    if (!entry.getValue()) {
                        continue;
                    }
                    int offset = (int) (getValueFromTick(entry.getKey()) * (this.field_22758 - 8));
                    method_25293(matrices, this.field_22760 + 4 + offset - 4, this.field_22761 + this.field_22759 - 15, 8, 8, 64.0F, 0.0F, 8, 8, 128, 128);
                }

                renderSplitMarkers(matrices, (OpponentPlayerTracker) processor.getFocusedTracker().get());
            }
        }
        private void renderSplitMarkers(class_4587 matrices, OpponentPlayerTracker focusedTracker) {
            // Returns early when the maximum tick is not positive, because getValueFromTick
            // divides by it.
            if (focusedTracker == null || processor.getMaxTrackerTick() <= 0) {
                return;
            }
            TreeMap<Integer, MatchSplitTime> splits = focusedTracker.splitTimeTreeMap;
            for (Map.Entry<Integer, MatchSplitTime> entry : splits.entrySet()) {
                MatchSplit split = entry.getValue().getSplit();
                // A split is skipped when it is null or when shouldDisplay says no. The rest are
                // drawn 26 px above the bottom edge, above the death and dimension rows.
                if (split == null || !split.shouldDisplay()) continue;
                int offset = (int) (getValueFromTick(entry.getKey()) * (this.field_22758 - 8));
                int iconX = this.field_22760 + 4 + offset - 4;
                int iconY = this.field_22761 + this.field_22759 - 26;

                // Use SplitIconRenderer to render the split marker
                SplitIconRenderer.render(matrices, iconX, iconY, 8, 8, split.getType());
            }
        }

        private void renderDimensionMarker(class_4587 matrices, Map.Entry<Integer, WorldTypes> targetEntry, @Nullable Map.Entry<Integer, WorldTypes> nextEntry) {
            int startOffset = (int) (getValueFromTick(targetEntry.getKey()) * (this.field_22758 - 8));
            // A null next entry stands for value 1, the end of the track. The +1 here and the -1
            // in the fill cancel out, so the band's right edge lands exactly on the next entry's
            // offset. The band covers the rows from 11 to 4 px above the bottom edge.
            int endOffset = (int) ((nextEntry == null ? 1 : getValueFromTick(nextEntry.getKey())) * (this.field_22758 - 8)) + 1;

            method_25294(matrices, this.field_22760 + 4 + startOffset, this.field_22761 + this.field_22759 - 11, this.field_22760 + 4 + endOffset - 1, this.field_22761 + this.field_22759 - 4, targetEntry.getValue().getColor());
        }

        @Override
        public void method_25348(double mouseX, double mouseY) {
            this.setValueFromMouse(mouseX);
            this.applyValue();
        }

        /**
         * Clamps the pointer's fraction before scaling. For a widget at x 64, 108 wide, with a
         * maximum of 2000 ticks, mouseX 118 gives (118 - 68) / 100 = 0.5, which is tick 1000.
         */
        public int getFocusedTick(double mouseX) {
            double targetValue = class_3532.method_15350(getValueFromMouse(mouseX), 0.0D, 1.0D);
            return (int) (processor.getMaxTrackerTick() * targetValue);
        }

        @Override
        public boolean method_25404(int keyCode, int scanCode, int modifiers) {
            boolean isLeft = keyCode == GLFW.GLFW_KEY_LEFT;
            if (isLeft || keyCode == GLFW.GLFW_KEY_RIGHT) {
                float step = isLeft ? -1.0F : 1.0F;
                // Each arrow press moves the handle by one track pixel (1 / (width - 8)) and
                // seeks. It returns false even after handling the key.
                this.setValue(this.value + step / (this.field_22758 - 8));
                this.applyValue();
            }

            return false;
        }

        private double getValueFromMouse(double mouseX) {
            return (mouseX - (this.field_22760 + 4)) / (this.field_22758 - 8);
        }

        private double getValueFromTick(int tick) {
            // Multiplying by 1.0 makes this a floating-point division, so the fraction is not
            // truncated to 0.
            return tick / (processor.getMaxTrackerTick() * 1.0);
        }

        private void setValueFromMouse(double mouseX) {
            this.setValue(this.getValueFromMouse(mouseX));
        }

        private void setValue(double newValue) {
            // While the processor is loading, new positions are ignored. This keeps the handle
            // from moving while an earlier seek is still in progress.
            if (processor.isLoading()) return;
            this.value = class_3532.method_15350(newValue, 0.0D, 1.0D);
        }

        private void tick() {
            // When the slider is not being dragged, it follows the processor's current tick, so
            // playback and key seeks move the handle.
            if (!this.dragging) {
                this.updateValue();
            } else if (LiveReplayTimeOffsetScreen.this.field_22787 != null && noMouseButtonDown()) {
                // The mouse was released outside of the widget, so finish the drag here
                this.method_25357(LiveReplayTimeOffsetScreen.this.field_22787.field_1729.method_1603(), LiveReplayTimeOffsetScreen.this.field_22787.field_1729.method_1604());
            }
        }

        private void updateValue() {
            this.value = getValueFromTick(processor.getCurrentTicks());
        }

        @Override
        public void method_25354(class_1144 soundManager) {
        }

        @Override
        protected boolean method_25361(double mouseX, double mouseY) {
            if (super.method_25361(mouseX, mouseY)) {
                // The pause state is captured only when the superclass check accepts the press,
                // before the drag forces a pause.
                this.wasPaused = processor.isPaused();
                return true;
            } else {
                return false;
            }
        }

        @Override
        protected void method_25349(double mouseX, double mouseY, double deltaX, double deltaY) {
            this.dragging = true;
            processor.setPaused(true);
            this.setValueFromMouse(mouseX);
            // The handle follows every drag event, but seeking is throttled: starting from 4, the
            // first three events only move the handle and the fourth seeks and resets the counter.
            if (--this.dragCooldown <= 0) {
                this.applyValue();
                this.dragCooldown = 4;
            }

            super.method_25349(mouseX, mouseY, deltaX, deltaY);
        }

        @Override
        public void method_25357(double mouseX, double mouseY) {
            // If the processor is still loading, the release is ignored and dragging stays true. A
            // later tick then calls this again once noMouseButtonDown confirms that the buttons
            // are up.
            if (processor.isLoading()) return;
            this.dragging = false;
            this.applyValue();
            processor.setPaused(this.wasPaused);
            // The parent's method_25354 is called directly with the client's sound manager,
            // because this class overrides that method to do nothing. As a result it runs only
            // here, on release.
            super.method_25354(class_310.method_1551().method_1483());
        }

        private void applyValue() {
            if (processor.isLoading()) return;
            // The target tick is truncated. For example, with a maximum of 1234 and a value of 0.5
            // the target is 617.
            int targetTick = (int) (processor.getMaxTrackerTick() * this.value);
            if (!processor.getActiveTrackers().isEmpty()) {
                class_1132 server = class_310.method_1551().method_1576();
                if (server != null) {
                    LiveReplayTimeOffsetScreen.this.processor.moveToTick(server, targetTick);
                }
            } else {
                processor.setCurrentTicks(targetTick);
            }
        }
    }
}
