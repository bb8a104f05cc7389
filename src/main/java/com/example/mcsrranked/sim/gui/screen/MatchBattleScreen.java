/*
 * Drives one match room screen through queueing, opponent reveal and result display in a local
 * ranked simulator. Queue actions go out as event strings to LocalRankedSimulator, and each tick
 * reads the client's current queue and online match to decide when to close, show the opponent,
 * add or rebuild buttons, or lock input. Rendering covers a two-second fade to black, a fade back,
 * players sliding in, and then an Elo count-up on result screens. Leaving a finished match waits
 * on a background task until the online match is gone, then finishes on the client thread.
 */
package com.example.mcsrranked.sim.gui.screen;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.client.RankedClientUtils;
import com.example.mcsrranked.sim.config.RankedKeyBindings;
import com.example.mcsrranked.sim.config.SimulatorOptions;
import com.example.mcsrranked.sim.gui.GuiIdentifiers;
import com.example.mcsrranked.sim.gui.QueueInfoHud;
import com.example.mcsrranked.sim.gui.RankedScreen;
import com.example.mcsrranked.sim.gui.RankedScreenNavigation;
import com.example.mcsrranked.sim.gui.RankedScreenTexts;
import com.example.mcsrranked.sim.gui.util.BasePlayerRender;
import com.example.mcsrranked.sim.gui.util.RankedTextRender;
import com.example.mcsrranked.sim.gui.util.RenderUtils;
import com.example.mcsrranked.sim.gui.util.TimeFormatUtils;
import com.example.mcsrranked.sim.gui.widget.MatchChatWidget;
import com.example.mcsrranked.sim.local.LeaderboardRankService;
import com.example.mcsrranked.sim.local.LocalRankedSimulator;
import com.example.mcsrranked.sim.local.MatchFlowHandlers;
import com.example.mcsrranked.sim.local.OuterEndEasterEgg;
import com.example.mcsrranked.sim.model.MatchType;
import com.example.mcsrranked.sim.model.OnlineEloChange;
import com.example.mcsrranked.sim.model.OnlineMatchResult;
import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.example.mcsrranked.sim.model.OnlineQueue;
import com.example.mcsrranked.sim.world.WorldCreator;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.locks.LockSupport;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2585;
import net.minecraft.class_2588;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_5250;
import org.lwjgl.glfw.GLFW;

public class MatchBattleScreen extends RankedScreen {
    /**
     * Shared across every instance: set by cancelQueue and read by each tick, so a cancel started
     * anywhere closes whichever room screen sees the queue disappear; cleared when a new queue is
     * requested or the close happens.
     */
    private static boolean tryCancelQueue;

    private boolean closingAfterCancel;
    private boolean goingToBackground;
    private boolean initWidget;
    /**
     * False until a tick sees a non-private match with more than one player; prepareOpponentReveal
     * and method_25426 clear it so the reveal runs again.
     */
    private boolean initOpponent;
    private MatchChatWidget matchChatWidget;
    private final OnlineMatchResult result;
    private final OnlineQueue queue;
    /**
     * True only for screens built by openFromBackground; method_25419 then never cancels the queue
     * on close.
     */
    private final boolean openedFromBackground;
    private final MatchType matchType;
    /**
     * When true, the public two-argument constructor sends no queue request.
     */
    private final boolean skipQueueRequest;
    private boolean enableFade;
    private long startTime = System.currentTimeMillis();
    /**
     * Start stamps of the slide-in animation, index 0 for the local row and 1 for the opponent
     * row; 0 means not started yet and is filled in on the next draw.
     */
    private final long[] enterAnimateTime = new long[]{0, 0};
    /**
     * Lock state seen on the previous tick, so method_25393 rebuilds the widgets only when the
     * lock changes.
     */
    private boolean lastQueueLocked;

    /**
     * Setting the flag before emitting the event lets the next tick close the screen once the
     * simulator reports no active queue and no queue remains.
     */
    public static void cancelQueue() {
        tryCancelQueue = true;
        LocalRankedSimulator.getInstance().emit("p$queue_cancel");
    }

    public static void onMatchInitialized(
            class_310 client
    ) {
        if (client != null && client.field_1755 instanceof MatchBattleScreen) {
            ((MatchBattleScreen) client.field_1755).prepareOpponentReveal();
        }
    }

    public static void onMatchCountdown(
            class_310 client
    ) {
        if (client != null && client.field_1755 instanceof MatchBattleScreen) {
            ((MatchBattleScreen) client.field_1755).prepareMatchCountdown();
        }
    }

    /**
     * Reopens the room for a queue already running, using the simulator's queued type or RANKED
     * when none is set; both flags are true, so no new queue request is sent and closing will not
     * cancel it.
     */
    public static void openFromBackground(
            class_437 parent
    ) {
        MatchType type = LocalRankedSimulator.getInstance().getQueuedMatchType();
        if (type == null) {
            type = MatchType.RANKED;
        }
        class_310 client = class_310.method_1551();
        if (client != null) {
            RankedScreenNavigation.openScreenDirect(client, new MatchBattleScreen(parent, type, null, null, true, true));
        }
    }

    public MatchBattleScreen(class_437 parent, MatchType matchType) {
        this(parent, matchType, null, null, false, false);
        // Here both flags are false from the delegated call, so a queue request is sent only when
        // the client has no current queue and the simulator has no active one; a duplicate entry
        // does not start a second queue.
        if (!this.skipQueueRequest && !this.openedFromBackground && !MCSRRankedSimulatorClient.getCurrentQueue().isPresent() && !LocalRankedSimulator.getInstance().isQueueActive()) {
            LocalRankedSimulator.getInstance().emit("p$queue", matchType.getID(), "", 0);
            tryCancelQueue = false;
        }
    }

    protected MatchBattleScreen(class_437 parent, MatchType matchType, boolean skipQueueRequest) {
        this(parent, matchType, null, null, false, skipQueueRequest);
    }

    /**
     * Result screens skip the queue request; because result is non-null, reset enables the fade.
     */
    public MatchBattleScreen(class_437 parent, MatchType matchType, OnlineMatchResult result, OnlineQueue queue) {
        this(parent, matchType, result, queue, false, true);
    }

    private MatchBattleScreen(class_437 parent, MatchType matchType, OnlineMatchResult result, OnlineQueue queue, boolean openedFromBackground, boolean skipQueueRequest) {
        super(parent, new class_2588("projectelo.text.match_room", new class_2588(matchType.getKey())));
        this.matchType = matchType;
        this.result = result;
        this.queue = queue;
        this.openedFromBackground = openedFromBackground;
        this.skipQueueRequest = skipQueueRequest;
        this.reset(result != null);
    }

    /**
     * A queue passed to the constructor takes priority over the client's current queue, so result
     * screens keep their own queue data after the client's queue is cleared.
     */
    private Optional<OnlineQueue> getQueue() {
        if (this.queue != null) {
            return Optional.of(this.queue);
        }
        return MCSRRankedSimulatorClient.getCurrentQueue();
    }

    /**
     * Restarts the timeline: startTime anchors the fades and the Elo count-up, and zeroed stamps
     * make both rows slide in again.
     */
    public void reset(boolean fade) {
        this.enableFade = fade;
        this.startTime = System.currentTimeMillis();
        this.enterAnimateTime[0] = 0;
        this.enterAnimateTime[1] = 0;
    }

    /**
     * Clearing initOpponent lets the next tick re-run the reveal step, disabling queue buttons and
     * creating the chat widget if it is missing; the zeroed stamps replay the slide-in.
     */
    public void prepareOpponentReveal() {
        this.initOpponent = false;
        this.enterAnimateTime[0] = 0;
        this.enterAnimateTime[1] = 0;
    }

    public void prepareMatchCountdown() {
        // Countdown uses the queue-room opponent reveal animation but does not enable fade again.
        this.prepareOpponentReveal();
    }

    @Override
    protected void method_25426() {
        // Queue buttons are not rebuilt here; ensureQueueButtons adds them on a later tick, after
        // the fade and only while unlocked.
        this.initWidget = false;
        this.initOpponent = false;
        // The widget list is emptied on every rebuild, so the existing chat widget is
        // re-registered as a child instead of being recreated, which keeps its state.
        this.field_22791.clear();
        if (this.matchChatWidget != null) {
            this.method_25429(this.matchChatWidget);
        }
        if (this.field_22787 != null) {
            this.field_22787.field_1774.method_1462(true);
        }
        // Recording the lock here stops the next tick from treating this rebuild as a lock change
        // and rebuilding again.
        this.lastQueueLocked = this.isQueueLocked();
        if (MCSRRankedSimulatorClient.LOCAL_PLAYER != null) {
            BasePlayerRender.refreshDisplayEloRank(MCSRRankedSimulatorClient.LOCAL_PLAYER);
        }
        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(MatchFlowHandlers::refreshMatchPlayerEloRanks);
        if (this.result != null) {
            this.addResultButtons();
        }
    }

    /**
     * Adds the two queue buttons at most once per rebuild, and only on a non-result, unlocked
     * screen with a queue present or active.
     */
    private void ensureQueueButtons() {
        if (this.initWidget || this.result != null || this.isQueueLocked()) {
            return;
        }

        if (!this.getQueue().isPresent() && !LocalRankedSimulator.getInstance().isQueueActive()) {
            return;
        }

        // With fade on, the screen is covered by the overlay for the first 2000 ms, so buttons
        // wait until it starts to clear.
        if (this.enableFade && System.currentTimeMillis() - this.startTime < 2000) {
            return;
        }

        this.initWidget = true;

        // Both buttons are 150 wide and sit 160 from the right edge, at 52 and 30 above the
        // bottom.
        this.method_25411(new class_4185(this.field_22789 - 160, this.field_22790 - 52, 150, 20, new class_2588("projectelo.button.queue_in_background"), b -> this.goToBackgroundQueue()));
        this.method_25411(new class_4185(this.field_22789 - 160, this.field_22790 - 30, 150, 20, RankedScreenTexts.CANCEL.text(), b -> {
            // Sets field_22763 to false on every button before cancelling, so neither button can
            // be used again while the cancel is pending.
            this.field_22791.forEach(btn -> btn.field_22763 = false);
            cancelQueue();
        }));
    }

    /**
     * Layout from the right edge: Done spans 200 at the bottom; Continue or Spectate and Find new
     * match share the row above at 98 each; the two 20-wide rating buttons sit 235 from the edge.
     */
    private void addResultButtons() {
        this.method_25411(new class_4185(this.field_22789 - 210, this.field_22790 - 30, 200, 20, RankedScreenTexts.DONE.text(), b -> this.exitMatch(() -> {
            WorldCreator.getInstance().stopWorld();
            this.openScreen(new RankedMainScreen());
        })));
        this.method_25411(new class_4185(
                this.field_22789 - 210,
                this.field_22790 - 52,
                98,
                20,
                new class_2588(SimulatorOptions.get().isSpectateAtEnds()
                        ? "projectelo.button.spectate_world"
                        : "projectelo.button.continue_world"),
                b -> this.exitMatch(() -> {
                    RankedClientUtils.resumeWorldAfterMatchEnd();
                    if (this.field_22787 != null && !SimulatorOptions.get().isSpectateAtEnds()) {
                        this.field_22787.field_1705.method_1743().method_1812(new class_2588("projectelo.text.warning_continue_world"));
                    }
                }, true)));
        this.method_25411(new class_4185(this.field_22789 - 108, this.field_22790 - 52, 98, 20, new class_2588("projectelo.button.find_new_match"), b -> this.exitMatch(() -> {
            WorldCreator.getInstance().stopWorld();
            this.openScreen(new MatchBattleScreen(new MatchMenuScreen(new RankedMainScreen()), this.matchType));
        })));
        // Each rating button sets field_22763 to false only on itself, so one vote can still be
        // followed by the other button; the event carries true for up and false for down.
        this.method_25411(new class_4185(
                this.field_22789 - 235,
                this.field_22790 - 52,
                20,
                20,
                new class_2585("\u25B2").method_27695(class_124.field_1060, class_124.field_1067),
                b -> {
                    b.field_22763 = false;
                    LocalRankedSimulator.getInstance().emit("p$seed_rate", true);
                }));
        this.method_25411(new class_4185(
                this.field_22789 - 235,
                this.field_22790 - 30,
                20,
                20,
                new class_2585("\u25BC").method_27695(class_124.field_1061, class_124.field_1067),
                b -> {
                    b.field_22763 = false;
                    LocalRankedSimulator.getInstance().emit("p$seed_rate", false);
                }));
    }

    private void exitMatch(Runnable action) {
        this.exitMatch(action, false);
    }

    /**
     * Sets field_22763 to false on every button so no second exit can start; the keep-world flag
     * must be set before p$leave is emitted so the leave handling can read it.
     */
    private void exitMatch(Runnable action, boolean returnToWorld) {
        this.field_22791.forEach(b -> b.field_22763 = false);
        MCSRRankedSimulatorClient.KEEP_WORLD_ON_LEAVE.set(returnToWorld);
        LocalRankedSimulator.getInstance().emit("p$leave");
        // Polls off the client thread, yielding and parking 100000 ns (0.1 ms) per loop; it
        // finishes only after the online match is gone, so the action never runs while a match is
        // still present.
        CompletableFuture.runAsync(() -> {
            while (MCSRRankedSimulatorClient.getOnlineMatch().isPresent()) {
                Thread.yield();
                LockSupport.parkNanos("waiting-for-match-leave", 100000);
            }
            if (this.field_22787 != null) {
                // Runs on the client thread: the screen is closed first, then the action opens the
                // next screen or resumes the world, so the action's screen is not closed straight
                // after.
                this.field_22787.execute(() -> {
                    if (returnToWorld) {
                        this.closeResultScreenToWorld();
                    } else {
                        this.method_25419();
                    }
                    action.run();
                });
            }
        });
    }

    /**
     * Clears the current screen without opening another and then switches spectate if that option
     * is set; clearing the client's queue afterwards stops later room screens from seeing this
     * finished queue.
     */
    private void closeResultScreenToWorld() {
        if (this.field_22787 != null) {
            this.field_22787.method_1507(null);
            if (SimulatorOptions.get().isSpectateAtEnds()) {
                RankedClientUtils.changeSpectate();
            }
        }
        QueueInfoHud.getInstance().onExitRoom();
        MCSRRankedSimulatorClient.clearCurrentQueue();
    }

    @Override
    public void method_25393() {
        // Closes only when a cancel is pending, no queue remains, the simulator no longer reports
        // an active queue, and this is not a result screen.
        if (tryCancelQueue && !this.getQueue().isPresent() && this.result == null && !LocalRankedSimulator.getInstance().isQueueActive()) {
            this.closeAfterQueueCancel();
            return;
        }
        // Private matches never trigger the reveal here, and a match with one player waits until a
        // second appears.
        if (!this.initOpponent && MCSRRankedSimulatorClient.getOnlineMatch().map(match -> match.getPlayers().size() > 1 && match.getType() != MatchType.PRIVATE).orElse(false)) {
            this.initOpponent = true;
            if (this.result == null) {
                // On a queue screen the queue buttons become unusable once the opponent is known;
                // result buttons stay enabled.
                this.field_22791.forEach(b -> b.field_22763 = false);
            }
            if (this.matchChatWidget == null && this.field_22787 != null) {
                // The chat box sits 10 in from the left, 27 above the bottom, and is 35% of the
                // screen width wide (0.7 of half the width).
                this.matchChatWidget = this.method_25429(new MatchChatWidget(this.field_22793, 10, this.field_22790 - 27, (int) ((this.field_22789 / 2f) * 0.7f), this));
                this.method_20085(this.matchChatWidget);
            }
        }
        if (this.matchChatWidget != null) {
            this.matchChatWidget.method_1865();
        }
        super.method_25393();
        // Runs after the reveal step, so a lock that starts this tick keeps ensureQueueButtons
        // from adding buttons.
        this.ensureQueueButtons();

        // When the lock changes, the screen is rebuilt at its current size; because method_25426
        // clears the widget list, queue buttons vanish when a match locks the room.
        boolean locked = this.isQueueLocked();
        if (locked != this.lastQueueLocked) {
            this.lastQueueLocked = locked;
            this.method_25423(this.field_22787, this.field_22789, this.field_22790);
        }
    }

    /**
     * The flag tells method_25419 that the queue is already gone, so it does not send a second
     * cancel.
     */
    public void closeAfterQueueCancel() {
        this.closingAfterCancel = true;
        tryCancelQueue = false;
        this.method_25419();
    }

    /**
     * Leaves the queue running while opening the main screen; goingToBackground tells method_25419
     * to skip both the cancel and the parent close.
     */
    private void goToBackgroundQueue() {
        if (!this.getQueue().isPresent() && !LocalRankedSimulator.getInstance().isQueueActive()) {
            return;
        }
        if (this.isQueueLocked()) {
            return;
        }
        this.goingToBackground = true;
        this.openScreen(new RankedMainScreen());
        QueueInfoHud.getInstance().onExitRoom();
    }

    @Override
    public boolean method_25422() {
        return false;
    }

    /**
     * Returns false only while fade is on, the spectate option is set, and no more than 2000 ms
     * have passed since startTime.
     */
    @Override
    public boolean method_25421() {
        return !this.enableFade || !SimulatorOptions.get().isSpectateAtEnds() || System.currentTimeMillis() - this.startTime > 2000;
    }

    @Override
    public boolean shouldRenderMatchHud() {
        return false;
    }

    @Override
    public boolean method_25404(
            int keyCode,
            int scanCode,
            int modifiers
    ) {
        // The cancel key works only on an unlocked queue screen with a queue present or active; it
        // cancels without closing, and the tick then closes once the queue clears.
        if (RankedKeyBindings.isCancelQueueKey(keyCode) && this.result == null && !this.isQueueLocked() && (LocalRankedSimulator.getInstance().isQueueActive() || this.getQueue().isPresent() )) {
            cancelQueue();
            return true;
        }
        // On a queue screen, Escape is always consumed: ignored while locked, sends an active
        // queue to the background, and otherwise closes. Result screens pass it to the parent
        // class.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && this.result == null) {
            if (this.isQueueLocked()) {
                return true;
            }
            if (LocalRankedSimulator.getInstance().isQueueActive() || this.getQueue().isPresent()) {
                this.goToBackgroundQueue();
            } else {
                this.method_25419();
            }
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public void method_25419() {
        // A queue screen cannot be closed while a match is preparing or playing.
        if (this.result == null && this.isQueueLocked()) {
            return;
        }
        // Captured before the flags are reset below, because it decides whether the parent close
        // runs.
        boolean wasBackground = this.goingToBackground;
        // Only a plain exit from a foreground queue room cancels the queue; background moves,
        // cancel-driven closes and rooms reopened from the background keep it.
        if (this.result == null && !this.closingAfterCancel && !this.goingToBackground && !this.openedFromBackground && !QueueInfoHud.getInstance().isBackgroundQueue()) {
            if (LocalRankedSimulator.getInstance().isQueueActive() || this.getQueue().isPresent()) {
                cancelQueue();
            }
            QueueInfoHud.getInstance().onUpdate();
        }
        this.closingAfterCancel = false;
        this.goingToBackground = false;
        // After a background move the main screen is already opening, so the parent close and the
        // HUD exit are skipped.
        if (!wasBackground) {
            super.method_25419();
            if (!this.isQueueLocked()) {
                QueueInfoHud.getInstance().onExitRoom();
            }
        }
    }

    /**
     * A result screen always counts as locked, which keeps queue buttons and queue key handling
     * off it.
     */
    private boolean isQueueLocked() {
        if (this.result != null) {
            return true;
        }
        return MCSRRankedSimulatorClient.getOnlineMatch()
                .map(match -> match.isPreparing() || match.getStatus().isPlaying())
                .orElse(false);
    }

    @Override
    public void method_25394(
            class_4587 ms,
            int mouseX,
            int mouseY,
            float delta
    ) {
        if (this.field_22787 == null) return;

        long currentTime = System.currentTimeMillis();
        long duration = currentTime - this.startTime;

        // Phase one: the first 2000 ms draw only a black overlay growing opaque, plus chat; e.g.
        // at 1000 ms alpha is 127, giving colour 0x7F000000.
        if (this.enableFade && duration <= 2000) {
            int alpha = (int) class_3532.method_16439(duration / 2000f, 0, 255);
            class_332.method_25294(ms, 0, 0, this.field_22789, this.field_22790, alpha << 24);
            if (this.matchChatWidget != null) {
                this.matchChatWidget.method_25394(ms, mouseX, mouseY, delta);
            }
            return;
        }

        this.renderMatchBattleBackground(ms);
        super.method_25394(ms, mouseX, mouseY, delta);
        drawCenteredTextWithShadow(ms, this.field_22785, this.field_22789 / 2, 10, 0xFFFFFF);

        // The player rows need a queue or a result; otherwise a searching message with loading
        // text is shown centred.
        if (this.getQueue().isPresent() || this.result != null) {
            OnlinePlayer local = MCSRRankedSimulatorClient.LOCAL_PLAYER;
            OnlinePlayer opponent = this.resolveOpponent(local);
            this.renderPlayers(ms, local, opponent, currentTime, mouseX, mouseY);
        } else {
            drawCenteredTextWithShadow(ms, new class_2588("projectelo.text.roommessage.finding"), this.field_22789 / 2, this.field_22790 / 2 - 6, 0xFFFFFF);
            this.renderLoadingText(ms, this.field_22789 / 2, this.field_22790 / 2 + 5);
        }

        // Phase two: between 2000 and 4000 ms the overlay fades back out over the drawn room; e.g.
        // at 3000 ms alpha is 255 - 127.5, truncated to 127. At exactly 2000 ms the first branch
        // has already returned.
        if (this.enableFade && duration < 4000 && duration > 2000) {
            int alpha = (int) (255 - class_3532.method_16439((duration - 2000) / 2000f, 0, 255));
            class_332.method_25294(ms, 0, 0, this.field_22789, this.field_22790, alpha << 24);
        }
        if (this.matchChatWidget != null) {
            this.matchChatWidget.method_25394(ms, mouseX, mouseY, delta);
        }
    }

    /**
     * Prefers the first non-spectator in the match whose UUID differs from the local player's (any
     * player if local is null), then the queue's opponent, and falls back to DUMMY_PLAYER, which
     * callers treat as no opponent yet.
     */
    private OnlinePlayer resolveOpponent(OnlinePlayer local) {
        Optional<OnlinePlayer> fromMatch = MCSRRankedSimulatorClient.getOnlineMatch()
                .flatMap(match -> match.getPlayersExcludeSpectator().stream()
                        .filter(player -> local == null || !player.getUUID().equals(local.getUUID()))
                        .findFirst());
        if (fromMatch.isPresent()) {
            return fromMatch.get();
        }
        Optional<OnlinePlayer> fromQueue = this.getQueue().map(OnlineQueue::getOpponent);
        if (fromQueue.isPresent() && fromQueue.get() != OnlinePlayer.DUMMY_PLAYER) {
            return fromQueue.get();
        }
        return OnlinePlayer.DUMMY_PLAYER;
    }

    private void renderPlayers(class_4587 ms, OnlinePlayer local, OnlinePlayer opponent, long currentTime, int mouseX, int mouseY) {
        // The local row's slide-in starts on the first frame that reaches here, even before an
        // opponent exists.
        if (this.enterAnimateTime[0] == 0) this.enterAnimateTime[0] = currentTime;

        // Everything drawn here is at 2x, so width / 4 is the screen centre and the offsets below
        // are in half-size units.
        RenderSystem.pushMatrix();
        RenderSystem.scalef(2.0F, 2.0F, 1.0f);

        if (opponent == OnlinePlayer.DUMMY_PLAYER) {
            String timeStr = formatQueueDuration(this.getQueue().map(OnlineQueue::getQueueDuration).orElse(0L));
            class_2561 idle = new class_2588("projectelo.text.roommessage.idle_1v1").method_11020().method_10852(new class_2585(" (" + timeStr + ")"));
            drawCenteredTextWithShadow(ms, idle, this.field_22789 / 4, this.field_22790 / 4 - 14, 0xFFFFFF);
        } else if (this.result != null) {
            if (this.enterAnimateTime[1] == 0) this.enterAnimateTime[1] = currentTime;
            this.drawResultBanner(ms, local, opponent);
        } else {
            if (this.enterAnimateTime[1] == 0) this.enterAnimateTime[1] = currentTime;
            RenderUtils.drawOutlineText(this.field_22793, ms, new class_2585("VS").method_27695(class_124.field_1054, class_124.field_1067), this.field_22789 / 4, this.field_22790 / 4 - 14);
            // Scaling by 0.5 inside the 2x scale returns to 1x, which is why this message is
            // centred at width / 2.
            RenderSystem.pushMatrix();
            RenderSystem.scalef(0.5F, 0.5F, 1.0f);
            class_2561 preStart = MatchRoomScreen.getPrivatePreStartMessage();
            if (preStart == null) {
                preStart = new class_2588("projectelo.text.roommessage.ready", MatchRoomScreen.getRemainStartTime());
            }
            drawCenteredTextWithShadow(ms, preStart, this.field_22789 / 2, this.field_22790 / 2 + 72, 0xFFFFFF);
            RenderSystem.popMatrix();
        }

        // The local row is left-anchored at one twelfth of the width; the opponent row is
        // right-anchored at five twelfths plus 2, in 2x units.
        int xOffsetTop = this.field_22789 / 12;
        int yOffsetTop = this.field_22790 / 4 - 43;
        int xOffsetBottom = this.field_22789 / 12 * 5 + 2;
        int yOffsetBottom = this.field_22790 / 4 + 4;
        int[] totalEloChanges = this.resolveTotalEloChanges(local, opponent);
        // The count-up starts 4500 ms after startTime with fade (0.5 s after the overlay clears)
        // or 2500 ms without, and runs 2500 ms; e.g. with fade at 5750 ms the value is 1250,
        // halfway through.
        long animateDuration = class_3532.method_24156(currentTime - this.startTime - (this.enableFade ? 4500 : 2500), 0, 2500);
        int[] eloChanges = this.resolveAnimatedEloChanges(animateDuration, totalEloChanges);
        // True only strictly inside the count-up window, so the Elo text is coloured only while it
        // is changing.
        boolean eloAnimating = animateDuration > 0 && animateDuration < 2500;

        this.renderPlayerRow(ms, local, true, currentTime, 0, xOffsetTop, yOffsetTop, eloChanges[0], totalEloChanges[0], eloAnimating, mouseX, mouseY);
        this.renderPlayerRow(ms, opponent, false, currentTime, 1, xOffsetBottom, yOffsetBottom, eloChanges[1], totalEloChanges[1], eloAnimating, mouseX, mouseY);
        RenderSystem.popMatrix();
    }

    /**
     * Draws one player row, sliding in horizontally from off-screen; the background band is drawn
     * before the translation, so only the head, name and Elo move.
     */
    private void renderPlayerRow(class_4587 ms, OnlinePlayer player, boolean local, long currentTime, int animIndex, int xOffset, int yOffset, int eloDelta, int totalEloDelta, boolean eloAnimating, int mouseX, int mouseY) {
        float t = 0f;
        // The opponent stamp waits for a real opponent, so its slide-in starts at the reveal
        // rather than while searching.
        if (this.enterAnimateTime[animIndex] == 0 && (animIndex == 0 || player != OnlinePlayer.DUMMY_PLAYER)) {
            this.enterAnimateTime[animIndex] = currentTime;
        }
        if (this.enterAnimateTime[animIndex] != 0) {
            float raw = class_3532.method_15363((currentTime - this.enterAnimateTime[animIndex]) / 1000f, 0f, 1f);
            // Ease-out cubic, (raw - 1)^3 + 1; e.g. 500 ms after the stamp, raw 0.5 gives t =
            // 0.875, so only 12.5% of the start offset remains.
            t = (float) (Math.pow(raw - 1f, 3) + 1f);
        }

        // The local row enters from the left and the opponent from the right, each starting half
        // the screen width away in 2x units.
        float start = local ? -(this.field_22789 / 2f) : (this.field_22789 / 2f);
        float translate = start * (1f - t);
        this.field_22787.method_1531().method_22813(GuiIdentifiers.USER_BACKGROUND);
        RenderSystem.enableBlend();
        if (local) {
            class_332.method_25293(ms, 0, yOffset - 4, this.field_22789 / 2, 28, 0f, 0f, 128, 128, 128, 128);
        } else {
            class_332.method_25293(ms, 0, yOffset - 4, this.field_22789 / 2 + 1, 28, 0f, 0f, -128, 128, 128, 128);
        }
        RenderSystem.disableBlend();
        RenderSystem.pushMatrix();
        RenderSystem.translatef(translate, 0f, 0f);
        // With no opponent, the opponent side shows a dark box and "????" right-aligned to the
        // head slot; a dummy local row shows only the band.
        if (player == OnlinePlayer.DUMMY_PLAYER) {
            class_2561 finding = new class_2585("????").method_27692(class_124.field_1063);
            if (!local) {
                class_332.method_25294(ms, xOffset - 19, yOffset, xOffset + 1, yOffset + 20, 0x88000000);
                int w = this.field_22793.method_27525(finding);
                drawTextWithShadow(ms, this.field_22793, finding, xOffset - 22 - w - 3, yOffset + 6, 0xFFFFFF);
            }
            RenderSystem.popMatrix();
            return;
        }
        if (local) {
            RenderUtils.renderPlayerHead(player, ms, xOffset, yOffset, 20, 20);
            BasePlayerRender.renderNickname(ms, xOffset + 22, yOffset + 1, player, this, mouseX / 2, mouseY / 2);
            int baseElo = this.resolveOldElo(player);
            // The shown Elo is the pre-match value plus the animated part of the change; e.g. old
            // 1200 and total +15 at a halfway eased value of 7 show 1207 next to "(+15)".
            int targetElo = baseElo + eloDelta;
            Integer displayRank = this.resolveDisplayRank(player, targetElo);
            // With no change to show (no result, hidden scores or zero delta), the player's
            // current Elo is shown without the change text.
            if (totalEloDelta != 0) {
                boolean colored = eloAnimating && eloDelta != 0;
                int eloWidth = BasePlayerRender.renderEloText(ms, xOffset + 22, yOffset + 11, targetElo, displayRank, colored);
                drawTextWithShadow(ms, this.field_22793, this.changeText(totalEloDelta), xOffset + 24 + eloWidth, yOffset + 11, 0xFFFFFF);
            } else {
                BasePlayerRender.renderEloText(ms, xOffset + 22, yOffset + 11, player.getElo(), displayRank, false);
            }
        } else {
            RenderUtils.renderPlayerHead(player, ms, xOffset - 19, yOffset, 20, 20);
            int nameW = BasePlayerRender.getNicknameWidth(player);
            BasePlayerRender.renderNickname(ms, xOffset - 22 - nameW, yOffset + 1, player, this, mouseX / 2, mouseY / 2);
            // Rows matching OuterEndEasterEgg.isGlitchOpponent use resolveDisplayElo, get no rank,
            // and skip the change animation.
            if (OuterEndEasterEgg.isGlitchOpponent(player)) {
                int glitchElo = BasePlayerRender.resolveDisplayElo(player);
                int eloW = BasePlayerRender.getEloTextWidth(glitchElo, null, player);
                BasePlayerRender.renderEloText(ms, xOffset - 22 - eloW, yOffset + 11, glitchElo, null, false);
            } else {
                int baseElo = this.resolveOldElo(player);
                int targetElo = baseElo + eloDelta;
                Integer displayRank = this.resolveDisplayRank(player, targetElo);
                if (totalEloDelta != 0) {
                    boolean colored = eloAnimating && eloDelta != 0;
                    int changeW = this.field_22793.method_27525(this.changeText(totalEloDelta));
                    int eloW = BasePlayerRender.getEloTextWidth(targetElo, displayRank, player);
                    // Right-aligned: the change text ends at xOffset - 22, and the Elo text ends 2
                    // units before the change text starts.
                    BasePlayerRender.renderEloText(ms, xOffset - 24 - eloW - changeW, yOffset + 11, targetElo, displayRank, colored);
                    drawTextWithShadow(ms, this.field_22793, this.changeText(totalEloDelta), xOffset - 22 - changeW, yOffset + 11, 0xFFFFFF);
                } else {
                    int eloW = BasePlayerRender.getEloTextWidth(player.getElo(), displayRank, player);
                    BasePlayerRender.renderEloText(ms, xOffset - 22 - eloW, yOffset + 11, player.getElo(), displayRank, false);
                }
            }
        }
        RenderSystem.popMatrix();
    }

    /**
     * Returns null for a null player; a positive Elo uses the leaderboard cache, where a positive
     * rank is returned, 0 means no rank, and a negative value falls through to the player's own
     * rank.
     */
    private Integer resolveDisplayRank(
            OnlinePlayer player,
            int targetElo
    ) {
        if (player == null) {
            return null;
        }
        if (targetElo > 0) {
            int fromCache = LeaderboardRankService.resolveRankFromCache(targetElo);
            if (fromCache > 0) {
                return fromCache;
            }
            if (fromCache == 0) {
                return null;
            }
        }
        return BasePlayerRender.resolveDisplayEloRank(player);
    }

    /**
     * On result screens this is the Elo before the match, taken from the change entry with a
     * matching UUID; otherwise it is the current Elo, or 0 for a null player.
     */
    private int resolveOldElo(OnlinePlayer player) {
        if (this.result != null && player != null) {
            for (OnlineEloChange change : this.result.getEloChanges()) {
                if (change.getUuid().equals(player.getUUID())) {
                    return change.getOldElo();
                }
            }
        }
        return player != null ? player.getElo() : 0;
    }

    /**
     * Index 0 holds the local player's change and 1 the opponent's; all zeros when there is no
     * result, no change entries, or the hide-Elo option is set. Both players must be non-null once
     * changes exist.
     */
    private int[] resolveTotalEloChanges(OnlinePlayer local, OnlinePlayer opponent) {
        int[] totals = new int[]{0, 0};
        if (this.result == null || this.result.getEloChanges().isEmpty() || SimulatorOptions.get().isHideEloScore()) {
            return totals;
        }

        for (OnlineEloChange change : this.result.getEloChanges()) {
            if (change.getDelta() == 0) {
                continue;
            }
            // Entries for other UUIDs are ignored, and a later entry for the same player replaces
            // an earlier one.
            int idx = change.getUuid().equals(local.getUUID()) ? 0 : (change.getUuid().equals(opponent.getUUID()) ? 1 : -1);
            if (idx >= 0) {
                totals[idx] = change.getDelta();
            }
        }
        return totals;
    }

    /**
     * Returns the part of each total shown at this point of the count-up; zeros before it starts
     * and when there is nothing to animate.
     */
    private int[] resolveAnimatedEloChanges(long animateDuration, int[] totalChanges) {
        int[] values = new int[]{0, 0};
        if (this.result == null || this.result.getEloChanges().isEmpty()) {
            return values;
        }
        if (totalChanges[0] == 0 && totalChanges[1] == 0) {
            return values;
        }
        if (animateDuration <= 0) {
            return values;
        }
        float progress = class_3532.method_15363(animateDuration / 2500f, 0f, 1f);
        // An exponent of 0.4 front-loads the count: at 625 ms progress is 0.25 and the eased value
        // about 0.574, so a +20 total shows 11 after truncation, and -20 shows -11.
        double eased = Math.pow(progress, 0.4);
        if (totalChanges[0] != 0) {
            values[0] = (int) class_3532.method_16439((float) eased, 0, totalChanges[0]);
        }
        if (totalChanges[1] != 0) {
            values[1] = (int) class_3532.method_16439((float) eased, 0, totalChanges[1]);
        }
        return values;
    }

    /**
     * Negative deltas get field_1061 and all others field_1060; e.g. -12 gives "(-12)" and 0 gives
     * "(0)".
     */
    private class_2561 changeText(int delta) {
        String sign = delta > 0 ? "+" : (delta < 0 ? "-" : "");
        if (delta < 0) {
            return new class_2585("(" + sign + Math.abs(delta) + ")").method_27692(class_124.field_1061);
        } else {
            return new class_2585("(" + sign + Math.abs(delta) + ")").method_27692(class_124.field_1060);
        }
    }

    private void drawResultBanner(class_4587 ms, OnlinePlayer local, OnlinePlayer opponent) {
        if (this.result == null) return;
        class_5250 resultText;
        if (this.result.getWinner() != null) {
            // Any winner UUID other than the local player's is drawn as the opponent; a null
            // winner takes the draw branch.
            OnlinePlayer winnerPlayer = this.result.getWinner().equals(local.getUUID()) ? local : opponent;
            resultText = new class_2588("projectelo.text.match.winner")
                    .method_10852(new class_2585(": "))
                    .method_10852(new class_2585(winnerPlayer.getNickname()).method_27692(class_124.field_1054))
                    .method_10852(new class_2585(" (" + TimeFormatUtils.timeToStringFormat(this.result.getFinalTime()) + ")").method_27692(class_124.field_1075));
        } else {
            resultText = new class_2588("projectelo.title.match_done.draw")
                    .method_10852(new class_2585(" (" + TimeFormatUtils.timeToStringFormat(this.result.getFinalTime()) + ")").method_27692(class_124.field_1075));
        }

        RenderSystem.pushMatrix();
        float scale = 2.0f;
        // The scale starts at 2.0 and drops by 0.5 while the text is at least 85% of the screen
        // width divided by the scale, never below 1.0; e.g. width 400 and text 200 fail at 2.0
        // (limit 170) and fit at 1.5 (limit about 226).
        int textWidth = this.field_22793.method_27525(resultText);
        while (textWidth >= this.field_22789 * 0.85f / scale && scale > 1.0f) scale -= 0.5f;
        // The caller already applied 2x, so scaling by scale / 2 leaves the banner at the chosen
        // scale, and positions are divided by it.
        RenderSystem.scalef(scale / 2f, scale / 2f, 1.0f);
        int centerX = (int) (this.field_22789 / (2f * scale));
        // The banner rises as it shrinks: at scale 2 it sits at height / 4 - 14, at 1.5 at height
        // / 3 - 16.
        int resultY = (int) (this.field_22790 / (2f * scale) - (14f - (scale - 2) * 4f));
        RankedTextRender.drawCentered(ms, this.field_22793, resultText, centerX, resultY);
        RenderSystem.popMatrix();
    }

    /**
     * Minutes are not capped at 60; e.g. 125000 ms gives "2:05" and 3723000 ms gives "62:03".
     */
    private static String formatQueueDuration(long ms) {
        long sec = ms / 1000;
        long min = sec / 60;
        sec %= 60;
        return String.format("%d:%02d", min, sec);
    }

}
