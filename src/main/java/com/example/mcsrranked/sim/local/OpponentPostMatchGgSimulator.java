/*
 * Sends at most one GG chat reply per ranked match to a human opponent, using one shared daemon
 * scheduler thread. scheduleForMatch resets all state, stores the match code as a token and may
 * schedule one pre-end attempt a random 3–8 s before the predicted opponent finish.
 * onMatchSettlement cancels that attempt and, if nothing was sent, schedules one fallback attempt
 * within 0–3 s. Each attempt does nothing unless its captured token still equals the stored one,
 * the 80% roll passes and the live match still fits its phase. ggSent then blocks any further send
 * until cancel resets it.
 */
package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.model.MatchStatus;
import com.example.mcsrranked.sim.model.MatchType;
import com.example.mcsrranked.sim.model.OnlineMatch;
import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.example.mcsrranked.sim.world.TimerBridge;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Around the end of a ranked match: occasionally sends GG to the match opponent (80%).
 *
 * <p>Schedule: opponent simulated finish minus random 3–8s → one attempt at that time (no rolling retry).
 * If no GG was sent before settlement, one fallback attempt within the first 3s after settlement.
 */
public final class OpponentPostMatchGgSimulator {

    private static final String[] GG_MESSAGES = {"gg", "GG"};
    /**
     * Compared against nextDouble() in [0, 1), so each attempt that reaches the roll sends with
     * 80% chance. A failed pre-end roll leaves ggSent false, so the fallback gets its own roll,
     * for up to 1 - 0.2 * 0.2 = 96% overall.
     */
    private static final double GG_CHANCE = 0.8;
    /**
     * nextLong's upper bound is exclusive, so the call site adds 1 to make 8000 ms reachable.
     */
    private static final long PRE_END_MIN_MS = 3_000L;
    private static final long PRE_END_MAX_MS = 8_000L;
    /** Max delay after settlement for fallback send. */
    private static final long SETTLEMENT_WINDOW_MS = 3_000L;

    /**
     * A single thread runs both kinds of attempt one at a time, and as a daemon it does not keep
     * the JVM alive.
     */
    private static final ScheduledExecutorService SCHEDULER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "mcsrranked-postmatch-gg");
        thread.setDaemon(true);
        return thread;
    });

    private static volatile ScheduledFuture<?> pendingPreEndTask;
    private static volatile ScheduledFuture<?> pendingSettlementTask;
    /**
     * Checked by every attempt and by onMatchSettlement; only cancel clears it.
     */
    private static final AtomicBoolean ggSent = new AtomicBoolean(false);
    /**
     * Limits the fallback to one per match even if onMatchSettlement is called repeatedly.
     */
    private static final AtomicBoolean settlementScheduled = new AtomicBoolean(false);
    /**
     * A task whose captured token differs from this value does nothing, so tasks left from an
     * earlier match cannot send.
     */
    private static volatile String matchToken;

    private OpponentPostMatchGgSimulator() {
    }

    /**
     * Example: predicted finish 600000 ms and lead 5000 give a send point of 595000; with the
     * timer at 120000, the task fires in 475000 ms. If there is no prediction or the send point
     * has already passed, only the settlement fallback remains.
     */
    public static void scheduleForMatch(LocalRankedSimulator sim, OnlineMatch match, long predictedOpponentFinishMs) {
        // The reset runs before validation, so even an ineligible match clears the previous
        // match's tasks and flags.
        resetForNewMatch();
        if (!shouldSimulate(match) || sim == null) {
            return;
        }

        // The token is stored before the prediction check, so it is set even when no pre-end task
        // is scheduled.
        matchToken = match.getCode();
        if (predictedOpponentFinishMs <= 0) {
            return;
        }

        long leadMs = ThreadLocalRandom.current().nextLong(PRE_END_MIN_MS, PRE_END_MAX_MS + 1);
        long sendAtMs = Math.max(0, predictedOpponentFinishMs - leadMs);
        // A negative timer reading counts as zero.
        long elapsedMs = Math.max(0, TimerBridge.getElapsedMs());
        long delayMs = sendAtMs - elapsedMs;
        if (delayMs <= 0) {
            return;
        }

        schedulePreEndSend(sim, delayMs);
    }

    public static void onMatchSettlement(LocalRankedSimulator sim, OnlineMatch match) {
        cancelPreEndTask();
        if (ggSent.get() || sim == null || !shouldSimulate(match)) {
            return;
        }
        // If a different match's token is still stored, it is kept, and the fallback task will
        // then fail its token check.
        if (matchToken == null) {
            matchToken = match.getCode();
        }
        if (!settlementScheduled.compareAndSet(false, true)) {
            return;
        }

        String token = match.getCode();
        long delayMs = ThreadLocalRandom.current().nextLong(0, SETTLEMENT_WINDOW_MS + 1);
        pendingSettlementTask = SCHEDULER.schedule(
                () -> trySendGg(sim, token, true),
                delayMs,
                TimeUnit.MILLISECONDS
        );
    }

    /**
     * Clearing the token makes any task that starts afterwards fail its token check; a task that
     * is already running is not interrupted.
     */
    public static void cancel() {
        matchToken = null;
        ggSent.set(false);
        settlementScheduled.set(false);
        cancelPreEndTask();
        cancelSettlementTask();
    }

    private static void resetForNewMatch() {
        cancel();
    }

    private static void schedulePreEndSend(LocalRankedSimulator sim, long delayMs) {
        String token = matchToken;
        // The token is captured now and compared with matchToken when the task runs.
        pendingPreEndTask = SCHEDULER.schedule(
                () -> trySendGg(sim, token, false),
                delayMs,
                TimeUnit.MILLISECONDS
        );
    }

    /**
     * Settlement attempts accept END or RUNNING status, while pre-end attempts need RUNNING with
     * the timer started. The roll comes before the live-match lookup, so a failed roll ends the
     * attempt without reading the match.
     */
    private static void trySendGg(LocalRankedSimulator sim, String token, boolean settlementPhase) {
        if (token == null || !token.equals(matchToken) || ggSent.get()) {
            return;
        }
        if (ThreadLocalRandom.current().nextDouble() >= GG_CHANCE) {
            return;
        }

        OnlineMatch active = MCSRRankedSimulatorClient.getOnlineMatch().orElse(null);
        if (active == null || !token.equals(active.getCode()) || active.isChatDisabled()) {
            return;
        }
        if (settlementPhase) {
            if (active.getStatus() != MatchStatus.END
                && active.getStatus() != MatchStatus.RUNNING) {
                return;
            }
        } else if (active.getStatus() != MatchStatus.RUNNING
            || !active.isTimerStarted()) {
            return;
        }

        OnlinePlayer opponent = findOpponent(active);
        if (opponent == null) {
            return;
        }
        // The flag is claimed only after every check passes, so a rejected attempt leaves the
        // other attempt free to send.
        if (!ggSent.compareAndSet(false, true)) {
            return;
        }

        sim.reply("", opponent.getUUID().toString(), pickGgMessage());
    }

    private static void cancelPreEndTask() {
        ScheduledFuture<?> task = pendingPreEndTask;
        if (task != null) {
            task.cancel(false);
            pendingPreEndTask = null;
        }
    }

    private static void cancelSettlementTask() {
        ScheduledFuture<?> task = pendingSettlementTask;
        if (task != null) {
            task.cancel(false);
            pendingSettlementTask = null;
        }
    }

    private static boolean shouldSimulate(OnlineMatch match) {
        if (match == null || match.getType() != MatchType.RANKED) {
            return false;
        }
        OnlinePlayer opponent = findOpponent(match);
        return opponent != null && !opponent.isBot();
    }

    /**
     * Returns the first non-spectator whose UUID differs from the local player's, or simply the
     * first non-spectator when no local player is known.
     */
    private static OnlinePlayer findOpponent(OnlineMatch match) {
        OnlinePlayer local = MCSRRankedSimulatorClient.LOCAL_PLAYER;
        return match.getPlayersExcludeSpectator().stream()
            .filter(player -> local == null || !player.getUUID().equals(local.getUUID()))
            .findFirst()
            .orElse(null);
    }

    private static String pickGgMessage() {
        return GG_MESSAGES[ThreadLocalRandom.current().nextInt(GG_MESSAGES.length)];
    }
}
