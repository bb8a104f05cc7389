/*
 * Draws a small overlay that shows the queued match type and waiting time, or a ready message with
 * the found opponent, and gates the cancel-queue key. A single lazily made instance keeps two
 * pieces of state. One is a cancel-once flag that cancelQueue sets and the update and reset calls
 * clear. The other is the last room-exit time, which for four seconds swaps the duration text for
 * a background-cancel hint. Queue presence comes from either the client's current queue or the
 * local simulator, and render can rebuild the former from the latter.
 */
package com.example.mcsrranked.sim.gui;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.config.RankedKeyBindings;
import com.example.mcsrranked.sim.gui.screen.MatchBattleScreen;
import com.example.mcsrranked.sim.gui.screen.MatchRoomScreen;
import com.example.mcsrranked.sim.gui.screen.match.MatchPauseScreen;
import com.example.mcsrranked.sim.gui.screen.match.MatchRankUpScreen;
import com.example.mcsrranked.sim.gui.screen.match.MatchWaitingScreen;
import com.example.mcsrranked.sim.gui.util.BasePlayerRender;
import com.example.mcsrranked.sim.gui.util.RenderUtils;
import com.example.mcsrranked.sim.gui.util.TimeFormatUtils;
import com.example.mcsrranked.sim.local.LocalRankedSimulator;
import com.example.mcsrranked.sim.model.MatchStatus;
import com.example.mcsrranked.sim.model.MatchType;
import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.example.mcsrranked.sim.model.OnlineQueue;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2585;
import net.minecraft.class_2588;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_5250;

/**
 * Minimal queue overlay. Hidden while the user is in match screens or a ranked match is playing.
 */
public final class QueueInfoHud extends class_332 {
    /**
     * Created by the first getInstance call and reused afterwards.
     */
    private static QueueInfoHud instance;

    private final class_310 client;
    /**
     * Set by cancelQueue so that repeat presses start the cancel flow only once; cleared by clear,
     * onUpdate, onQueueCancelled and resetCancelFlag.
     */
    private boolean hasCancelled;
    /**
     * Milliseconds taken from onExitRoom; 0 after clear or onUpdate, which puts it far enough in
     * the past that the four-second window is closed.
     */
    private long lastExitTime;

    private QueueInfoHud(class_310 client) {
        this.client = client;
    }

    public static QueueInfoHud getInstance() {
        if (instance == null) {
            instance = new QueueInfoHud(class_310.method_1551());
        }
        return instance;
    }

    public boolean isBackgroundQueue() {
        // True for 4000 ms after onExitRoom: an exit at t=10000 gives true up to t=14000 and false
        // from t=14001.
        return System.currentTimeMillis() - lastExitTime <= 4000L;
    }

    public void clear() {
        this.hasCancelled = false;
        this.lastExitTime = 0L;
    }

    public void onUpdate() {
        // Also zeroes the exit time, ending the background-cancel hint at once, whereas
        // onQueueCancelled keeps it.
        hasCancelled = false;
        lastExitTime = 0L;
    }

    public void onQueueCancelled() {
        hasCancelled = false;
    }

    public void resetCancelFlag() {
        hasCancelled = false;
    }

    public void onExitRoom() {
        lastExitTime = System.currentTimeMillis();
    }

    /**
     * Renders with a fresh {@link class_4587} matrix stack.
     */
    public void render() {
        render(new class_4587());
    }

    /**
     * Renders the small queue / cancel-hint panel.
     */
    public void render(class_4587 matrices) {
        // Skips drawing when there is no client, no field_1690, or field_1866 is true.
        if (client == null || client.field_1690 == null || client.field_1690.field_1866) {
            return;
        }
        if (!MCSRRankedSimulatorClient.getCurrentQueue().isPresent()
                && !LocalRankedSimulator.getInstance().isQueueActive()) {
            return;
        }
        // Only a non-private match that is playing or generating hides the overlay; a private
        // match never hides it through this check.
        boolean playing = MCSRRankedSimulatorClient.getOnlineMatch()
                .map(match -> match.getType() != MatchType.PRIVATE
                        && (match.getStatus().isPlaying() || match.getStatus() == MatchStatus.START_GEN))
                .orElse(false);
        if (playing) {
            return;
        }
        if (client.field_1755 instanceof MatchBattleScreen
                || client.field_1755 instanceof MatchRankUpScreen
                || client.field_1755 instanceof MatchWaitingScreen
                || client.field_1755 instanceof MatchPauseScreen) {
            return;
        }
        OnlineQueue currentQueue = MCSRRankedSimulatorClient.getCurrentQueue().orElse(null);
        // The client queue can be empty while the local simulator still queues. In that case it is
        // rebuilt from the simulator's queued type unless a non-private match is preparing or
        // playing, and with no match at all it is rebuilt. A null type leaves currentQueue null,
        // which ends rendering below.
        if (currentQueue == null && LocalRankedSimulator.getInstance().isQueueActive()) {
            boolean canRecreateQueue = MCSRRankedSimulatorClient.getOnlineMatch()
                    .map(match -> match.getType() == MatchType.PRIVATE
                            || !(match.isPreparing() || match.getStatus().isPlaying()))
                    .orElse(true);
            if (canRecreateQueue) {
                MatchType type = LocalRankedSimulator.getInstance().getQueuedMatchType();
                if (type != null) {
                    MCSRRankedSimulatorClient.setCurrentQueue(type);
                    currentQueue = MCSRRankedSimulatorClient.getCurrentQueue().orElse(null);
                }
            }
        }
        if (currentQueue == null) {
            return;
        }

        // Before the queue is marked found, the opponent of a preparing non-private match, the
        // first player whose isMe is false, is copied into the queue for the ready row to show.
        if (!currentQueue.hasQueued()) {
            OnlineQueue queue = currentQueue;
            MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
                if (match.getType() == MatchType.PRIVATE) {
                    return;
                }
                if (match.isPreparing() && LocalRankedSimulator.getInstance().isQueueActive()) {
                    match.getPlayers().stream().filter(p -> !p.isMe()).findFirst().ifPresent(queue::setOpponent);
                }
            });
        }

        // Fixed line height: rows are drawn at y=8 and y=19, and the panel spans y=4 to 30.
        int fontHeight = 9;
        class_5250 idleText = new class_2588("projectelo.text.roommessage.idle")
                .method_27692(class_124.field_1080);
        String durationText = formatQueueDuration(currentQueue.getQueueDuration());
        class_5250 matchTypeText;
        // Within four seconds of onExitRoom, the second idle row shows the cancel hint with the
        // bound key name instead of the match type and duration.
        if (System.currentTimeMillis() - lastExitTime > 4000L) {
            matchTypeText = new class_2588(currentQueue.getMatchType().getKey())
                    .method_10852(new class_2585(" (" + durationText + ")"));
        } else {
            matchTypeText = new class_2588(
                    "projectelo.text.queue_in_background_cancel",
                    new class_2585(RankedKeyBindings.getCancelQueueKeyName()));
        }
        class_2561 privatePreStart = MatchRoomScreen.getPrivatePreStartMessage();
        // A pre-start message from MatchRoomScreen takes priority; otherwise the ready text is
        // built with the remaining start time.
        class_2561 foundQueue = privatePreStart != null
                ? privatePreStart
                : new class_2588("projectelo.text.roommessage.ready",
                        MatchRoomScreen.getRemainStartTime())
                        .method_27695(class_124.field_1065, class_124.field_1067);

        boolean queued = currentQueue.hasQueued();
        // Panel width follows the widest text on display plus 12 of padding: the ready line when
        // queued, else the wider of the two idle rows. A 100-wide line gives endX=112.
        int endX = (queued
                ? client.field_1772.method_27525(foundQueue)
                : Math.max(
                        client.field_1772.method_27525(idleText),
                        client.field_1772.method_27525(matchTypeText)))
                + 12;

        RenderSystem.enableBlend();
        method_25294(matrices, 4, 4, endX, 12 + fontHeight * 2, -2013265920);

        if (queued) {
            client.field_1772.method_27517(matrices, foundQueue, 8, 8, 0xFFFFFF);

            OnlinePlayer opponent = currentQueue.getOpponent();
            int nicknameWidth = BasePlayerRender.getNicknameWidth(opponent);
            Integer displayRank = BasePlayerRender.resolveDisplayEloRank(opponent);
            int displayElo = BasePlayerRender.resolveDisplayElo(opponent);
            int eloTextWidth = BasePlayerRender.getEloTextWidth(displayElo, displayRank, opponent);
            // The opponent's Elo text starts at x=20 plus the nickname width. When the nickname
            // and Elo text overflow the panel, a second rectangle extends it to 4 past their end:
            // with nickname 60, Elo 40 and endX 70, 70 < 120, so it fills 70 to 124.
            if (endX < 20 + nicknameWidth + eloTextWidth) {
                method_25294(matrices, endX, 4, 24 + nicknameWidth + eloTextWidth, 12 + fontHeight * 2, -2013265920);
            }

            RenderUtils.renderPlayerHead(opponent, matrices, 8, 10 + fontHeight, 8, 8);
            BasePlayerRender.renderNickname(matrices, 18, 10 + fontHeight, opponent);
            BasePlayerRender.renderEloText(matrices, 20 + nicknameWidth, 10 + fontHeight, displayElo, displayRank);
        } else {
            client.field_1772.method_27517(matrices, idleText, 8, 8, 0xFFFFFF);
            client.field_1772.method_27517(matrices, matchTypeText, 8, 10 + fontHeight, 0xFFFFFF);
        }

        // Blend is enabled above on every path that draws, since all early returns come before
        // that point, so it is always paired with this call.
        RenderSystem.disableBlend();
    }

    /**
     * Whether a queue is active and the cancel binding may apply.
     */
    public boolean shouldAcceptCancelKey() {
        // Cancel is accepted while either queue source is active and the online match, if there is
        // one, is neither preparing nor playing; with no match it is accepted.
        if (!MCSRRankedSimulatorClient.getCurrentQueue().isPresent()
                && !LocalRankedSimulator.getInstance().isQueueActive()) {
            return false;
        }
        return MCSRRankedSimulatorClient.getOnlineMatch()
                .map(match -> !match.isPreparing() && !match.getStatus().isPlaying())
                .orElse(true);
    }

    /**
     * Forwards the key to {@link RankedKeyBindings#onKeyPressed(int)} when
     * {@link #shouldAcceptCancelKey()} allows it.
     */
    public boolean handleKey(int keyCode) {
        if (!shouldAcceptCancelKey()) {
            return false;
        }
        return RankedKeyBindings.onKeyPressed(keyCode);
    }

    /**
     * Starts the queue cancel flow once, unless an opponent was found or the match is starting.
     */
    public void cancelQueue() {
        // Checks run in order: already cancelled, opponent already found, nothing queued, then a
        // match in countdown, generation or play. Only when all of them pass is the flag set
        // before handing off to MatchBattleScreen.cancelQueue, so a second call does nothing until
        // a reset method clears it.
        if (hasCancelled) {
            return;
        }
        if (MCSRRankedSimulatorClient.getCurrentQueue().map(OnlineQueue::hasQueued).orElse(false)) {
            return;
        }
        boolean queued = MCSRRankedSimulatorClient.getCurrentQueue().isPresent()
                || LocalRankedSimulator.getInstance().isQueueActive();
        if (!queued) {
            return;
        }
        boolean matchBusy = MCSRRankedSimulatorClient.getOnlineMatch()
                .map(match -> match.getStatus() == MatchStatus.COUNTDOWN
                        || match.getStatus() == MatchStatus.START_GEN
                        || match.getStatus().isPlaying())
                .orElse(false);
        if (matchBusy) {
            return;
        }
        hasCancelled = true;
        MatchBattleScreen.cancelQueue();
    }

    /**
     * True while either the client queue or the local simulator queue is active, the same sources
     * that make render show the panel.
     */
    public boolean shouldDisablePrivateRoom() {
        return MCSRRankedSimulatorClient.getCurrentQueue().isPresent()
                || LocalRankedSimulator.getInstance().isQueueActive();
    }

    private static String formatQueueDuration(long durationMs) {
        // Drops everything from the first dot on, so a formatted "1:23.456" shows as "1:23"; text
        // without a dot is returned unchanged.
        String text = TimeFormatUtils.timeToStringFormat(durationMs);
        int dot = text.indexOf('.');
        return dot >= 0 ? text.substring(0, dot) : text;
    }
}
