/*
 * Shows a live-replay settings screen that lists each player with their current split, plus a
 * cinematic camera toggle, two option sliders and a Done button. Each constructor builds a list of
 * player and split pairs, from the replay processor's trackers or from an online match's play
 * logs, and sorts it by split. When the screen is set up, that list goes to PlayersWidget, which
 * drops hidden splits and builds one Entry row per player. Each row draws the player's head,
 * nickname and split, and a button that makes the replay processor focus on that player. The
 * button's look is refreshed every frame from the tracker's active flag.
 */
package com.example.mcsrranked.sim.gui.screen.match.replay;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.config.SimulatorOptions;
import com.example.mcsrranked.sim.gui.RankedScreen;
import com.example.mcsrranked.sim.gui.RankedScreenTexts;
import com.example.mcsrranked.sim.gui.screen.RankedOptionsScreen;
import com.example.mcsrranked.sim.gui.util.RenderUtils;
import com.example.mcsrranked.sim.gui.widget.options.OptionSliderWidget;
import com.example.mcsrranked.sim.model.BasePlayer;
import com.example.mcsrranked.sim.model.MatchSplit;
import com.example.mcsrranked.sim.model.MatchSplitTime;
import com.example.mcsrranked.sim.model.OnlineMatch;
import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.example.mcsrranked.sim.model.PlayLog;
import com.example.mcsrranked.sim.replay.ReplayProcessor;
import com.example.mcsrranked.sim.replay.tracking.OpponentPlayerTracker;
import com.example.mcsrranked.sim.replay.tracking.cinematic.CinematicCamera;
import com.google.common.collect.Lists;
import com.mojang.datafixers.util.Pair;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.class_1132;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2585;
import net.minecraft.class_2588;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_364;
import net.minecraft.class_4184;
import net.minecraft.class_4185;
import net.minecraft.class_4265;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_5250;

import org.jetbrains.annotations.Nullable;

public class LiveReplayTargetScreen extends RankedScreen {

    /**
     * Created during screen setup (method_25426), so it is null until then; rendering depends on
     * setup having run first.
     */
    private PlayersWidget playersWidget;
    /**
     * Taken once at construction and never rebuilt, so split progress made later does not show
     * until a new screen is opened.
     */
    private final Collection<Pair<BasePlayer, MatchSplitTime>> packages;

    public LiveReplayTargetScreen(class_437 parent, ReplayProcessor replayProcessor) {
        super(parent, new class_2588("projectelo.title.live_replay_settings"));

        List<Pair<BasePlayer, MatchSplitTime>> packageList = Lists.newArrayList();
        for (BasePlayer player : replayProcessor.getPlayers()) {
            // Players without a tracker are skipped, which keeps the get() below from failing;
            // they do not appear in the list at all.
            if (!replayProcessor.getTracker(player.getUUID()).isPresent())
                continue;

            OpponentPlayerTracker tracker = replayProcessor.getTracker(player.getUUID()).get();
            // Splits are read at the processor's current tick, so the list matches the replay
            // position when the screen was opened.
            MatchSplitTime splitData = tracker.getMatchSplitData(replayProcessor.getCurrentTicks());
            packageList.add(new Pair<>(player, splitData));
        }

        // The order comes from MatchSplitTime's own comparison; the same sort is applied in both
        // constructors.
        packageList.sort(Comparator.comparing(Pair::getSecond));
        this.packages = packageList;
    }

    public LiveReplayTargetScreen(class_437 parent, OnlineMatch onlineMatch) {
        super(parent, new class_2588("projectelo.title.live_replay_settings"));

        List<Pair<BasePlayer, MatchSplitTime>> packageList = Lists.newArrayList();
        // Spectators are left out, and each player is converted to BasePlayer so both constructors
        // feed the widget the same pair type.
        for (OnlinePlayer onlinePlayer : onlineMatch.getPlayersExcludeSpectator()) {
            PlayLog playLog = onlineMatch.getPlayLog(onlinePlayer);
            MatchSplitTime split = playLog.getLastSplitData();

            packageList.add(new Pair<>(BasePlayer.fromOnlinePlayer(onlinePlayer), split));
        }

        packageList.sort(Comparator.comparing(Pair::getSecond));
        this.packages = packageList;
    }

    @Override
    protected void method_25426() {
        // The list spans the full screen height with 22-pixel rows, and it is recreated on every
        // setup, so a resize rebuilds all entries.
        this.playersWidget = new PlayersWidget(this.field_22787, this.field_22789, this.field_22790, 0, this.field_22790, 22);
        this.playersWidget.updateSplits(this.packages);

        class_4184 c = class_310.method_1551().field_1773.method_19418();
        // The cinematic toggle is added only when the active camera is a CinematicCamera;
        // otherwise the button is simply absent.
        if (c instanceof CinematicCamera) {
            CinematicCamera cinematicCamera = (CinematicCamera) c;
            // A supplier rebuilds the label on each call, so the label can be regenerated after
            // the state changes.
            Supplier<class_5250> cameraText = () -> new class_2588("projectelo.text.cinematic_camera").method_27693(": ").method_10852(cinematicCamera.ranked$isCinematicActivated() ? RankedScreenTexts.ON.text() : RankedScreenTexts.OFF.text());

            this.method_25411(new class_4185(this.field_22789 - 170, this.field_22790 - 30, 150, 20, cameraText.get(), button -> {
                // The state is flipped before the label is rebuilt, because the label reads that
                // state.
                cinematicCamera.ranked$setCinematicActive(!cinematicCamera.ranked$isCinematicActivated());
                button.method_25355(cameraText.get());
            }));
        }

        SimulatorOptions opt = SimulatorOptions.get();
        // The sliders and the camera button share the x position width-170 and a width of 150, and
        // are stacked 24 pixels apart (20 high plus a 4-pixel gap) at height-30, height-54 and
        // height-78.
        OptionSliderWidget ghostOpacity = this.method_25411(new OptionSliderWidget(
                () -> new class_2588("projectelo.text.ghost_opacity").method_27693(": ").method_27693(String.format("%s%%", class_3532.method_15375(opt.getGhostOpacity()))),
                value -> opt.setGhostOpacity(value.floatValue()),
                opt.getGhostOpacity(), 0.0D, 100.0D));
        ghostOpacity.setDimension(this.field_22789 - 170, this.field_22790 - 54, 150);

        // The slider range is 0 to 64, and intValue truncates, so a slider value of 12.9 stores a
        // glow distance of 12.
        OptionSliderWidget replayGlow = this.method_25411(new OptionSliderWidget(
                () -> new class_2588("projectelo.text.replay_glow_distance").method_27693(": ").method_27693(RankedOptionsScreen.getOffValueString(opt.getReplayGlowDistance(), "+ Blocks")),
                value -> opt.setReplayGlowDistance(value.intValue()),
                opt.getReplayGlowDistance(), 0.0D, 64.0D));
        replayGlow.setDimension(this.field_22789 - 170, this.field_22790 - 78, 150);

        // The button is centred: an x of width/2 - 100 with a width of 200 puts its middle at
        // width/2.
        this.method_25411(new class_4185(this.field_22789 / 2 - 100, this.field_22790 - 30, 200, 20, RankedScreenTexts.DONE.text(), button -> this.method_25419()));

        // Registering the list as a child lets it receive input; it is drawn by hand in the render
        // method below.
        this.method_25429(this.playersWidget);
    }

    @Override
    public boolean method_25422() {
        return true;
    }

    @Override
    public void method_25394(class_4587 matrices, int mouseX, int mouseY, float delta) {
        // The list is drawn before super, so the buttons and sliders render on top of it.
        this.playersWidget.method_25394(matrices, mouseX, mouseY, delta);
        super.method_25394(matrices, mouseX, mouseY, delta);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public boolean shouldRenderMatchHud() {
        return false;
    }

    /**
     * The list is anchored to the left edge, and its width shrinks to fit its content rather than
     * the screen.
     */
    public static class PlayersWidget extends class_4265<PlayersWidget.Entry> {

        public PlayersWidget(class_310 client, int width, int height, int top, int bottom, int itemHeight) {
            super(client, width, height, top, bottom, itemHeight);
        }

        @Override
        public int method_25342() {
            return 10;
        }

        @Override
        protected int method_25329() {
            // The scrollbar sits 10 pixels to the right of the row area: left 10 plus the row
            // width plus 10.
            return this.method_25342() + this.method_25322() + 10;
        }

        @Override
        public boolean method_25401(double mouseX, double mouseY, double amount) {
            // Scrolling is multiplied by 2.5, so one wheel notch of 1.0 moves the list as far as
            // 2.5 would.
            return super.method_25401(mouseX, mouseY, amount * 2.5D);
        }

        @Override
        public int method_25322() {
            // The row width is recomputed on each call from the widest nickname and the widest
            // split text, plus 46 fixed pixels. For example, widths of 40 and 30 give 136, and an
            // empty list gives 46.
            int maxNicknameWidth = 0;
            int maxTimelineWidth = 0;
            for (Entry child : method_25396()) {
                maxNicknameWidth = Math.max(maxNicknameWidth, this.field_22740.field_1772.method_1727(child.player.getNickname()));
                maxTimelineWidth = Math.max(maxTimelineWidth, this.field_22740.field_1772.method_27525(child.currentSplit.getText()));
            }
            return 20 + 20 + 6 + maxNicknameWidth + maxTimelineWidth;
        }

        public void updateSplits(Collection<Pair<BasePlayer, MatchSplitTime>> playerSplits) {
            // Clearing first means repeated calls replace the rows instead of adding duplicates.
            this.method_25339();

            for (Pair<BasePlayer, MatchSplitTime> playerSplit : playerSplits) {
                // Splits whose shouldDisplay is false are dropped here, so such players are sorted
                // but never shown.
                if (!playerSplit.getSecond().getSplit().shouldDisplay())
                    continue;

                this.method_25321(new Entry(playerSplit.getFirst(), playerSplit.getSecond().getSplit()));
            }
        }

        @Override
        public void method_25394(class_4587 matrices, int mouseX, int mouseY, float delta) {
            int rowLeft = this.method_25342();
            // Subtracting the scroll amount moves the rows up as the list is scrolled; the 4 adds
            // top padding.
            int rowTop = this.field_19085 + 4 - (int) this.method_25341();

            // A translucent black background runs from the list's left edge to the scrollbar x,
            // from top to bottom.
            class_332.method_25294(matrices, this.field_19088, this.field_19085, this.method_25329(), this.field_19086, 0x66000000);
            // The scrollbar x is stored into field_22742 every frame, which keeps it in step with
            // the content-sized width.
            this.field_22742 = this.method_25329();

            this.method_25311(matrices, rowLeft, rowTop, mouseX, mouseY, delta);
        }

        @Nullable
        @Override
        public class_364 method_25399() {
            return super.method_25336();
        }

        public class Entry extends class_4265.class_4266<Entry> {

            private final BasePlayer player;
            private final MatchSplit currentSplit;
            /**
             * method_25396 returns this list, and the constructor adds its button through that
             * call, so the list must be initialised by the field initializer.
             */
            private final List<class_4185> buttonWidgets = Lists.newArrayList();

            private final class_4185 toggleButton;

            public Entry(BasePlayer player, MatchSplit currentSplit) {
                this.player = player;
                this.currentSplit = currentSplit;

                // A click focuses the replay on this player only when an integrated server and a
                // replay processor both exist; otherwise it does nothing.
                this.toggleButton = new class_4185(0, 0, 20, 20, class_2585.field_24366, button -> {
                    class_1132 server = null;
                    if (field_22740 != null) {
                        server = field_22740.method_1576();
                    }
                    if (server != null && MCSRRankedSimulatorClient.getReplayProcessor().isPresent()) {
                        MCSRRankedSimulatorClient.getReplayProcessor().get().setFocusedTracker(this.player.getUUID(), server);
                    }
                });
                this.method_25396().add(this.toggleButton);
            }

            public void updateToggleButton() {
                // The result is true only if the processor exists, has a tracker for this player,
                // and that tracker is active; any missing step gives false.
                boolean isToggle = MCSRRankedSimulatorClient.getReplayProcessor().flatMap(processor -> processor.getTracker(this.player.getUUID()).map(OpponentPlayerTracker::isActive)).orElse(false);

                class_5250 text = new class_2585("☀");
                if (!isToggle) {
                    // Inactive players get the same symbol restyled with two formatting codes.
                    text = text.method_27695(class_124.field_1061, class_124.field_1055);
                }
                this.toggleButton.method_25355(text);
            }

            @Override
            public void method_25343(class_4587 matrices, int index, int y, int x, int entryWidth, int entryHeight, int mouseX, int mouseY, boolean hovered, float tickDelta) {
                if (this.player == null)
                    return;

                class_327 textRenderer = class_310.method_1551().field_1772;

                // This centres a 9-pixel line in the row; with a 22-pixel row, headY is y + 6.
                int headY = y + (entryHeight - 9) / 2;
                RenderUtils.renderPlayerHead(this.player.getUUID(), matrices, x, headY, 8, 8);

                // The 11-pixel offset is the 8-pixel head plus a 3-pixel gap.
                textRenderer.method_27517(matrices, new class_2585(this.player.getNickname()), (float) (x + 11), (float) headY, 16777215);

                class_2561 splitText = this.currentSplit.getText().method_11020().method_27692(class_124.field_1075);
                // The split text is right-aligned 26 pixels from the row's right edge, which
                // leaves the 20-pixel button and a 6-pixel gap. This matches the 20 + 6 included
                // in the width calculation.
                textRenderer.method_27517(matrices, splitText, (float)(x + entryWidth - textRenderer.method_27525(splitText) - 26), (float)headY, 16777215);

                // The button is moved each frame to the row's right edge and centred vertically,
                // and its label is refreshed so it follows the tracker's state.
                this.toggleButton.field_22760 = x + entryWidth - 20;
                this.toggleButton.field_22761 = y + (entryHeight - this.toggleButton.method_25364()) / 2;
                this.updateToggleButton();
                this.toggleButton.method_25394(matrices, mouseX, mouseY, tickDelta);
            }

            @Override
            public List<class_4185> method_25396() {
                return buttonWidgets;
            }
        }
    }
}
