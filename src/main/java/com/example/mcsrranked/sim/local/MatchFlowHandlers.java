/*
 * Handles the match-lifecycle events that a LocalRankedSimulator dispatches. register binds each
 * event name to a handler. Each handler reads its SocketPayload fields in a fixed order and
 * changes the current OnlineMatch from MCSRRankedSimulatorClient.getOnlineMatch(); screen work is
 * queued with client.execute. The main path is m$countdown or m$seed_resolve, then m$seed (applies
 * seeds, sets START_GEN, starts the world), then world join, then onPreMatchWorldReady or m$start,
 * then startMatchCountdown (sets the RUNNING deadline), then m$end or m$result, then applyMatchEnd
 * and the post-match screen. Static fields keep an m$start that arrived too early, the generation
 * number that m$seed expects the next m$start to carry, and a flag that blocks any countdown while
 * a seed-change reseed runs.
 */
package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.MCSRRankedSimulatorMod;
import com.example.mcsrranked.sim.client.RankedClientSounds;
import com.example.mcsrranked.sim.client.RankedClientUtils;
import com.example.mcsrranked.sim.config.SimulatorOptions;
import com.example.mcsrranked.sim.gui.MessageToast;
import com.example.mcsrranked.sim.gui.PrivateRoomNavigationGuard;
import com.example.mcsrranked.sim.gui.QueueInfoHud;
import com.example.mcsrranked.sim.gui.RankedScreen;
import com.example.mcsrranked.sim.gui.RankedScreenNavigation;
import com.example.mcsrranked.sim.gui.screen.MatchBattleScreen;
import com.example.mcsrranked.sim.gui.screen.MatchRoomScreen;
import com.example.mcsrranked.sim.gui.screen.RankedMainScreen;
import com.example.mcsrranked.sim.gui.screen.friends.FriendsScreen;
import com.example.mcsrranked.sim.gui.screen.match.EmptyRankedScreen;
import com.example.mcsrranked.sim.gui.screen.match.ForfeitMatchConfirmScreen;
import com.example.mcsrranked.sim.gui.screen.match.MatchPauseScreen;
import com.example.mcsrranked.sim.gui.screen.match.MatchRankUpScreen;
import com.example.mcsrranked.sim.gui.screen.match.MatchResultScreen;
import com.example.mcsrranked.sim.gui.screen.match.MatchWaitingScreen;
import com.example.mcsrranked.sim.gui.util.BasePlayerRender;
import com.example.mcsrranked.sim.gui.util.PlayerSkinCache;
import com.example.mcsrranked.sim.gui.util.TimeFormatUtils;
import com.example.mcsrranked.sim.gui.widget.MatchChatWidget;
import com.example.mcsrranked.sim.model.MatchFlag;
import com.example.mcsrranked.sim.model.MatchOption;
import com.example.mcsrranked.sim.model.MatchSplit;
import com.example.mcsrranked.sim.model.MatchStatus;
import com.example.mcsrranked.sim.model.MatchTimelineDisplay;
import com.example.mcsrranked.sim.model.MatchTimelineNodes;
import com.example.mcsrranked.sim.model.MatchType;
import com.example.mcsrranked.sim.model.OnlineEloChange;
import com.example.mcsrranked.sim.model.OnlineMatch;
import com.example.mcsrranked.sim.model.OnlineMatchResult;
import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.example.mcsrranked.sim.model.OverworldSeedType;
import com.example.mcsrranked.sim.model.PlayLog;
import com.example.mcsrranked.sim.model.PlayerStatus;
import com.example.mcsrranked.sim.model.PlayerTier;
import com.example.mcsrranked.sim.model.gamemode.ScoutRouteGameMode;
import com.example.mcsrranked.sim.network.RemoteRankedSocketClient;
import com.example.mcsrranked.sim.replay.ReplayProcessor;
import com.example.mcsrranked.sim.replay.file.ReplayProgressTimeline;
import com.example.mcsrranked.sim.util.ChatFilterUtils;
import com.example.mcsrranked.sim.util.UuidUtils;
import com.example.mcsrranked.sim.world.MatchBeginHelper;
import com.example.mcsrranked.sim.world.SimWorldStarter;
import com.example.mcsrranked.sim.world.TimerBridge;
import com.example.mcsrranked.sim.world.WorldCreator;
import com.example.mcsrranked.sim.world.WorldSessionTeardown;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1659;
import net.minecraft.class_2561;
import net.minecraft.class_2585;
import net.minecraft.class_2588;
import net.minecraft.class_310;
import net.minecraft.class_3417;
import net.minecraft.class_437;

/**
 * Socket payload handlers for match lifecycle (m$start, m$seed, m$end, etc.).
 */
public final class MatchFlowHandlers {

    /**
     * Default pre-match countdown in seconds. It is used when m$start sends zero or less, for the
     * local fallback countdown after world join, for the seed-change fallback in
     * onSeedChangeReseedFinished, and for the forced restart after repeated failed begins.
     */
    public static final int SEED_TYPE_COUNTDOWN_SEC = 10;
    /**
     * Delay in milliseconds given to scheduleSeedChangeAfterVoteConfirm once a seed-change vote
     * (type 0) is confirmed.
     */
    public static final long SEED_CHANGE_DELAY_MS = 5000L;
    public static final int RANKED_MATCH_FOUND_COUNTDOWN_SEC = 5;

    /**
     * Seconds of an m$start that was stored instead of started. Any value of zero or less means
     * nothing is pending, which is the first thing applyPendingPreMatchStartIfReady checks.
     */
    private static volatile int pendingPreMatchCountdownSec = -1;
    /**
     * Raw deadline stored with the pending m$start, as readSyncDeadline returned it. It is
     * resolved against the clock only when the start is applied. -1 when nothing is stored.
     */
    private static volatile long pendingPreMatchRunEndsAtMs = -1L;
    /**
     * Generation number carried by the stored m$start. 0 means the wire sent none, which turns off
     * the generation check for it.
     */
    private static volatile int pendingPreMatchStartGeneration = 0;
    /**
     * Generation that the next m$start must carry. onSeed sets it from the wire or increments it,
     * so an m$start tied to an earlier seed is refused in onStart and in
     * applyPendingPreMatchStartIfReady. clearPendingPreMatchCountdown leaves it alone.
     */
    private static volatile int expectedPreMatchStartGeneration = 0;
    /**
     * Set by onSeed when it begins a mid-match or post-match seed-change restart. While it is
     * true, isPreMatchCountdownDeferred returns true and no countdown can start.
     * onSeedChangeReseedFinished clears it.
     */
    private static volatile boolean seedChangeReseedInProgress;
    /**
     * Counts consecutive onPreMatchWorldReady calls that found the RUNNING deadline already passed
     * while MatchBeginHelper.tryBegin kept failing. At 15 the countdown is restarted. Unlike the
     * fields above it is not volatile.
     */
    private static int expiredBeginAttempts;
    /**
     * Wall-clock time of the last forced countdown restart. Restarts happen at most once per 2500
     * ms.
     */
    private static long lastCountdownRestartMs;

    private MatchFlowHandlers() {}

    /**
     * Runs when a seed-change reseed finishes; abortPrivateSeedApply and onVoteCancel also call
     * it. It clears the reseed flag, then tries a stored m$start. If that set no deadline, it
     * re-reports pre-match readiness for private-room sessions in START_GEN. As a last resort it
     * starts a local countdown for a seed-change restart that still has no deadline.
     */
    public static void onSeedChangeReseedFinished() {
        // Must come first: while the flag is set, isPreMatchCountdownDeferred reports the match as
        // deferred, and both applyPendingPreMatchStartIfReady (through startMatchCountdown) and
        // the fallback below would do nothing.
        seedChangeReseedInProgress = false;
        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            applyPendingPreMatchStartIfReady(match);
            // A deadline set by the pending start, or a timer that already started, means the
            // countdown is handled and nothing else should run.
            if (match.getEachTime(MatchStatus.RUNNING) != null || match.isTimerStarted()) {
                return;
            }
            if (RemoteRankedSocketClient.hasActivePrivateRoomSession()
                    && match.getStatus() == MatchStatus.START_GEN) {
                // Clears the marker that hasPreMatchReadySent reads, then reports ready again for
                // the reseeded world.
                WorldGenProgressReporter.clearPreMatchReadySent();
                WorldGenProgressReporter.reportPreMatchReady();
            }
            // Same RUNNING and timer checks as above, but limited to seed-change restarts still in
            // START_GEN. These get a 10 s local countdown even inside a private-room session,
            // where other starts wait for a synced m$start.
            if (match.getEachTime(MatchStatus.RUNNING) == null && !match.isTimerStarted()
                    && match.getStatus() == MatchStatus.START_GEN && match.isSeedChangeRestart()) {
                MCSRRankedSimulatorMod.LOGGER.warn("[MatchFlow] seed change: no synced m$start after join, starting local {}s countdown",
                        SEED_TYPE_COUNTDOWN_SEC);
                startMatchCountdown(match, SEED_TYPE_COUNTDOWN_SEC);
            }
        });
    }

    public static boolean isSeedChangeReseedInProgress() {
        return seedChangeReseedInProgress;
    }

    /** Clears a deferred/pending pre-match countdown. */
    public static void clearPendingPreMatchCountdown() {
        // Also resets the expired-begin counter. expectedPreMatchStartGeneration is left alone, so
        // generation filtering stays active after the pending start is dropped.
        pendingPreMatchCountdownSec = -1;
        pendingPreMatchRunEndsAtMs = -1L;
        pendingPreMatchStartGeneration = 0;
        expiredBeginAttempts = 0;
    }

    private static void storePendingPreMatchStart(int countdownSec, long runEndsAtMs, int wireGeneration) {
        // Overwrites any earlier pending start, so only the latest m$start is kept. The deadline
        // is stored raw and resolved when it is applied.
        pendingPreMatchCountdownSec = countdownSec;
        pendingPreMatchRunEndsAtMs = runEndsAtMs;
        pendingPreMatchStartGeneration = wireGeneration;
    }

    private static void applyPendingPreMatchStartIfReady(OnlineMatch match) {
        // Applies a stored m$start once the client has joined the world. Until the client is ready
        // it returns without clearing anything, so a later call from onPreMatchWorldReady or
        // onSeedChangeReseedFinished can still apply it.
        if (match == null || match.isTimerStarted() || pendingPreMatchCountdownSec <= 0) {
            return;
        }
        if (!isClientReadyForPreMatchCountdown()) {
            return;
        }
        int wireGen = pendingPreMatchStartGeneration;
        // A stored start whose generation differs from the expected one belongs to an earlier seed
        // and is dropped. Example: stored gen 3, expected 4, so the start is cleared and no
        // countdown runs. A zero on either side skips the check.
        if (wireGen > 0 && expectedPreMatchStartGeneration > 0 && wireGen != expectedPreMatchStartGeneration) {
            clearPendingPreMatchCountdown();
            return;
        }
        int sec = pendingPreMatchCountdownSec;
        long endsAt = pendingPreMatchRunEndsAtMs;
        // In a private-room session a future stored deadline is kept. Otherwise, or if the
        // deadline is already past, the countdown restarts as now plus sec seconds.
        long resolvedEnd = resolvePendingPreMatchEndsAt(sec, endsAt);
        // resolvePreMatchEndsAt never returns a past time for a positive sec, so stale here means
        // the deadline falls within the next second. Example: sec 10, stored end now+500 ms, so
        // resolvedEnd is now+500 and counts as stale. Seed-change restarts and rooms allowed a
        // local fallback still start below.
        if (RemoteRankedSocketClient.hasActivePrivateRoomSession() && isStalePreMatchDeadline(sec, resolvedEnd)) {
            // Stale deadline: ask the server to resend instead of starting a late countdown.
            if (!match.isSeedChangeRestart() && !PrivateRoomNetworkMode.canLocalPreMatchFallback(match)) {
                clearPendingPreMatchCountdown();
                WorldGenProgressReporter.requestPreMatchReadyResend();
                MCSRRankedSimulatorMod.LOGGER.info("[MatchFlow] pending m$start expired, requested server resend");
                return;
            }
        }
        // Cleared before starting so the same stored values cannot be applied a second time.
        clearPendingPreMatchCountdown();
        startMatchCountdown(match, sec, resolvedEnd);
        MatchBeginHelper.openWaitingScreenIfNeeded(class_310.method_1551());
        MCSRRankedSimulatorMod.LOGGER.info("[MatchFlow] applied pending m$start {}s (endsIn={}ms)", sec,
                Math.max(0L, resolvedEnd - System.currentTimeMillis()));
    }

    /**
     * Turns a server deadline into a local one. When the server's clock is known and the deadline
     * is not before it, only the remaining span is carried over. Example: endsAt = serverNow +
     * 7000 gives local now + 7000, whatever the clock difference. With serverNow unknown, or a
     * deadline before it, endsAt is returned unchanged. A non-positive deadline falls back to now
     * plus fallbackSec.
     */
    private static long toLocalSyncDeadline(long endsAtMs, long serverNowMs, int fallbackSec) {
        if (endsAtMs <= 0L) {
            return System.currentTimeMillis() + fallbackSec * 1000L;
        }
        if (serverNowMs > 0L && endsAtMs >= serverNowMs) {
            return System.currentTimeMillis() + (endsAtMs - serverNowMs);
        }
        return endsAtMs;
    }

    private static long readSyncDeadline(SocketPayload payload, int fallbackSec) {
        // Reads the optional trailing fields [endsAt, serverNow] and consumes up to two longs, so
        // later positional fields must be read after this. Any positive endsAt below
        // 1_000_000_000_000 is ignored. Example: endsAt 5000 with fallbackSec 10 gives now +
        // 10000.
        if (!payload.hasNext()) {
            return System.currentTimeMillis() + fallbackSec * 1000L;
        }
        long endsAt = payload.getNextLong();
        long serverNow = payload.hasNext() ? payload.getNextLong() : 0L;
        if (endsAt > 0L && endsAt < 1_000_000_000_000L) {
            return System.currentTimeMillis() + fallbackSec * 1000L;
        }
        return toLocalSyncDeadline(endsAt, serverNow, fallbackSec);
    }

    private static long resolvePreMatchEndsAt(int cooldownSec, long endsAtMs) {
        // Only private-room sessions honour a wire deadline, and only while it is still in the
        // future. Every other case uses now plus cooldown. Example: cooldown 10 and no session
        // gives now + 10000 even when endsAtMs is set.
        long localEnd = System.currentTimeMillis() + cooldownSec * 1000L;
        if (endsAtMs <= 0L || cooldownSec <= 0) {
            return localEnd;
        }
        if (RemoteRankedSocketClient.hasActivePrivateRoomSession()) {
            if (endsAtMs <= System.currentTimeMillis()) {
                return localEnd;
            }
            return endsAtMs;
        }
        return localEnd;
    }

    private static boolean isStalePreMatchDeadline(int cooldownSec, long endsAtMs) {
        // True when a real deadline is already past or less than a second away. Example: endsAt =
        // now + 800 is stale; now + 1500 is not.
        if (endsAtMs <= 0L || cooldownSec <= 0) {
            return false;
        }
        return endsAtMs <= System.currentTimeMillis() + 1000L;
    }

    private static int readPreMatchStartGeneration(SocketPayload payload) {
        // The generation is the optional integer after the deadline fields, so this must run after
        // readSyncDeadline. Absent means 0.
        return payload != null && payload.hasNext() ? payload.getNextInteger() : 0;
    }

    private static boolean shouldAcceptPreMatchStart(int wireGeneration, OnlineMatch match) {
        // The generation is compared only when both the wire and the expected value are nonzero.
        if (wireGeneration > 0 && expectedPreMatchStartGeneration > 0) {
            return wireGeneration == expectedPreMatchStartGeneration;
        }
        // An unnumbered m$start during a seed-change restart is accepted only while the match is
        // in START_GEN with no RUNNING deadline, so a late start cannot replace a countdown that
        // is already running. Every other case is accepted.
        if (wireGeneration <= 0 && match != null && match.isSeedChangeRestart()) {
            return match.getStatus() == MatchStatus.START_GEN && match.getEachTime(MatchStatus.RUNNING) == null;
        }
        return true;
    }

    private static boolean mustDeferPreMatchStart(OnlineMatch match) {
        return isPreMatchCountdownDeferred(match);
    }

    /** Pre-match countdown must not begin while a seed change or private seed resolve is in flight. */
    public static boolean isPreMatchCountdownDeferred(OnlineMatch match) {
        // Any one of three conditions defers the countdown. The private seed-resolve flag stops
        // blocking once the match reaches START_GEN, the status onSeed sets after applying seeds.
        if (seedChangeReseedInProgress) {
            return true;
        }
        if (LocalRankedSimulator.getInstance().isSeedChangePipelineActive()) {
            return true;
        }
        return match != null && match.getType() == MatchType.PRIVATE && match.isPrivateSeedResolving()
                && match.getStatus() != MatchStatus.START_GEN;
    }

    /** True while a seed-change reseed or seed-change pipeline is active. */
    public static boolean isPreMatchUiBlocked() {
        // Unlike isPreMatchCountdownDeferred, it ignores the private seed-resolve flag.
        // startMatchCountdown uses it to decide whether to lift setBlockBehaviors.
        return seedChangeReseedInProgress
                || LocalRankedSimulator.getInstance().isSeedChangePipelineActive();
    }

    private static void clearPreMatchCountdownState(OnlineMatch match) {
        // Also drops the RUNNING deadline, so a countdown armed for the previous seed cannot fire
        // in the new world. onSeed and a confirmed seed-change vote both call this.
        clearPendingPreMatchCountdown();
        if (match != null) {
            match.clearEachTime(MatchStatus.RUNNING);
        }
    }

    private static long resolvePendingPreMatchEndsAt(int cooldownSec, long storedEndsAtMs) {
        return resolvePreMatchEndsAt(cooldownSec, storedEndsAtMs);
    }

    public static boolean shouldShowPreMatchWorldLoading(OnlineMatch match) {
        // True only in the span after onSeed (START_GEN, no deadline, timer not started) and
        // before a countdown deadline is set.
        if (match == null || match.isTimerStarted()) {
            return false;
        }
        if (match.getEachTime(MatchStatus.RUNNING) != null) {
            return false;
        }
        return match.getStatus() == MatchStatus.START_GEN;
    }

    /**
     * True once the client has joined the running match world.
     */
    public static boolean isClientReadyForPreMatchCountdown() {
        // Ready means WorldCreator is running, has joined the client, and has a current server,
        // and the client's field_1687 and field_1724 are both set.
        WorldCreator creator = WorldCreator.getInstance();
        if (creator == null || !creator.isRunning() || !creator.isClientJoined()) {
            return false;
        }
        if (creator.getCurrentServer() == null) {
            return false;
        }
        class_310 client = class_310.method_1551();
        return client != null && client.field_1687 != null && client.field_1724 != null;
    }

    /** Begin pre-match pacing only after the player has joined the ranked world (seed ready). */
    public static void onPreMatchWorldReady(OnlineMatch match) {
        // Runs the pre-match steps in order: guards, a deferred join request if the client has not
        // joined, the ready report, handling of a passed deadline, the pending m$start, then the
        // local fallback countdown. The attempt counter only reaches its limit through repeated
        // calls.
        if (match == null || match.isTimerStarted()) {
            return;
        }
        if (LocalRankedSimulator.getInstance().isSeedChangePipelineActive()) {
            return;
        }
        if (isPreMatchCountdownDeferred(match)) {
            return;
        }
        MatchStatus status = match.getStatus();
        // Accepts START_GEN, or RUNNING whose timer has not started yet. Everything else is
        // already past the pre-match phase or not in it yet.
        if (status != MatchStatus.START_GEN
                && !(status == MatchStatus.RUNNING && !match.isTimerStarted())) {
            return;
        }
        if (!isClientReadyForPreMatchCountdown()) {
            // A join is requested only when the world is running, the client has not joined, and
            // neither server construction nor a join is already in progress.
            WorldCreator creator = WorldCreator.getInstance();
            if (creator != null && creator.isRunning() && !creator.isClientJoined()
                    && !creator.isServerConstructionInProgress() && !creator.isJoinInProgress()) {
                creator.requestDeferredClientJoin();
            }
            return;
        }
        // Private-room sessions report readiness to the server on each call in START_GEN. The log
        // further down shows the client then waits for a synced m$start.
        if (status == MatchStatus.START_GEN && RemoteRankedSocketClient.hasActivePrivateRoomSession()
                && !isPreMatchCountdownDeferred(match)) {
            WorldGenProgressReporter.reportPreMatchReady();
        }
        // A deadline that has passed means the countdown is over, so the run is started through
        // MatchBeginHelper.tryBegin.
        Long runningAt = match.getEachTime(MatchStatus.RUNNING);
        if (runningAt != null && runningAt <= System.currentTimeMillis()) {
            if (isPreMatchCountdownDeferred(match)) {
                return;
            }
            class_310 client = class_310.method_1551();
            if (client != null && MatchBeginHelper.tryBegin(match, client)) {
                expiredBeginAttempts = 0;
                return;
            }
            // Example: on the 15th failed call, if the last restart was more than 2500 ms ago, the
            // counter resets and a new 10 s countdown starts from now. Inside the 2500 ms window
            // the counter keeps growing, and the next call after the window restarts.
            expiredBeginAttempts++;
            long now = System.currentTimeMillis();
            if (expiredBeginAttempts >= 15 && now - lastCountdownRestartMs > 2500L) {
                expiredBeginAttempts = 0;
                lastCountdownRestartMs = now;
                startMatchCountdown(match, SEED_TYPE_COUNTDOWN_SEC);
            }
            return;
        }
        // A future deadline means the countdown is still running.
        if (runningAt != null) {
            return;
        }
        // A stored m$start takes priority over the local fallback. The method stops if that
        // produced a deadline or a start is still stored.
        applyPendingPreMatchStartIfReady(match);
        if (match.getEachTime(MatchStatus.RUNNING) != null || pendingPreMatchCountdownSec > 0) {
            return;
        }
        // START_GEN with nothing pending: a private-room session without local-fallback permission
        // keeps waiting for the server. Every other case starts the local countdown. A RUNNING
        // match without a started timer does nothing here.
        if (status == MatchStatus.START_GEN) {
            boolean onlinePrivate = RemoteRankedSocketClient.hasActivePrivateRoomSession();
            if (onlinePrivate && !PrivateRoomNetworkMode.canLocalPreMatchFallback(match)) {
                if (!WorldGenProgressReporter.hasPreMatchReadySent()) {
                    MCSRRankedSimulatorMod.LOGGER.info("[MatchFlow] world joined, awaiting synced m$start from server");
                }
                return;
            }
            MCSRRankedSimulatorMod.LOGGER.info("[MatchFlow] world joined, starting {}s pre-match countdown (local)",
                    SEED_TYPE_COUNTDOWN_SEC);
            startMatchCountdown(match, SEED_TYPE_COUNTDOWN_SEC);
        }
    }

    public static void refreshMatchPlayerEloRanks(OnlineMatch match) {
        if (match == null) {
            return;
        }
        // Refreshes the displayed elo rank of every match participant and of LOCAL_PLAYER, so rank
        // badges match the state before the match.
        for (OnlinePlayer player : match.getPlayers()) {
            BasePlayerRender.refreshDisplayEloRank(player);
        }
        if (MCSRRankedSimulatorClient.LOCAL_PLAYER != null) {
            BasePlayerRender.refreshDisplayEloRank(MCSRRankedSimulatorClient.LOCAL_PLAYER);
        }
    }

    public static void register(LocalRankedSimulator sim) {
        // The p$promote and p$demote events share handlers with m$promote and m$demote. p$chat
        // additionally refreshes the room screen. p$refresh and m$update are handled inline below.
        sim.on("m$ready", MatchFlowHandlers::onMatchReady);
        sim.on("m$countdown", MatchFlowHandlers::onCountdown);
        sim.on("m$seed_resolve", MatchFlowHandlers::onSeedResolve);
        sim.on("m$seed_resolve_abort", MatchFlowHandlers::onSeedResolveAbort);
        sim.on("m$seed", MatchFlowHandlers::onSeed);
        sim.on("m$start", MatchFlowHandlers::onStart);
        sim.on("m$end", MatchFlowHandlers::onEnd);
        sim.on("m$result", MatchFlowHandlers::onLegacyResult);
        sim.on("m$pause", MatchFlowHandlers::onPause);
        sim.on("m$unpause", payload -> onUnpause());
        sim.on("m$vote", MatchFlowHandlers::onVoteStart);
        sim.on("m$vote_cancel", MatchFlowHandlers::onVoteCancel);
        sim.on("m$vote_confirm", MatchFlowHandlers::onVoteConfirm);
        sim.on("m$draw_time", MatchFlowHandlers::onDrawVoteTime);
        sim.on("m$disconnect", MatchFlowHandlers::onDisconnect);
        sim.on("m$reconnect", MatchFlowHandlers::onReconnect);
        sim.on("m$inv_update", MatchFlowHandlers::onInvUpdate);
        sim.on("m$stat_update", MatchFlowHandlers::onStatUpdate);
        sim.on("m$info_update", MatchFlowHandlers::onInfoUpdate);
        sim.on("m$elim_warn", payload -> onElimWarn());
        sim.on("m$time_add", MatchFlowHandlers::onTimeAdd);
        sim.on("m$chat_toggle", MatchFlowHandlers::onChatToggle);
        sim.on("m$forfeit", MatchFlowHandlers::onForfeitTimer);
        sim.on("m$join", MatchFlowHandlers::onMemberJoin);
        sim.on("m$leave", MatchFlowHandlers::onMemberLeave);
        sim.on("m$request", MatchFlowHandlers::onJoinRequest);
        sim.on("m$request_update", MatchFlowHandlers::onJoinRequestUpdate);
        sim.on("m$request_update_all", MatchFlowHandlers::onJoinRequestUpdateAll);
        sim.on("m$promote", MatchFlowHandlers::onPromote);
        sim.on("m$demote", MatchFlowHandlers::onDemote);
        sim.on("p$promote", MatchFlowHandlers::onPromote);
        sim.on("p$demote", MatchFlowHandlers::onDemote);
        sim.on("m$timeline", MatchFlowHandlers::onTimeline);
        sim.on("p$worldgen", MatchFlowHandlers::onWorldGenProgress);
        sim.on("p$ready", MatchFlowHandlers::onPlayerReady);
        sim.on("p$chat", payload -> {
            onChat(payload);
            refreshRoomScreen();
        });
        sim.on("p$writing", payload -> MatchChatWidget.latestChatUpdate = System.currentTimeMillis());
        sim.on("p$force_end", payload -> forceEndCurrentMatch(sim));
        sim.on("p$refresh", payload -> {
            // Payload [raw, eventJson?]. The first string is skipped, and name, description and
            // visible are copied onto CURRENT_EVENT only when present. Any parse or type error is
            // swallowed, so fields set before the failing one stay applied.
            if (payload == null || !payload.hasNext()) {
                return;
            }
            try {
                payload.getNextString(); // raw
                if (payload.hasNext()) {
                    JsonObject event = new JsonParser().parse(payload.getNextString()).getAsJsonObject();
                    MockCurrentEvent current = MCSRRankedSimulatorClient.CURRENT_EVENT;
                    if (current != null) {
                        if (event.has("name")) current.setName(event.get("name").getAsString());
                        if (event.has("description")) current.setDescription(event.get("description").getAsString());
                        if (event.has("visible")) current.setVisible(event.get("visible").getAsBoolean());
                    }
                }
            } catch (Exception ignored) {}
        });
        sim.on("p$country_update", MatchFlowHandlers::onCountryUpdate);
        sim.on("p$forfeit", MatchFlowHandlers::onForfeitAck);
        sim.on("m$update", payload -> MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            // Applies the option edit, then re-syncs seed mode: filtered private seed mode for
            // private rooms, manual seed room rules for others. Private rooms reschedule seed-pool
            // warmup even when the payload is empty.
            if (payload != null && payload.hasNext()) {
                match.getOption().applyEditPayload(payload);
                if (match.getType() == MatchType.PRIVATE) {
                    match.getOption().ensurePrivateFilteredSeedMode(false);
                    match.getOption().syncPrivateRoomSeedMode();
                } else {
                    match.getOption().syncManualSeedRoomRules();
                }
            }
            if (match.getType() == MatchType.PRIVATE) {
                RankedSeedPoolService.schedulePrivateRoomWarmup(match);
            }
            // Example: an option edit during COUNTDOWN keeps everyone's ready flag, so the pending
            // start is not undone. In other states every ready flag is cleared before
            // updateReadyState recomputes.
            if (!shouldPreserveReadyOnOptionUpdate(match)) {
                match.clearPlayerReady();
            }
            match.updateReadyState();
            refreshRoomScreen();
        }));
    }

    private static void onMatchReady(SocketPayload payload) {
        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(m -> m.setReadyToStart(payload.getNextBoolean()));
    }

    private static void onWorldGenProgress(SocketPayload payload) {
        // Payload [uuid, progress?]. Missing progress counts as 0, and a malformed UUID is ignored
        // without touching the match.
        if (payload == null || !payload.hasNext()) {
            return;
        }
        String uuidStr = payload.getNextString();
        int progress = payload.hasNext() ? payload.getNextInteger() : 0;
        try {
            UUID uuid = UUID.fromString(uuidStr);
            MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> match.updateWorldGenProgress(uuid, progress));
        } catch (IllegalArgumentException ignored) {
            // ignore malformed uuid
        }
    }

    private static void onSeedResolve(SocketPayload payload) {
        // Payload [replayRange?, resolverUuid?]. Only private matches get seed-resolve state, but
        // the screen updates at the end run for any match. The reporter and the start-pending
        // guard are reset first, so progress from the previous seed does not carry over.
        WorldGenProgressReporter.reset();
        PrivateRoomNavigationGuard.clearStartPending();
        // When the wire omits the range, it is computed from the current match, even for a
        // non-private match that the block below skips.
        int replayRange = payload.hasNext()
                ? payload.getNextInteger()
                : LocalReplayRecorder.resolveReplayRange(MCSRRankedSimulatorClient.getOnlineMatch().orElse(null));
        UUID assignedResolver = payload.hasNext() ? UuidUtils.parse(payload.getNextString()) : null;
        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            if (match.getType() != MatchType.PRIVATE) {
                return;
            }
            // In a private-room session the local simulator is prepared for a seed-resolve handoff
            // before the flags change.
            if (RemoteRankedSocketClient.hasActivePrivateRoomSession()) {
                LocalRankedSimulator.getInstance().prepareForPrivateSeedResolveHandoff();
            }
            // A room still in END from its previous game is prepared for a rematch before the
            // resolve flags below are set.
            if (match.getStatus() == MatchStatus.END) {
                match.prepareForRematch();
            }
            match.setPrivateSeedResolverUuid(assignedResolver);
            match.setPrivateSeedResolving(true);
            match.setStatus(MatchStatus.COUNTDOWN);
            MatchOption resolveOpt = match.getOption();
            // Filtered-pool rooms without a start command drop the previous authoritative seed and
            // hide the seed type until m$seed delivers a new one.
            if (resolveOpt != null && resolveOpt.usesFilteredSeedPool() && !resolveOpt.hasStartCommand()) {
                match.clearAuthoritativeRankedSeed();
                match.setCurrentSeedType(OverworldSeedType.UNKNOWN);
                resolveOpt.getFlag().set(MatchFlag.Type.DISPLAY_SEED_TYPE, false);
            }
            LocalReplayRecorder.configureOnCountdown(match, replayRange);
            refreshMatchPlayerEloRanks(match);
            // Only the client chosen by shouldExecutePrivateSeedWork starts the resolve worker.
            if (shouldExecutePrivateSeedWork(match)) {
                LocalRankedSimulator.getInstance().startPrivateSeedResolveWorker(match, replayRange);
            }
        });
        openMatchRoomIfBackground();
        refreshRoomScreen();
        FriendsScreen.dismissIfPrivateMatchInProgress();
        class_310 client = class_310.method_1551();
        if (client != null) {
            client.execute(() -> MatchBattleScreen.onMatchCountdown(client));
        }
    }

    private static void onCountdown(SocketPayload payload) {
        // Payload [cooldown, replayRange?, endsAt?, serverNow?]. The match-found sound plays
        // before checking for a match. Example: with cooldown 5 and no deadline fields, the
        // COUNTDOWN deadline is now + 5000.
        WorldGenProgressReporter.reset();
        int cooldown = payload.getNextInteger();
        // Fields are positional. If replayRange is absent, no deadline fields follow either, and
        // readSyncDeadline falls back to cooldown seconds.
        int replayRange = payload.hasNext()
                ? payload.getNextInteger()
                : LocalReplayRecorder.resolveReplayRange(MCSRRankedSimulatorClient.getOnlineMatch().orElse(null));
        long countdownEndsAt = readSyncDeadline(payload, cooldown);
        RankedClientSounds.playMatchFoundSound();
        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            if (match.getType() == MatchType.PRIVATE && match.getStatus() == MatchStatus.END) {
                match.prepareForRematch();
            }
            if (match.getType() == MatchType.PRIVATE) {
                // Receiving m$countdown ends any private seed resolve.
                match.setPrivateSeedResolving(false);
            }
            LocalReplayRecorder.configureOnCountdown(match, replayRange);
            refreshMatchPlayerEloRanks(match);
            match.setEachTime(MatchStatus.COUNTDOWN, countdownEndsAt);
            match.setStatus(MatchStatus.COUNTDOWN);
            // For queue matches the queue HUD refreshes and the queue's opponent becomes the first
            // player who is not the local one.
            if (match.getType() != MatchType.PRIVATE) {
                QueueInfoHud.getInstance().onUpdate();
                MCSRRankedSimulatorClient.getCurrentQueue().ifPresent(q ->
                        match.getPlayers().stream().filter(p -> !p.isMe()).findFirst().ifPresent(q::setOpponent));
            }
            // With fake players enabled, the bot joins the match and replaces the opponent set
            // just above.
            if (match.getOption().isAvailableFakePlayer()) {
                match.addPlayer(OnlinePlayer.BOT_PLAYER);
                MCSRRankedSimulatorClient.getCurrentQueue().ifPresent(q -> q.setOpponent(OnlinePlayer.BOT_PLAYER));
            }
            // Time left until the countdown deadline. Example: a deadline 4200 ms ahead gives
            // 4200; a deadline already passed gives 0.
            long seedEmitDelayMs = Math.max(0L, countdownEndsAt - System.currentTimeMillis());
            // Private rooms schedule the start only on the client doing seed work. Non-private
            // matches schedule it on every client.
            if (shouldExecutePrivateSeedWork(match)) {
                LocalRankedSimulator.getInstance().scheduleMatchStart(match, seedEmitDelayMs);
            } else if (match.getType() != MatchType.PRIVATE) {
                LocalRankedSimulator.getInstance().scheduleMatchStart(match, seedEmitDelayMs);
            }
        });
        openMatchRoomIfBackground();
        refreshRoomScreen();
        FriendsScreen.dismissIfPrivateMatchInProgress();
        class_310 client = class_310.method_1551();
        if (client != null) {
            client.execute(() -> MatchBattleScreen.onMatchCountdown(client));
        }
    }

    /**
     * Opens the match screen from the background for a queued non-private match.
     */
    public static void openMatchRoomIfBackground() {
        // Only for a queued, non-private match. On the client thread, battle, waiting, rank-up and
        // main screens are left alone. Any other screen is handed to
        // MatchBattleScreen.openFromBackground.
        class_310 client = class_310.method_1551();
        if (client == null || !MCSRRankedSimulatorClient.getCurrentQueue().isPresent()
                || !MCSRRankedSimulatorClient.getOnlineMatch().isPresent()) {
            return;
        }
        OnlineMatch match = MCSRRankedSimulatorClient.getOnlineMatch().orElse(null);
        if (match != null && match.getType() != MatchType.PRIVATE) {
            client.execute(() -> {
                class_437 screen = client.field_1755;
                if (!(screen instanceof MatchBattleScreen)
                        && !(screen instanceof MatchWaitingScreen)
                        && !(screen instanceof MatchRankUpScreen)
                        && !(screen instanceof RankedMainScreen)) {
                    MatchBattleScreen.openFromBackground(screen);
                }
            });
        }
    }

    private static void onSeed(SocketPayload payload) {
        // Payload [ow, nether, end, rng, seedType, canSeedChange, unusedFlag?, sourceMatchId?,
        // generation?]. Each seed is Base64 text of a decimal long. decodeSeed returns 0 for
        // anything it cannot decode, and 0 counts as a missing seed below.
        long overworld = decodeSeed(payload.getNextString());
        long nether = decodeSeed(payload.getNextString());
        long theEnd = decodeSeed(payload.getNextString());
        long rng = decodeSeed(payload.getNextString());
        String seedTypeRaw = payload.getNextString();
        boolean wireCanSeedChange = payload.getNextBoolean();
        if (payload.hasNext()) {
            payload.getNextBoolean(); // unused flag
        }
        int wireSourceMatchId = 0;
        int wireDeliverGeneration = 0;
        if (payload.hasNext()) {
            wireSourceMatchId = payload.getNextInteger();
        }
        if (payload.hasNext()) {
            wireDeliverGeneration = payload.getNextInteger();
        }
        // Runs before the match lookup, so the generation moves even without a match. Example:
        // wire gen 7 sets expected to 7. With no wire gen, expected goes from 3 to 4, and an
        // m$start still carrying 3 is refused.
        if (wireDeliverGeneration > 0) {
            expectedPreMatchStartGeneration = wireDeliverGeneration;
        } else {
            expectedPreMatchStartGeneration++;
        }
        int wireSourceMatchIdFinal = wireSourceMatchId;
        class_310 client = class_310.method_1551();
        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            // Drops the pending start and the RUNNING deadline of the previous seed before
            // validating. A seed rejected below leaves them cleared.
            clearPreMatchCountdownState(match);
            WorldGenProgressReporter.reset();
            MatchOption roomOpt = match.getOption();
            if (match.getType() == MatchType.PRIVATE && roomOpt != null) {
                roomOpt.ensurePrivateFilteredSeedMode(false);
            }
            boolean manualPresetRoom = roomOpt != null && roomOpt.isManualPresetRoom();
            // Filtered private rooms take seeds from a pool: private type, filtered seed pool, and
            // no start command.
            boolean privateFiltered = match.getType() == MatchType.PRIVATE
                    && roomOpt != null
                    && roomOpt.usesFilteredSeedPool()
                    && !roomOpt.hasStartCommand();
            OverworldSeedType seedType = OverworldSeedType.fromString(seedTypeRaw);
            // Filtered rooms reject a missing overworld seed or a seed type the room rules do not
            // allow. Other private rooms reject a missing overworld seed unless they use manual
            // presets.
            if (privateFiltered) {
                if (overworld == 0L) {
                    MCSRRankedSimulatorMod.LOGGER.warn("[MatchFlow] rejected private m$seed: invalid overworld seed");
                    abortPrivateSeedApply(match);
                    return;
                }
                if (!RankedSeedPoolService.validateWireSeedType(seedType, roomOpt)) {
                    MCSRRankedSimulatorMod.LOGGER.warn("[MatchFlow] rejected private m$seed: seed type {} not allowed by room rules", seedTypeRaw);
                    abortPrivateSeedApply(match);
                    return;
                }
            } else if (match.getType() == MatchType.PRIVATE && !manualPresetRoom && overworld == 0L) {
                MCSRRankedSimulatorMod.LOGGER.warn("[MatchFlow] rejected private m$seed: missing overworld seed");
                abortPrivateSeedApply(match);
                return;
            }
            // Prefer the wire source match id, falling back to the one stored on the match.
            int apiSourceMatchId = wireSourceMatchIdFinal > 0
                    ? wireSourceMatchIdFinal : match.getAuthoritativeSourceMatchId();
            if (privateFiltered) {
                match.clearAuthoritativeRankedSeed();
            }
            // Missing nether, end or rng seeds fall back to the overworld seed. Example: ow 123
            // and ne 0 give ne 123.
            long finalOw = overworld;
            long finalNe = nether != 0L ? nether : finalOw;
            long finalEnd = theEnd != 0L ? theEnd : finalOw;
            long finalRng = rng != 0L ? rng : finalOw;
            // A repeated m$seed with the already applied seeds during a seed-change restart only refreshes display.
            if (match.getStatus() == MatchStatus.START_GEN && match.isSeedChangeRestart()
                    && !seedChangeReseedInProgress
                    && match.getAppliedOverworldSeed() == finalOw && match.getAppliedNetherSeed() == finalNe
                    && match.getAppliedTheEndSeed() == finalEnd && match.getAppliedRngSeed() == finalRng) {
                // The seed-type display is still refreshed, and for filtered rooms the
                // authoritative seed is recorded again, but the world is not restarted.
                applyWireSeedTypeDisplay(match, roomOpt, seedType, manualPresetRoom);
                if (privateFiltered && apiSourceMatchId > 0) {
                    match.applyAuthoritativeRankedSeed(apiSourceMatchId, finalOw,
                            finalNe, finalEnd, finalRng, seedType, match.getCurrentBastionType());
                }
                MCSRRankedSimulatorMod.LOGGER.warn("[MatchFlow] ignored duplicate m$seed during seed change ow={} type={}",
                        finalOw, seedType.name());
                return;
            }
            // Only a manual-preset private room can reach this with a zero overworld seed, and it
            // aborts. Non-private matches get a seed from System.nanoTime(), with the other
            // dimensions defaulted again from it.
            if (finalOw == 0L) {
                if (match.getType() == MatchType.PRIVATE) {
                    abortPrivateSeedApply(match);
                    return;
                }
                finalOw = System.nanoTime();
                finalNe = nether != 0L ? nether : finalOw;
                finalEnd = theEnd != 0L ? theEnd : finalOw;
                finalRng = rng != 0L ? rng : finalOw;
            }
            if (finalNe == 0L || finalOw == 0L) {
                MCSRRankedSimulatorMod.LOGGER.warn("[MatchFlow] rejected m$seed: invalid dimension seeds ow={} ne={}", finalOw, finalNe);
                return;
            }
            // Without a private room session, seeds from the source match's replay win over divergent wire seeds.
            if (privateFiltered && apiSourceMatchId > 0 && !RemoteRankedSocketClient.hasActivePrivateRoomSession()) {
                Optional<ReplayMetaReader.ReplaySeeds> replayOpt = ReplayMetaReader.readSeedsFromMatch(apiSourceMatchId);
                if (replayOpt.isPresent()) {
                    ReplayMetaReader.ReplaySeeds replay = replayOpt.get();
                    if (replay.overworldSeed != finalOw || replay.netherSeed != finalNe) {
                        MCSRRankedSimulatorMod.LOGGER.warn(
                                "[Seed] m$seed/replay mismatch #{}: wire ow={} ne={} replay ow={} ne={}; using replay",
                                apiSourceMatchId, finalOw, finalNe, replay.overworldSeed, replay.netherSeed);
                        finalOw = replay.overworldSeed;
                        finalNe = replay.netherSeed;
                        finalEnd = replay.theEndSeed;
                        finalRng = replay.rngSeed;
                    }
                }
            }
            refreshMatchPlayerEloRanks(match);
            // Manual-preset rooms never allow seed change. Other rooms take the wire flag.
            boolean allowSeedChange = resolveAllowSeedChange(match, wireCanSeedChange, manualPresetRoom);
            if (match.getType() == MatchType.PRIVATE) {
                match.setPrivateSeedResolving(false);
            }
            // Two kinds of restart: a private rematch seed change after the match, or a seed
            // change while the status is playing. Either one sets the restart marker and the
            // reseed flag, which blocks any countdown until onSeedChangeReseedFinished.
            boolean postMatchRematch = match.isPrivatePostMatchRematchSeedChange();
            boolean midMatchSeedChange = match.getStatus().isPlaying();
            if (postMatchRematch) {
                match.prepareForRematch();
            }
            if (midMatchSeedChange) {
                match.prepareForWorldReset();
            }
            boolean seedChangeRestart = midMatchSeedChange || postMatchRematch;
            match.setSeedChangeRestart(seedChangeRestart);
            if (seedChangeRestart) {
                seedChangeReseedInProgress = true;
            }
            // In timed matches a restart clears the start time and the run timer session, so the
            // new run does not keep the old start.
            if (seedChangeRestart && match.getOption() != null && match.getOption().getTimeLimit() > 0) {
                match.setStartTimeMs(0L);
                match.getRunTimer().resetSession();
            }
            match.reset();
            match.setCanSeedChange(allowSeedChange);
            applyWireSeedTypeDisplay(match, roomOpt, seedType, manualPresetRoom);
            match.setAppliedWorldSeeds(finalOw, finalNe, finalEnd, finalRng);
            // The applied seeds are mirrored into the room options.
            if (roomOpt != null) {
                roomOpt.setOverworldSeed(finalOw);
                roomOpt.setNetherSeed(finalNe);
                roomOpt.setTheEndSeed(finalEnd);
                roomOpt.setRngSeed(finalRng);
            }
            if (client != null && match.getType() != MatchType.PRIVATE) {
                client.execute(() -> {
                    QueueInfoHud.getInstance().onUpdate();
                    MCSRRankedSimulatorClient.getCurrentQueue().ifPresent(q ->
                            match.getPlayers().stream().filter(p -> !p.isMe()).findFirst().ifPresent(q::setOpponent));
                });
            }
            // Manual-preset rooms keep their preset seeds. Other rooms drop them once the wire
            // seeds are applied.
            if (roomOpt != null && !manualPresetRoom) {
                roomOpt.clearPresetSeeds();
            }
            // Record the seed's source match for filtered private rooms.
            if (privateFiltered && apiSourceMatchId > 0) {
                match.applyAuthoritativeRankedSeed(apiSourceMatchId, finalOw, finalNe, finalEnd, finalRng,
                        seedType, match.getCurrentBastionType());
            } else if (privateFiltered) {
                MCSRRankedSimulatorMod.LOGGER.warn("[Seed] private m$seed missing sourceMatchId (type={} ow={}); provenance unverified",
                        seedTypeRaw, finalOw);
            }
            // On a fresh start a spectating local player gets a live, active replay processor.
            // Restarts re-arm recording instead.
            if (!midMatchSeedChange && !postMatchRematch) {
                if (MCSRRankedSimulatorClient.LOCAL_PLAYER != null && MCSRRankedSimulatorClient.LOCAL_PLAYER.isSpectator()) {
                    match.getReplayProcessor().setLive(true);
                    match.getReplayProcessor().setActive(true);
                }
            } else {
                restoreReplayAfterMidMatchSeedChange(match);
            }
            // Final state: no deadlines, timer stopped, status START_GEN.
            // shouldShowPreMatchWorldLoading reports this state as loading, and
            // onPreMatchWorldReady waits on it.
            match.clearEachTime(MatchStatus.RUNNING);
            match.clearEachTime(MatchStatus.COUNTDOWN);
            match.setTimerStarted(false);
            match.setStatus(MatchStatus.START_GEN);
            PrivateRoomNavigationGuard.clearStartPending();
            MCSRRankedSimulatorMod.LOGGER.info("[Seed] apply m$seed type={} ow={} ne={} end={} rng={} ref=#{} seedId={}",
                    seedType.name(), finalOw, finalNe, finalEnd, finalRng,
                    match.getReferenceMatchId(), match.getRankedSeedId());
            SimulatorOptions opt = SimulatorOptions.get();
            // Queue size is at least 1 when pre-generating all dimensions, otherwise 0. Priority
            // is the configured match priority when the configured size is above 0, otherwise 3.
            // Example: pre-generation off, size 2, priority 5 give queueSize 0 and priority 5.
            int queueSize = opt.isPreGenerateAllDim() ? Math.max(1, opt.getWorldQueueSizeMatch()) : 0;
            int priority = opt.getWorldQueueSizeMatch() > 0 ? opt.getWorldQueuePriorityMatch() : 3;
            SimWorldStarter.startRankedMatchAfterTransition(match, finalOw, finalNe, finalEnd, finalRng, queueSize, priority);
            LocalRankedSimulator.getInstance().clearSeedChangePipeline();
        });
    }

    /** Re-arms replay recording for the local playing member after a seed change. */
    private static void restoreReplayAfterMidMatchSeedChange(OnlineMatch match) {
        // Only a local player who is not spectating and is a playing member gets recording
        // re-armed, with the range recomputed from the match.
        OnlinePlayer local = MCSRRankedSimulatorClient.LOCAL_PLAYER;
        if (local == null || local.isSpectator()) {
            return;
        }
        boolean playingMember = match.getPlayersExcludeSpectator().stream()
                .anyMatch(p -> p.getUUID().equals(local.getUUID()));
        if (!playingMember) {
            return;
        }
        match.prepareReplayRecording();
        LocalReplayRecorder.configureOnCountdown(match, LocalReplayRecorder.resolveReplayRange(match));
    }

    /** Clears in-flight seed-change state after a rejected m$seed. */
    private static void abortPrivateSeedApply(OnlineMatch match) {
        // Undoes seed work after a rejected m$seed: reseed finished (which may also apply a
        // pending start or a fallback countdown), pipeline cleared, resolve flag off and behaviors
        // unblocked. The match status is left as it was. The room screen refresh is queued on the
        // client thread.
        if (match == null) {
            return;
        }
        onSeedChangeReseedFinished(); // also clears seedChangeReseedInProgress
        LocalRankedSimulator.getInstance().clearSeedChangePipeline();
        match.setPrivateSeedResolving(false);
        match.setBlockBehaviors(false);
        class_310 client = class_310.method_1551();
        if (client != null) {
            client.execute(() -> {
                if (client.field_1755 instanceof MatchRoomScreen) {
                    ((MatchRoomScreen) client.field_1755).refreshFromMatch();
                }
            });
        }
    }

    private static void onSeedResolveAbort(SocketPayload payload) {
        // Payload [reason?], defaulting to "failed". A private match drops back to IDLE, not ready
        // to start, with its resolver and authoritative seed cleared. A red chat message is shown
        // and the reason is logged.
        String reason = payload.hasNext() ? payload.getNextString() : "failed";
        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            if (match.getType() != MatchType.PRIVATE) {
                return;
            }
            LocalRankedSimulator.getInstance().prepareForPrivateSeedResolveHandoff();
            match.setPrivateSeedResolving(false);
            match.setPrivateSeedResolverUuid(null);
            match.clearAuthoritativeRankedSeed();
            match.setBlockBehaviors(false);
            match.setStatus(MatchStatus.IDLE);
            match.setReadyToStart(false);
            PrivateRoomNavigationGuard.clearStartPending();
            RankedClientUtils.addMessage(new class_2588("mcsrranked_simulator.private.seed_resolve_abort")
                    .method_27692(class_124.field_1061));
            MCSRRankedSimulatorMod.LOGGER.warn("[MatchFlow] private seed resolve aborted: {}", reason);
            class_310 client = class_310.method_1551();
            if (client != null) {
                client.execute(() -> {
                    if (client.field_1755 instanceof MatchRoomScreen) {
                        ((MatchRoomScreen) client.field_1755).refreshFromMatch();
                    }
                });
            }
        });
    }

    private static boolean shouldExecutePrivateSeedWork(OnlineMatch match) {
        // Without a private-room session the room manager does seed work. Within a session only
        // the assigned resolver does. Non-private matches never do.
        if (match == null || match.getType() != MatchType.PRIVATE) {
            return false;
        }
        if (!RemoteRankedSocketClient.hasActivePrivateRoomSession()) {
            return match.canManage();
        }
        return match.isAssignedPrivateSeedResolver();
    }

    private static void onStart(SocketPayload payload) {
        // Payload [cooldown, endsAt?, serverNow?, generation?]. A cooldown of zero or less becomes
        // 10 s. A wrong generation is refused before the match is touched.
        int cooldown = payload.getNextInteger();
        if (cooldown <= 0) {
            cooldown = SEED_TYPE_COUNTDOWN_SEC;
        }
        int requestedCooldown = cooldown;
        long runEndsAt = readSyncDeadline(payload, requestedCooldown);
        int wireGeneration = readPreMatchStartGeneration(payload);
        MCSRRankedSimulatorMod.LOGGER.info("[MatchFlow] m$start received cooldown={}s gen={}", requestedCooldown, wireGeneration);
        OnlineMatch matchForStart = MCSRRankedSimulatorClient.getOnlineMatch().orElse(null);
        if (!shouldAcceptPreMatchStart(wireGeneration, matchForStart)) {
            MCSRRankedSimulatorMod.LOGGER.warn("[MatchFlow] ignored m$start gen={} expected={}",
                    wireGeneration, expectedPreMatchStartGeneration);
            return;
        }
        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            // A match whose run already started ignores a repeated start.
            if (match.isTimerStarted() && match.getStatus() == MatchStatus.RUNNING) {
                return;
            }
            // During COUNTDOWN or a private seed resolve the start is stored raw.
            // applyPendingPreMatchStartIfReady applies it once the client has joined the world.
            if (match.getStatus() == MatchStatus.COUNTDOWN
                    || (match.getType() == MatchType.PRIVATE && match.isPrivateSeedResolving())) {
                storePendingPreMatchStart(requestedCooldown, runEndsAt, wireGeneration);
                return;
            }
            // A started timer on a match that is not RUNNING is reset, so the countdown below
            // restarts the run.
            if (match.isTimerStarted()) {
                match.setTimerStarted(false);
            }
            // The resolved deadline is only used if the start is not deferred. The deferred path
            // stores the raw deadline, so it is resolved again when applied.
            long resolvedEnd = resolvePreMatchEndsAt(requestedCooldown, runEndsAt);
            if (mustDeferPreMatchStart(match)) {
                storePendingPreMatchStart(requestedCooldown, runEndsAt, wireGeneration);
                MCSRRankedSimulatorMod.LOGGER.info("[MatchFlow] m$start deferred {}s gen={} (await world join)", requestedCooldown, wireGeneration);
                return;
            }
            if (match.getEachTime(MatchStatus.RUNNING) != null && match.isTimerStarted()) {
                return;
            }
            // Example: cooldown 10 in a private-room session with a future deadline keeps the
            // server deadline. Outside a session it becomes now + 10000.
            startMatchCountdown(match, requestedCooldown, resolvedEnd);
            MCSRRankedSimulatorMod.LOGGER.info("[MatchFlow] m$start synced: {}s countdown (gen={})", requestedCooldown, wireGeneration);
        });
    }

    public static void startMatchCountdownIfNeeded(OnlineMatch match) {
        onPreMatchWorldReady(match);
    }

    public static void startMatchCountdown(OnlineMatch match, int cooldownSec) {
        startMatchCountdown(match, cooldownSec, -1L);
    }

    public static void startMatchCountdown(OnlineMatch match, int cooldownSec, long endsAtMs) {
        // Sets the RUNNING deadline that onPreMatchWorldReady later compares to the clock to begin
        // the run. A null match, a cooldown of zero or less, or any deferral leaves the match
        // unchanged and plays no sound.
        if (match == null || cooldownSec <= 0) {
            return;
        }
        if (isPreMatchCountdownDeferred(match)) {
            return;
        }
        RankedClientSounds.playStartSound();
        long end = resolvePreMatchEndsAt(cooldownSec, endsAtMs);
        long now = System.currentTimeMillis();
        // A resolved deadline at or before now is replaced with now plus cooldown, so the
        // countdown always lies in the future.
        if (end <= now) {
            end = now + cooldownSec * 1000L;
        }
        match.setEachTime(MatchStatus.RUNNING, end);
        if (!isPreMatchUiBlocked()) {
            match.setBlockBehaviors(false);
        }
        // The simulated opponent's pre-match chat is given the countdown length in seconds.
        OpponentPreMatchChatSimulator.onCountdownStarted(LocalRankedSimulator.getInstance(), match, cooldownSec);
        class_310 client = class_310.method_1551();
        if (client != null) {
            MatchBeginHelper.openWaitingScreenIfNeeded(client);
        }
        MCSRRankedSimulatorMod.LOGGER.info("[MatchFlow] pre-match countdown {}s endsAt={}", cooldownSec, end);
    }

    /**
     * {@code m$timeline} shape:
     * {@code [uuid, splitName, timeMs, worldGenProgress, shownOverride?]}.
     * When {@code shownOverride} is absent, visibility comes from the local display rules.
     */
    private static void onTimeline(SocketPayload payload) {
        if (payload == null || !payload.hasNext()) {
            return;
        }
        String uuidStr = payload.getNextString();
        // Defaults: split STARTED by enum name, time 0, progress -1 (meaning no world-gen update),
        // and no shown override.
        String splitName = payload.hasNext() ? payload.getNextString() : MatchSplit.STARTED.name();
        long time = payload.hasNext() ? payload.getNextLong() : 0L;
        int progress = payload.hasNext() ? payload.getNextInteger() : -1;
        Boolean shownOverride = payload.hasNext() ? payload.getNextBoolean() : null;
        try {
            // An empty split becomes STARTED's timeline type. Root node types are dropped
            // entirely.
            String timelineType = (splitName == null || splitName.isEmpty())
                    ? MatchSplit.STARTED.getType() : splitName;
            if (timelineType.endsWith(".root")) {
                return;
            }

            // Lookup tries the timeline type first, then the enum name. For a non-advancement type
            // that matches neither, the null split makes shouldDisplay throw, and the catch below
            // drops the event.
            MatchSplit resolvedSplit = MatchSplit.fromTimelineType(timelineType);
            if (resolvedSplit == null) {
                resolvedSplit = MatchSplit.byName(timelineType);
            }
            // Example: "projectelo.x" is not an advancement, while any other type containing a dot
            // is. Non-advancement splits must be displayable, except the complete and forfeit
            // splits, which always pass.
            final boolean isMcAdvancement = !timelineType.startsWith("projectelo")
                    && timelineType.contains(".");
            if (!isMcAdvancement && resolvedSplit != MatchSplit.COMPLETE_MATCH
                    && resolvedSplit != MatchSplit.FORFEIT_MATCH && !resolvedSplit.shouldDisplay()) {
                return;
            }

            UUID playerUuid = UUID.fromString(uuidStr);
            final MatchSplit split = resolvedSplit;
            final long timelineTime = time;
            final int timelineProgress = progress;
            MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
                // Scouting splits count only in ScoutRouteGameMode. Other non-advancement splits
                // must belong to this match's timeline nodes, except forfeit.
                if (split == MatchSplit.SCOUTING && !(match.getOption().getGameMode() instanceof ScoutRouteGameMode)) {
                    return;
                }
                if (!isMcAdvancement && !MatchTimelineNodes.isTimelineNodeForMatch(split.getType(), match)
                        && split != MatchSplit.FORFEIT_MATCH) {
                    return;
                }

                // Starts from the wire override or the display rules. Below it can still be forced
                // false for a repeated completion or a forfeit after completion.
                boolean shown = shownOverride != null ? shownOverride : MatchTimelineDisplay.resolveShown(match, timelineType);
                OnlinePlayer timelinePlayer = null;
                for (OnlinePlayer p : match.getPlayers()) {
                    if (p.getUUID().equals(playerUuid)) {
                        timelinePlayer = p;
                        break;
                    }
                }
                if (timelinePlayer != null) {
                    // The first completion records place and time and marks the player COMPLETE.
                    // Example: a player already COMPLETE with completion 312000 ms gets shown
                    // false and the log stays untouched.
                    if (split == MatchSplit.COMPLETE_MATCH) {
                        PlayLog completeLog = match.getPlayLog(timelinePlayer);
                        boolean alreadyComplete = timelinePlayer.getStatus() == PlayerStatus.COMPLETE
                                && completeLog.getCompletionTimeMs() > 0L;
                        if (!alreadyComplete) {
                            int place = MatchTimelineDisplay.resolveCompletePlace(match);
                            completeLog.setResult(place, timelineTime);
                            timelinePlayer.setStatus(PlayerStatus.COMPLETE);
                        } else {
                            shown = false;
                        }
                    } else if (split == MatchSplit.FORFEIT_MATCH) {
                        // A forfeit after completion is hidden and leaves the COMPLETE status in
                        // place.
                        if (timelinePlayer.getStatus() == PlayerStatus.COMPLETE) {
                            shown = false;
                        } else {
                            timelinePlayer.setStatus(PlayerStatus.FORFEIT);
                        }
                    } else if (split == MatchSplit.LEAVE_MATCH) {
                        timelinePlayer.setStatus(PlayerStatus.LEAVE);
                    } else if (timelinePlayer.getStatus() == PlayerStatus.OFFLINE) {
                        timelinePlayer.setStatus(PlayerStatus.ONLINE);
                    }
                    if (MatchTimelineDisplay.shouldPostChat(match, timelinePlayer, split, timelineType, shown)) {
                        RankedClientUtils.addMessage(
                                MatchTimelineDisplay.buildChatText(match, timelinePlayer,
                                        timelinePlayer.getNickname(), timelineType, split, timelineTime));
                    }
                }

                // Only shown types are recorded on the match.
                if (shown) {
                    match.recordTimelineType(timelineType);
                }

                // Advancements update splits only when they map to a known displayable split.
                // STARTED updates only when the wire sent STARTED's timeline type or a projectelo
                // type. STARTED reached through its enum name, which is also the default when the
                // split is absent, does not update.
                if (isMcAdvancement) {
                    MatchSplit knownSplit = MatchSplit.fromTimelineType(timelineType);
                    if (knownSplit != null && knownSplit.shouldDisplay()) {
                        match.updateSplit(playerUuid, knownSplit, timelineTime);
                    }
                } else if (split != MatchSplit.STARTED
                        || timelineType.equals(MatchSplit.STARTED.getType())
                        || timelineType.startsWith("projectelo")) {
                    match.updateSplit(playerUuid, split, timelineTime);
                }

                // The local player's own splits also go to an active replay processor.
                OnlinePlayer localReplayPlayer = MCSRRankedSimulatorClient.LOCAL_PLAYER;
                if (localReplayPlayer != null && localReplayPlayer.getUUID().equals(playerUuid)) {
                    MCSRRankedSimulatorClient.getReplayProcessor().filter(ReplayProcessor::isActive)
                            .ifPresent(processor -> processor.updateTimeline(
                                    ReplayProgressTimeline.of(playerUuid, split.getType(), timelineTime)));
                }

                // Progress -1 means the field was absent, so world-gen progress stays unchanged.
                if (timelineProgress >= 0) {
                    match.updateWorldGenProgress(playerUuid, timelineProgress);
                }
            });
        } catch (Exception e) {
            MCSRRankedSimulatorMod.LOGGER.debug("Failed to apply timeline {}", splitName, e);
        }
    }

    private static void onEnd(SocketPayload payload) {
        // Payload [resultJson, eloChanges?]. Everything is parsed before the match is looked up,
        // so a malformed change entry throws before any state changes. A null or missing "uuid"
        // leaves the winner null, which showMatchEndTitle shows as a draw.
        JsonObject resultData = payload.getNextJsonObject();
        JsonArray changeData = payload.hasNext() ? payload.getNextJsonArray() : new JsonArray();

        UUID winnerUuid = null;
        if (resultData.has("uuid") && !resultData.get("uuid").isJsonNull()) {
            winnerUuid = UUID.fromString(resultData.get("uuid").getAsString());
        }
        long time = resultData.has("time") ? resultData.get("time").getAsLong() : 0L;
        int beforePeak = resultData.has("beforePeak") ? resultData.get("beforePeak").getAsInt() : -1;
        int afterPeak = resultData.has("afterPeak") ? resultData.get("afterPeak").getAsInt() : -1;
        int beforeRank = resultData.has("beforeRank") ? resultData.get("beforeRank").getAsInt() : -1;
        int afterRank = resultData.has("afterRank") ? resultData.get("afterRank").getAsInt() : -1;
        boolean forfeited = resultData.has("forfeited") && resultData.get("forfeited").getAsBoolean();

        List<OnlineEloChange> changes = new ArrayList<>();
        for (JsonElement element : changeData) {
            JsonObject o = element.getAsJsonObject();
            UUID uuid = UUID.fromString(o.get("uuid").getAsString());
            int oldElo = o.get("oldElo").getAsInt();
            int newElo = o.get("newElo").getAsInt();
            changes.add(new OnlineEloChange(uuid, oldElo, newElo));
        }

        UUID finalWinner = winnerUuid;
        long finalTime = time;
        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            // An end for a match already in END or FINISHED is ignored, so a repeated m$end has no
            // effect.
            if (match.getStatus() == MatchStatus.END || match.getStatus() == MatchStatus.FINISHED) {
                return;
            }
            if (match.getReplay().getSecretKey() != null) {
                match.getReplay().getPersonalPlayerTracker().stopTracking();
            }
            match.getReplayProcessor().setLive(false);
            match.getReplayProcessor().setActive(false);
            OnlineMatchResult result = new OnlineMatchResult(UUID.randomUUID(), finalWinner, finalTime, changes);
            result.setForfeited(forfeited);
            // Peaks are applied only when both are zero or more, ranks only when both are
            // positive. Example: beforePeak 1200 and afterPeak 1250 set the peak change; a missing
            // afterPeak reads as -1 and skips it.
            if (beforePeak >= 0 && afterPeak >= 0) {
                result.setUpdatedPeak(beforePeak, afterPeak);
            }
            if (beforeRank > 0 && afterRank > 0) {
                result.setUpdatedRank(beforeRank, afterRank);
            }
            // On a forfeited end the local player, if not yet completed, is marked FORFEIT unless
            // their status is already COMPLETE.
            if (forfeited && MCSRRankedSimulatorClient.LOCAL_PLAYER != null && !match.isLocalCompleted()) {
                match.getPlayers().stream()
                        .filter(p -> p.getUUID().equals(MCSRRankedSimulatorClient.LOCAL_PLAYER.getUUID()))
                        .findFirst()
                        .ifPresent(p -> {
                            if (p.getStatus() != PlayerStatus.COMPLETE) {
                                p.setStatus(PlayerStatus.FORFEIT);
                            }
                        });
            }
            match.finalizePlayLogResults(result);
            MatchResultService.applyServerEnd(match, result);
            applyMatchEnd(match, result);
        });
    }

    private static void onLegacyResult(SocketPayload payload) {
        // Payload [unusedString?, timeMs?, winnerUuid?]. It is skipped when a result exists or the
        // match has ended. The result is built by the simulator rather than read from the wire.
        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            if (match.getResult() != null || match.getStatus() == MatchStatus.END || match.getStatus() == MatchStatus.FINISHED) {
                return;
            }
            OnlinePlayer local = MCSRRankedSimulatorClient.LOCAL_PLAYER;
            long timeMs = 420_000L;
            if (payload.hasNext()) {
                payload.getNextString(); // unused field
            }
            if (payload.hasNext()) {
                timeMs = payload.getNextLong();
            }
            // The winner defaults to the local player, and a UUID matching no non-spectator also
            // falls back to the local player. When LOCAL_PLAYER is null the winner stays null.
            OnlinePlayer winner = local;
            if (payload.hasNext()) {
                String winnerUuid = payload.getNextString();
                if (local != null && !local.getUUID().toString().equals(winnerUuid)) {
                    winner = match.getPlayersExcludeSpectator().stream()
                            .filter(p -> p.getUUID().toString().equals(winnerUuid))
                            .findFirst()
                            .orElse(local);
                }
            }
            OnlineMatchResult result = LocalRankedSimulator.getInstance().buildResult(match, timeMs, winner);
            applyMatchEnd(match, result);
        });
    }

    private static void onPause(SocketPayload payload) {
        // A missing flag reads as false. Pausing wraps the current screen in a MatchPauseScreen
        // unless one is already open. Unpausing through this event changes no screen.
        boolean paused = payload.hasNext() && payload.getNextBoolean();
        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            match.setPaused(paused);
            class_310 client = class_310.method_1551();
            if (client != null && paused) {
                client.execute(() -> {
                    if (!(client.field_1755 instanceof MatchPauseScreen)) {
                        client.method_1507(new MatchPauseScreen(client.field_1755));
                    }
                });
            }
        });
    }

    private static void onUnpause() {
        // The match is unpaused even without a client. With one, an open pause screen is replaced
        // by its parent through openScreenDirect.
        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> match.setPaused(false));
        class_310 client = class_310.method_1551();
        if (client == null) {
            return;
        }
        client.execute(() -> {
            if (client.field_1755 instanceof MatchPauseScreen) {
                class_437 parent = ((MatchPauseScreen) client.field_1755).getParent();
                RankedScreenNavigation.openScreenDirect(client, parent);
            }
        });
    }

    private static void onVoteStart(SocketPayload payload) {
        // Payload [voteType]. Type 0 is the seed-change vote; any other type is the draw vote.
        if (!payload.hasNext()) {
            return;
        }
        int voteType = payload.getNextInteger();
        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            // A solo private match records the vote silently.
            if (match.isSoloPrivatePlaying()) {
                match.setVoteStarted(true);
                match.setVoteType(voteType);
                return;
            }
            // Seed-change vote in a private room: only managers track it, without a notification.
            if (voteType == 0 && match.getType() == MatchType.PRIVATE) {
                if (match.canManage()) {
                    match.setVoteStarted(true);
                    match.setVoteType(voteType);
                    match.setVoteWaitingOpponent(false);
                }
                return;
            }
            // Read before setVoteStarted. When true, notifyVoteStarted plays the sound but posts
            // no chat message.
            boolean localInitiated = match.isVoteWaitingOpponent();
            match.setVoteStarted(true);
            match.setVoteType(voteType);
            notifyVoteStarted(voteType, localInitiated);
        });
    }

    private static void onVoteCancel(SocketPayload payload) {
        if (!payload.hasNext()) {
            return;
        }
        int voteType = payload.getNextInteger();
        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            notifyVoteRejected(voteType);
            // Vote rejected/cancelled mid-flight: drop the pending seed-change pipeline and
            // unfreeze the match so the run can continue normally.
            LocalRankedSimulator.getInstance().cancelPendingSeedChange();
            // The seed-change pipeline is dropped and the reseed is ended, so no restart starts
            // from a cancelled vote.
            LocalRankedSimulator.getInstance().clearSeedChangePipeline();
            onSeedChangeReseedFinished();
            // Only a vote this client started records the time and the try count.
            if (match.isVoteWaitingOpponent()) {
                match.setLastVoteTime(System.currentTimeMillis());
                match.addVoteTryCount();
            }
            match.setVoteType(-1);
            match.setVoteWaitingOpponent(false);
            match.setVoteStarted(false);
            match.setBlockBehaviors(false);
        });
    }

    private static void onVoteConfirm(SocketPayload payload) {
        // Payload [voteType]. A confirmed seed-change vote blocks behaviors and clears any
        // pre-match countdown before the restart is scheduled 5000 ms later.
        if (!payload.hasNext()) {
            return;
        }
        int voteType = payload.getNextInteger();
        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            if (voteType == 0) {
                notifyVoteApproved(voteType);
                match.setBlockBehaviors(true);
                clearPreMatchCountdownState(match);
                WorldGenProgressReporter.reset();
            }
            match.setVoteType(-1);
            match.setVoteWaitingOpponent(false);
            match.setVoteStarted(false);
            // Vote fields are reset first, and the restart is scheduled only on the client chosen
            // by shouldScheduleSeedChangeAfterVoteConfirm.
            if (voteType == 0 && shouldScheduleSeedChangeAfterVoteConfirm(match)) {
                LocalRankedSimulator.getInstance().scheduleSeedChangeAfterVoteConfirm(match, SEED_CHANGE_DELAY_MS);
            }
        });
    }

    /** Decides whether this client runs the local seed-change restart after a confirmed vote. */
    private static boolean shouldScheduleSeedChangeAfterVoteConfirm(OnlineMatch match) {
        // Private rooms restart when there is no session or this client manages the room. Ranked
        // and casual matches restart only without a session. Every other type never restarts.
        // Example: a casual match with a session returns false.
        if (match == null) {
            return false;
        }
        boolean wsPrivate = RemoteRankedSocketClient.hasActivePrivateRoomSession();
        if (match.getType() == MatchType.PRIVATE) {
            return !wsPrivate || match.canManage();
        }
        if (match.getType() == MatchType.RANKED || match.getType() == MatchType.CASUAL) {
            return !wsPrivate;
        }
        return false;
    }

    private static void onDrawVoteTime(SocketPayload payload) {
        // Payload [seconds]. Passed to setDrawVoteTimer as is.
        if (!payload.hasNext()) {
            return;
        }
        int seconds = payload.getNextInteger();
        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> match.setDrawVoteTimer(seconds));
    }

    private static void onDisconnect(SocketPayload payload) {
        // Payload [uuid]. While playing, the player is marked as left with a LEAVE_MATCH split. A
        // private room that is not playing removes the player. Other matches are unchanged.
        if (!payload.hasNext()) {
            return;
        }
        UUID uuid = UuidUtils.parse(payload.getNextString());
        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match ->
                match.getPlayers().stream().filter(p -> p.getUUID().equals(uuid)).findFirst().ifPresent(left -> {
                    if (match.getStatus().isPlaying()) {
                        left.setWaitingResponse(true);
                        left.setStatus(PlayerStatus.LEAVE);
                        // Uses TimerBridge's elapsed time, or the time since the match start when
                        // that is zero. Example: elapsed 0 and a start 10000 ms ago give 10000.
                        long timeMs = Math.max(0L, TimerBridge.getElapsedMs());
                        if (timeMs <= 0L && match.getStartTimeMs() > 0L) {
                            timeMs = Math.max(0L, System.currentTimeMillis() - match.getStartTimeMs());
                        }
                        match.updateSplit(left.getUUID(), MatchSplit.LEAVE_MATCH, timeMs);
                    } else if (match.getType() == MatchType.PRIVATE) {
                        match.removePlayer(left);
                        match.updateReadyState();
                        refreshRoomScreen();
                    }
                }));
    }

    private static void onReconnect(SocketPayload payload) {
        // Payload [uuid]. Every matching player, not just the first, stops waiting, and a LEAVE or
        // OFFLINE status goes back to ONLINE.
        if (!payload.hasNext()) {
            return;
        }
        UUID uuid = UuidUtils.parse(payload.getNextString());
        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match ->
                match.getPlayers().stream().filter(p -> p.getUUID().equals(uuid)).forEach(p -> {
                    p.setWaitingResponse(false);
                    if (p.getStatus() == PlayerStatus.LEAVE || p.getStatus() == PlayerStatus.OFFLINE) {
                        p.setStatus(PlayerStatus.ONLINE);
                    }
                }));
    }

    private static void onInvUpdate(SocketPayload payload) {
        // Payload [uuid, data?]. Missing data is passed on as an empty string.
        if (!payload.hasNext()) {
            return;
        }
        UUID uuid = UuidUtils.parse(payload.getNextString());
        String data = payload.hasNext() ? payload.getNextString() : "";
        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match ->
                match.getPlayers().stream().filter(p -> p.getUUID().equals(uuid)).findFirst()
                        .ifPresent(p -> match.updateInventory(p, data)));
    }

    private static void onStatUpdate(SocketPayload payload) {
        // Payload [uuid, data?]. Same shape as m$inv_update; only the match method differs.
        if (!payload.hasNext()) {
            return;
        }
        UUID uuid = UuidUtils.parse(payload.getNextString());
        String data = payload.hasNext() ? payload.getNextString() : "";
        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match ->
                match.getPlayers().stream().filter(p -> p.getUUID().equals(uuid)).findFirst()
                        .ifPresent(p -> match.updateStats(p, data)));
    }

    private static void onInfoUpdate(SocketPayload payload) {
        // Payload [blindLevel]. Only the first player who is not the local one gets it as the
        // play-log score.
        if (!payload.hasNext()) {
            return;
        }
        int blindLevel = payload.getNextInteger();
        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            for (OnlinePlayer player : match.getPlayers()) {
                if (!player.isMe()) {
                    match.getPlayLog(player).setScore(blindLevel);
                    break;
                }
            }
        });
    }

    private static void onElimWarn() {
    }

    private static void onTimeAdd(SocketPayload payload) {
        // Payload [seconds]. Passed to setTimeAddition as is.
        if (!payload.hasNext()) {
            return;
        }
        int seconds = payload.getNextInteger();
        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> match.setTimeAddition(seconds));
    }

    private static void onChatToggle(SocketPayload payload) {
        // Payload [disabled]. onChat reads the stored flag to drop messages from members who
        // cannot manage the room.
        if (!payload.hasNext()) {
            return;
        }
        boolean disabled = payload.getNextBoolean();
        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            match.setChatDisabled(disabled);
            refreshRoomScreen();
        });
    }

    private static void notifyVoteStarted(int voteType, boolean localInitiated) {
        // Sound and message run on the client thread. A vote this client started gets the sound
        // without the chat text.
        class_310 client = class_310.method_1551();
        if (client == null) {
            return;
        }
        client.execute(() -> {
            RankedClientSounds.playSound(class_3417.field_14622, 1.0F, 0.8F);
            if (localInitiated) {
                return;
            }
            if (voteType == 0) {
                RankedClientUtils.addMessage(new class_2588("projectelo.text.started_seed_change_vote").method_27692(class_124.field_1054));
            } else {
                RankedClientUtils.addMessage(new class_2588("projectelo.text.started_draw_vote")
                        .method_27695(new class_124[]{class_124.field_1054, class_124.field_1056}));
            }
        });
    }

    private static void notifyVoteRejected(int voteType) {
        // The message key depends on the vote type: seed change for type 0, draw for any other.
        class_310 client = class_310.method_1551();
        if (client == null) {
            return;
        }
        client.execute(() -> {
            RankedClientSounds.playSound(class_3417.field_14624, 1.0F, 0.8F);
            String key = voteType == 0
                    ? "projectelo.text.rejected_seed_change_vote"
                    : "projectelo.text.rejected_draw_vote";
            RankedClientUtils.addMessage(new class_2588(key).method_27692(class_124.field_1061));
        });
    }

    private static void notifyVoteApproved(int voteType) {
        // The sound plays for any type, but only a seed-change approval posts a message.
        class_310 client = class_310.method_1551();
        if (client == null) {
            return;
        }
        client.execute(() -> {
            RankedClientSounds.playSound(class_3417.field_14622, 2.0F, 0.8F);
            if (voteType == 0) {
                RankedClientUtils.addMessage(new class_2588("projectelo.text.approved_seed_change_vote").method_27692(class_124.field_1060));
            }
        });
    }

    private static void onForfeitTimer(SocketPayload payload) {
        // Payload [seconds]. Passed to setForfeitTimer as is.
        if (!payload.hasNext()) {
            return;
        }
        int seconds = payload.getNextInteger();
        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> match.setForfeitTimer(seconds));
    }

    private static void onForfeitAck(SocketPayload payload) {
        // Payload [success]. The screen is captured on the client thread before navigation. On
        // success the confirm screen's runnable runs, and then openScreenDirect is called with
        // null.
        if (!payload.hasNext()) {
            return;
        }
        boolean success = payload.getNextBoolean();
        class_310 client = class_310.method_1551();
        if (client == null) {
            return;
        }
        client.execute(() -> {
            class_437 screen = client.field_1755;
            if (success) {
                MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
                    OnlinePlayer local = MCSRRankedSimulatorClient.LOCAL_PLAYER;
                    match.setLocalForfeited(true);
                    if (local != null) {
                        PrivateMatchEndResolver.markPlayerForfeit(match, local);
                    }
                    boolean soloPrivateEnd = match.isSoloPrivatePlaying();
                    // Except in solo private play, the local forfeit ends replay tracking and
                    // switches to spectating.
                    if (!soloPrivateEnd) {
                        if (match.getReplay().getSecretKey() != null) {
                            match.getReplay().getPersonalPlayerTracker().stopTracking();
                        }
                        match.getReplayProcessor().setLive(false);
                        match.getReplayProcessor().setActive(false);
                        RankedClientUtils.changeSpectate();
                    }
                    // Without a session, a private match still playing decides its own end here.
                    if (match.getType() == MatchType.PRIVATE && match.getStatus().isPlaying()
                            && !RemoteRankedSocketClient.hasActivePrivateRoomSession()) {
                        PrivateMatchEndResolver.tryResolveEnd(LocalRankedSimulator.getInstance(), match, "FORFEIT");
                    }
                });
                MessageToast.show(new class_2588("projectelo.text.has_been_forfeited"));
                if (screen instanceof ForfeitMatchConfirmScreen) {
                    ((ForfeitMatchConfirmScreen) screen).getRunnable().run();
                }
                RankedScreenNavigation.openScreenDirect(client, null);
            } else {
                // On failure the confirm screen is reset to accept another attempt.
                MessageToast.show(new class_2588("projectelo.text.forfeit_failed"));
                if (screen instanceof ForfeitMatchConfirmScreen) {
                    ((ForfeitMatchConfirmScreen) screen).resetWaiting();
                }
            }
        });
    }

    /**
     * Applies the match end for the given {@link OnlineMatchResult}.
     */
    static void applyMatchEndIfPending(OnlineMatch match, OnlineMatchResult result) {
        // Package-visible entry to applyMatchEnd for callers outside this class.
        applyMatchEnd(match, result);
    }

    private static void applyMatchEnd(OnlineMatch match, OnlineMatchResult result) {
        // The END and FINISHED check makes repeated calls harmless. Bot, post-match chat and
        // timeline simulators are handled before the match is marked END with behaviors blocked.
        if (match == null || result == null) {
            return;
        }
        if (match.getStatus() == MatchStatus.END
                || match.getStatus() == MatchStatus.FINISHED) {
            return;
        }
        BotPlayerRuntime.cancel();
        OpponentPostMatchGgSimulator.onMatchSettlement(LocalRankedSimulator.getInstance(), match);
        OpponentTimelineSimulator.cancel();
        match.setResult(result);
        match.finalizePlayLogResults(result);
        match.setStatus(MatchStatus.END);
        match.setTimerStarted(false);
        match.setBlockBehaviors(true);
        // Match is over: stop the timer unless spectating after the end.
        if (!SimulatorOptions.get().isSpectateAtEnds())
            TimerBridge.pauseTimer("match ended");
        // The queue is cleared and background servers are shut down even when there is no client.
        LocalRankedSimulator.getInstance().clearQueueAfterMatch();
        WorldCreator.getInstance().shutdownBackgroundServers();
        class_310 client = class_310.method_1551();
        if (client == null) {
            return;
        }
        // With a client the teleport flag stays on during the end sequence. The background task
        // turns it off about nine seconds later, and openPostMatchScreen turns it on again.
        MCSRRankedSimulatorClient.AVAILABLE_TELEPORT = true;
        client.execute(() -> {
            // The chat visibility is saved before the empty-screen branch changes it, and
            // openPostMatchScreen restores it.
            class_1659 chatVisibility = client.field_1690.field_1877;
            RankedScreenNavigation.dismissWorkingScreen(client);
            RankedClientUtils.closeScreen();
            if (SimulatorOptions.get().isSpectateAtEnds()) {
                RankedClientUtils.changeSpectate();
            } else {
                client.method_1507(new EmptyRankedScreen());
                client.field_1690.field_1877 = class_1659.field_7536;
            }
            showMatchEndTitle(client, match, result);
            // The delays run on THREAD_EXECUTOR, so the client thread stays free: 1 s to the end
            // sound, 8 s more before the teleport flag turns off, then 1 s before the post-match
            // screen. An interrupt skips the remaining delay and still opens the screen.
            MCSRRankedSimulatorClient.THREAD_EXECUTOR.submit(() -> {
                try {
                    Thread.sleep(1000L);
                    RankedClientSounds.playEndSound();
                    Thread.sleep(8000L);
                    MCSRRankedSimulatorClient.AVAILABLE_TELEPORT = false;
                    Thread.sleep(1000L);
                } catch (InterruptedException ignored) {
                    Thread.currentThread().interrupt();
                }
                client.execute(() -> openPostMatchScreen(client, match, result, chatVisibility));
            });
        });
    }

    private static void openPostMatchScreen(class_310 client, OnlineMatch match, OnlineMatchResult result, class_1659 chatVisibility) {
        // Private matches get MatchResultScreen. Others get MatchBattleScreen with the result,
        // wrapped in MatchRankUpScreen when MatchRankUpScreen.isAvailable(result), using tiers
        // from the before and after peaks.
        MCSRRankedSimulatorClient.AVAILABLE_TELEPORT = true;
        if (client.field_1705 != null) {
            client.field_1705.method_1743().method_1817();
        }
        if (match.getType() == MatchType.PRIVATE) {
            if (result == null) {
                return;
            }
            client.method_1507(new MatchResultScreen(match));
            client.field_1690.field_1877 = chatVisibility;
            return;
        }
        RankedScreen resultScreen = new MatchBattleScreen(null, match.getType(), result, match.getQueue());
        if (MatchRankUpScreen.isAvailable(result)) {
            client.method_1507(new MatchRankUpScreen(resultScreen,
                    PlayerTier.fromScore(result.getBeforePeak()),
                    PlayerTier.fromScore(result.getAfterPeak())));
        } else {
            client.method_1507(resultScreen);
        }
        client.field_1690.field_1877 = chatVisibility;
    }

    /**
     * Shows a local completion presentation while the match result is still pending.
     */
    static void applyLocalCompletePresentation(long timeMs) {
        // Unlike onEnd, the replay processor is only set not live and stays active.
        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            if (match.getReplay().getSecretKey() != null) {
                match.getReplay().getPersonalPlayerTracker().stopTracking();
            }
            match.getReplayProcessor().setLive(false);
        });
        class_310 client = class_310.method_1551();
        if (client == null) {
            return;
        }
        // The time shown is at least 1 ms. Example: timeMs 0 is shown as 1 ms.
        long finalTime = Math.max(1L, timeMs);
        client.execute(() -> {
            RankedClientUtils.changeSpectate();
            RankedClientUtils.closeScreen();
            showPersonalCompleteTitle(client, finalTime);
            RankedClientSounds.playEndSound();
        });
    }

    private static void showPersonalCompleteTitle(class_310 client, long finalTime) {
        if (client.field_1705 == null) {
            return;
        }
        class_2561 title = new class_2588("projectelo.title.completed")
                .method_27695(new class_124[]{class_124.field_1060, class_124.field_1067});
        class_2561 subtitle = new class_2588("projectelo.text.match.final_time")
                .method_10852(new class_2585(String.format(" (%s)", TimeFormatUtils.timeToStringFormat(finalTime)))
                        .method_27692(class_124.field_1065));
        client.field_1705.method_1763(title, null, 0, 0, 0);
        client.field_1705.method_1763(null, subtitle, 0, 0, 0);
        client.field_1705.method_1763(null, null, 20, 120, 20);
    }

    private static void showMatchEndTitle(class_310 client, OnlineMatch match, OnlineMatchResult result) {
        // The winner is looked up among the players. A winner UUID matching nobody is shown as a
        // draw.
        if (client.field_1705 == null) {
            return;
        }
        OnlinePlayer winner = null;
        if (result.getWinner() != null) {
            for (OnlinePlayer player : match.getPlayers()) {
                if (player.getUUID().equals(result.getWinner())) {
                    winner = player;
                    break;
                }
            }
        }
        class_2561 title;
        // Private matches and draws use the neutral title, coloured by outcome. Other matches use
        // win or lose titles.
        if (match.getType() == MatchType.PRIVATE || winner == null) {
            class_124 color = winner == null ? class_124.field_1075 : winner.isMe() ? class_124.field_1054 : class_124.field_1061;
            title = new class_2588("projectelo.title.match_done")
                    .method_27695(new class_124[]{color, class_124.field_1067});
        } else if (winner.isMe()) {
            title = new class_2588("projectelo.title.match_done.win")
                    .method_27695(new class_124[]{class_124.field_1054, class_124.field_1067});
        } else {
            title = new class_2588("projectelo.title.match_done.lose")
                    .method_27695(new class_124[]{class_124.field_1061, class_124.field_1067});
        }

        // A draw has an empty time suffix. Otherwise the final time is shown in parentheses.
        String timeSuffix = winner == null ? ""
                : " (" + TimeFormatUtils.timeToStringFormat(result.getFinalTime()) + ")";
        client.field_1705.method_1763(title, null, 0, 0, 0);
        class_2561 subtitle;
        if (winner != null) {
            subtitle = new class_2588("projectelo.title.match_done.winner")
                    .method_10852(new class_2585(": "))
                    .method_10852(new class_2585(winner.getNickname()).method_27692(class_124.field_1054))
                    .method_10852(new class_2585(timeSuffix).method_27692(class_124.field_1075));
        } else {
            subtitle = new class_2588("projectelo.title.match_done.draw")
                    .method_10852(new class_2585(timeSuffix).method_27692(class_124.field_1075));
        }
        client.field_1705.method_1763(null, subtitle, 0, 0, 0);
        client.field_1705.method_1763(null, null, 20, 120, 20);
    }

    private static void onChat(SocketPayload payload) {
        // Payload [uuid, message]. The mask is applied before the sender is checked. A sender who
        // is not in the match is dropped.
        if (!payload.hasNext()) {
            return;
        }
        String uuidStr = payload.getNextString();
        if (!payload.hasNext()) {
            return;
        }
        String message = payload.getNextString();
        if (SimulatorOptions.get().isFilterChat()) {
            message = ChatFilterUtils.mask(message);
        }
        String finalMessage = message;
        UUID playerUuid = UuidUtils.parse(uuidStr);
        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            for (OnlinePlayer player : match.getPlayers()) {
                if (!player.getUUID().equals(playerUuid)) {
                    continue;
                }
                // With chat disabled, a non-spectator who cannot manage the room is dropped.
                // Spectators always get through.
                if (!player.isSpectator() && match.isChatDisabled() && !match.canManage(player)) {
                    return;
                }
                class_310 client = class_310.method_1551();
                if (client != null) {
                    client.execute(() -> {
                        MatchChatWidget.addPlayerChat(player, finalMessage, true);
                        // The background-chat notification flag is set only when
                        // client.method_1569() returns false and the option is on.
                        if (!client.method_1569() && SimulatorOptions.get().isNotificationBackgroundChat()) {
                            match.setNotifyChat(true);
                        }
                    });
                }
                break;
            }
        });
    }

    private static void onPlayerReady(SocketPayload payload) {
        // Payload [uuid, ready]. The ready state is recomputed even when no player matches the
        // UUID.
        if (!payload.hasNext()) {
            return;
        }
        String uuidStr = payload.getNextString();
        boolean ready = payload.getNextBoolean();
        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            OnlinePlayer player = match.findPlayerForReadyWire(uuidStr);
            if (player != null) {
                match.setPlayerReady(player, ready);
            }
            match.updateReadyState();
            refreshRoomScreen();
        });
    }

    private static void onMemberJoin(SocketPayload payload) {
        // Payload [playerData]. Malformed data is ignored. A UUID already in the match is not
        // added again, but the room screen still refreshes.
        if (!payload.hasNext()) {
            return;
        }
        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            String raw = payload.getNextString();
            OnlinePlayer player;
            try {
                player = OnlinePlayer.of(raw);
            } catch (Exception e) {
                return;
            }
            boolean exists = match.getPlayers().stream().anyMatch(p -> p.getUUID().equals(player.getUUID()));
            if (!exists) {
                match.addPlayer(player);
                match.updateReadyState();
                BasePlayerRender.refreshDisplayEloRank(player);
                PlayerSkinCache.preloadPlayer(player);
            }
            refreshRoomScreen();
        });
    }

    private static void onMemberLeave(SocketPayload payload) {
        // Payload [uuid, kicked?]. The host's UUID is captured before removal, so a leaving host
        // can still be detected after the player is gone.
        if (!payload.hasNext()) {
            return;
        }
        String uuid = payload.getNextString();
        boolean kicked = payload.hasNext() && payload.getNextBoolean();
        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            UUID hostUuid = match.getHostPlayer() != null ? match.getHostPlayer().getUUID() : null;
            match.getPlayers().stream()
                    .filter(p -> p.getUUID().toString().equals(uuid))
                    .findFirst()
                    .ifPresent(left -> {
                        match.removePlayer(left);
                        // A kicked local player gets a message, and the world session is torn
                        // down. A kicked member during preparation gets a timeout message naming
                        // them.
                        if (kicked && MCSRRankedSimulatorClient.LOCAL_PLAYER != null
                                && left.getUUID().equals(MCSRRankedSimulatorClient.LOCAL_PLAYER.getUUID())) {
                            class_310 client = class_310.method_1551();
                            if (client != null && client.field_1724 != null) {
                                client.field_1724.method_7353(
                                        new class_2588("projectelo.toast.kicked_from_room"), false);
                            }
                            if (client != null) {
                                WorldSessionTeardown.teardownPreviousSession(client);
                            }
                            WorldGenProgressReporter.reset();
                        } else if (kicked && match.getStatus().isPreparing()) {
                            class_310 client = class_310.method_1551();
                            if (client != null && client.field_1724 != null) {
                                client.field_1724.method_7353(
                                        new class_2588("projectelo.toast.player_worldgen_timeout", left.getNickname()),
                                        false);
                            }
                        }
                    });
            // Without a websocket session, hand the host role to the first remaining player when the host leaves.
            if (hostUuid != null && hostUuid.toString().equals(uuid)
                    && !RemoteRankedSocketClient.hasActivePrivateRoomSession()) {
                // The host role goes to the first remaining non-spectator, if any.
                match.getPlayersExcludeSpectator().stream()
                        .findFirst()
                        .ifPresent(match::setHostPlayer);
            }
            match.updateReadyState();
            refreshRoomScreen();
        });
    }

    private static void onJoinRequest(SocketPayload payload) {
        // Payload [playerData]. Malformed data is ignored.
        if (!payload.hasNext()) {
            return;
        }
        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            String raw = payload.getNextString();
            try {
                OnlinePlayer pending = OnlinePlayer.of(raw);
                match.getPendingPlayers().add(pending);
                PlayerSkinCache.preloadPlayer(pending);
                refreshRoomScreen();
            } catch (Exception ignored) {
            }
        });
    }

    private static void onJoinRequestUpdate(SocketPayload payload) {
        // Payload [uuid, resultCode?]. The pending entry for that UUID is removed.
        if (!payload.hasNext()) {
            return;
        }
        String uuidRaw = payload.getNextString();
        int resultCode = payload.hasNext() ? payload.getNextInteger() : 1;
        UUID uuid = UuidUtils.parse(uuidRaw);
        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            match.getPendingPlayers().removeIf(p -> p.getUUID().equals(uuid));
            refreshRoomScreen();
        });
    }

    private static void onJoinRequestUpdateAll(SocketPayload payload) {
        // Payload [uuids]. An empty string clears every pending request. Otherwise the
        // semicolon-separated UUIDs are removed one by one and empty segments are skipped.
        // Example: "a;;b" removes two.
        if (!payload.hasNext()) {
            return;
        }
        String joined = payload.getNextString();
        if (joined == null || joined.isEmpty()) {
            MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
                match.getPendingPlayers().clear();
                refreshRoomScreen();
            });
            return;
        }
        for (String part : joined.split(";")) {
            if (part.isEmpty()) {
                continue;
            }
            UUID uuid = UuidUtils.parse(part);
            MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match ->
                    match.getPendingPlayers().removeIf(p -> p.getUUID().equals(uuid)));
        }
        refreshRoomScreen();
    }

    private static void onCountryUpdate(SocketPayload payload) {
        // Payload [code]. Ignored without a local player. An empty or null code sets the country
        // to "xx" and stores null.
        if (!payload.hasNext() || MCSRRankedSimulatorClient.LOCAL_PLAYER == null) {
            return;
        }
        String code = payload.getNextString();
        if (code != null && !code.isEmpty()) {
            MCSRRankedSimulatorClient.LOCAL_PLAYER.setCountry(code);
            LocalSimulationData.setCountryCode(code);
        } else {
            MCSRRankedSimulatorClient.LOCAL_PLAYER.setCountry("xx");
            LocalSimulationData.setCountryCode(null);
        }
    }

    private static void onPromote(SocketPayload payload) {
        applyCoHostChange(payload, true);
    }

    private static void onDemote(SocketPayload payload) {
        applyCoHostChange(payload, false);
    }

    private static void applyCoHostChange(SocketPayload payload, boolean promote) {
    }

    /**
     * Removes an offline member from a private room; during a running match the member is
     * marked as left instead of being removed.
     */
    public static void evictOfflineLobbyMember(UUID uuid) {
        if (uuid == null) {
            // Leaving during a running match records elapsed time the same way as onDisconnect.
            return;
        }
        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            if (match.getType() != MatchType.PRIVATE) {
                return;
            }
            match.getPlayers().stream()
                    .filter(p -> p.getUUID().equals(uuid))
                    .findFirst()
                    .ifPresent(left -> {
                        if (match.getStatus().isPlaying()) {
                            left.setWaitingResponse(true);
                            left.setStatus(PlayerStatus.LEAVE);
                            long timeMs = Math.max(0L, TimerBridge.getElapsedMs());
                            if (timeMs <= 0L && match.getStartTimeMs() > 0L) {
                                timeMs = Math.max(0L, System.currentTimeMillis() - match.getStartTimeMs());
                            }
                            match.updateSplit(left.getUUID(), MatchSplit.LEAVE_MATCH, timeMs);
                            refreshRoomScreen();
                            return;
                        }
                        match.removePlayer(left);
                        match.updateReadyState();
                        refreshRoomScreen();
                    });
        });
    }

    private static void refreshRoomScreen() {
        // Runs on the caller's thread, unlike the refreshes queued through client.execute
        // elsewhere in this class.
        class_310 client = class_310.method_1551();
        if (client != null && client.field_1755 instanceof MatchRoomScreen) {
            ((MatchRoomScreen) client.field_1755).refreshFromMatch();
        }
    }

    /** During seed resolve / countdown, {@code m$update} must not reset per-player {@code ready}. */
    static boolean shouldPreserveReadyOnOptionUpdate(OnlineMatch match) {
        // Non-private matches never keep ready flags. Besides the javadoc cases, isPreparing and
        // playing statuses also keep them.
        if (match == null || match.getType() != MatchType.PRIVATE) {
            return false;
        }
        MatchStatus status = match.getStatus();
        return match.isPrivateSeedResolving()
                || match.isPreparing()
                || status == MatchStatus.COUNTDOWN
                || status == MatchStatus.START_GEN
                || status.isPlaying();
    }

    private static void forceEndCurrentMatch(LocalRankedSimulator sim) {
        // Only a playing match is force-ended.
        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            if (!match.getStatus().isPlaying()) {
                return;
            }
            PrivateMatchEndResolver.applyForceEnd(sim, match);
        });
    }

    /** Keeps the wire {@code canSeedChange} flag unless the room uses manual preset seeds. */
    private static boolean resolveAllowSeedChange(OnlineMatch match, boolean wireCanSeedChange, boolean manualPresetRoom) {
        if (manualPresetRoom) {
            return false;
        }
        return wireCanSeedChange;
    }

    private static long decodeSeed(String encoded) {
        // Base64 text, decoded as UTF-8, trimmed and parsed as a decimal long. Example: decoded
        // text " 42" gives 42. Any failure gives 0, which onSeed treats as a missing seed.
        try {
            String decoded = new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8);
            return Long.parseLong(decoded.trim());
        } catch (Exception e) {
            return 0L;
        }
    }

    /** Applies the wire seed type for display; rooms with a start command or manual preset show UNKNOWN. */
    private static void applyWireSeedTypeDisplay(
            OnlineMatch match,
            MatchOption roomOpt,
            OverworldSeedType seedType,
            boolean manualPresetRoom
    ) {
        if (match == null) {
            return;
        }
        if (roomOpt != null && (roomOpt.hasStartCommand() || manualPresetRoom)) {
            match.setCurrentSeedType(OverworldSeedType.UNKNOWN);
            return;
        }
        match.setCurrentSeedType(seedType);
        // The DISPLAY_SEED_TYPE flag is switched on for known types and never switched off here.
        if (seedType != OverworldSeedType.UNKNOWN && roomOpt != null) {
            roomOpt.getFlag().set(MatchFlag.Type.DISPLAY_SEED_TYPE, true);
        }
    }
}
