/*
 * Drives the client side of the current online match from world generation to settlement.
 * onClientTick runs against that match: during START_GEN it prepares the waiting screen and the
 * pre-match world. Otherwise it ticks the opponent timeline, checks the time limit and starts the
 * timer once the scheduled RUNNING time has passed. finishMatch is reached from local completion
 * and from the bot finish task. It stops the bot and opponent simulators, records who completed,
 * then branches on online private room, offline private match or any other match type. All steps
 * read the shared match held by MCSRRankedSimulatorClient.
 */
package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.gui.QueueInfoHud;
import com.example.mcsrranked.sim.model.MatchStatus;
import com.example.mcsrranked.sim.model.MatchType;
import com.example.mcsrranked.sim.model.OnlineMatch;
import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.example.mcsrranked.sim.network.RemoteRankedSocketClient;
import com.example.mcsrranked.sim.world.MatchBeginHelper;
import com.example.mcsrranked.sim.world.TimerBridge;

import net.minecraft.class_310;

/**
 * 对局生命周期入口：RUNNING 开局、本地完成、对手完成、结束结算、房间收尾。
 */
public final class ActiveMatchSession {
    private ActiveMatchSession() {
    }

    /**
     * A null client is ignored, and with no online match nothing runs. The START_GEN branch
     * returns early, so timeline and time-limit ticking never run before the match world exists.
     */
    public static void onClientTick(class_310 client) {
        if (client == null) return;
        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            if (match.getStatus() == MatchStatus.START_GEN) {
                MatchBeginHelper.openWaitingScreenIfNeeded(client);
                MatchFlowHandlers.onPreMatchWorldReady(match);
                return;
            }

            OpponentTimelineSimulator.onClientTick();
            tickMatchTimeLimits();
            // Only the timer start needs a non-null field_1687; the opponent and time-limit ticks
            // above run without it.
            if (client.field_1687 == null) return;

            if (match.getStatus() == MatchStatus.RUNNING && !match.isTimerStarted()) {
                Long runningAt = match.getEachTime(MatchStatus.RUNNING);
                // A RUNNING timestamp still in the future defers the start to a later tick. A null
                // timestamp lets tryBegin run at once.
                if (runningAt != null && runningAt > System.currentTimeMillis()) return;
                MatchBeginHelper.tryBegin(match, client);
            }
        });
    }

    /** 本地完成或进度完成：记录耗时、对局结束与结算。 */
    public static void finishLocalComplete() {
        long time = TimerBridge.getElapsedMs();
        // Clamp to 1 ms so finishMatch uses this value instead of its own fallback. For example,
        // an elapsed 0 becomes 1 rather than being replaced by the 1000 ms floor.
        if (time <= 0L) time = 1L;
        finishMatch(LocalRankedSimulator.getInstance(), true, time);
    }

    /** 本地结束对局（胜利/对手完成/超时等）并结算。 */
    public static void finishMatch(LocalRankedSimulator sim, boolean localWin, long timeMs) {
        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            // Ended or finished matches return at once, so a call arriving after the status has
            // changed does nothing.
            if (match.getStatus() == MatchStatus.END || match.getStatus() == MatchStatus.FINISHED) {
                return;
            }

            // The bot finish task and opponent timeline are stopped before completion is recorded,
            // so neither fires another result for this match.
            BotPlayerRuntime.cancel();
            OpponentPostMatchGgSimulator.onMatchSettlement(sim, match);
            OpponentTimelineSimulator.cancel();

            // A non-positive timeMs falls back to the timer reading, floored at 1000 ms. For
            // example, timeMs 0 with 450 ms elapsed gives 1000.
            long finalTime = timeMs > 0L ? timeMs : Math.max(1000L, TimerBridge.getElapsedMs());
            if (finalTime <= 0L) {
                finalTime = 420_000L;
            }

            OnlinePlayer local = MCSRRankedSimulatorClient.LOCAL_PLAYER;

            // On a local win the local player is marked complete and shown the completion
            // presentation. Otherwise the player picked by resolveOpponent is marked complete with
            // the same time.
            if (localWin && local != null) {
                PrivateMatchEndResolver.markPlayerComplete(match, local, finalTime);
                MatchFlowHandlers.applyLocalCompletePresentation(finalTime);
            } else {
                OnlinePlayer opponent = resolveOpponent(match, local);
                if (opponent != null) {
                    PrivateMatchEndResolver.markPlayerComplete(match, opponent, finalTime);
                }
            }

            // 在线私人房：完赛由 p$complete 驱动，另有延时兜底结束
            if (RemoteRankedSocketClient.hasActivePrivateRoomSession()) {
                // Only a local win sends p$complete; the fallback end is scheduled either way.
                if (localWin) {
                    sim.emit("p$complete", finalTime);
                }
                scheduleOnlinePrivateMatchEndFallback(sim, match);
                return;
            }

            // Offline private matches end through PrivateMatchEndResolver and do not clear the
            // queue or HUD here.
            if (match.getType() == MatchType.PRIVATE) {
                PrivateMatchEndResolver.tryResolveEnd(sim, match, "ALL_COMPLETE");
                return;
            }

            // For other match types the winner is local on a win, else the resolved opponent. The
            // queue and HUD are cleared after the end is emitted.
            OnlinePlayer winner = localWin
                    ? local
                    : resolveOpponent(match, local);
            MatchResultService.emitEnd(sim, match, winner, finalTime);
            sim.clearQueueAfterMatch();
            QueueInfoHud.getInstance().clear();
        });
    }

    /**
     * Completes only while the status is playing and the local player has not already completed,
     * so a repeated call does not finish twice.
     */
    public static void tryCompleteLocalMatch() {
        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            if (!match.getStatus().isPlaying() || match.isLocalCompleted()) {
                return;
            }
            finishLocalComplete();
        });
    }

    /**
     * Skipped for online private rooms. It forfeits once wall-clock time since start reaches the
     * limit. For example, start 10 000 and limit 600 000 forfeit at 610 000 or later. A zero limit
     * or an unset start disables the check.
     */
    private static void tickMatchTimeLimits() {
        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            if (RemoteRankedSocketClient.hasActivePrivateRoomSession()) {
                return;
            }
            if (!match.getStatus().isPlaying() || match.isLocalCompleted() || match.hasLocalForfeited()) return;
            long limitMs = match.getTimeLimitMs();
            if (limitMs <= 0L || match.getStartTimeMs() <= 0L) return;
            long elapsed = System.currentTimeMillis() - match.getStartTimeMs();
            if (elapsed >= limitMs) {
                LocalRankedSimulator.getInstance().emit("p$forfeit");
            }
        });
    }

    /**
     * Returns the first non-spectator that is a bot, or whose UUID differs from local; with a null
     * local only a bot qualifies. It falls back to local itself, so the result is null only when
     * local is null and no bot exists.
     */
    private static OnlinePlayer resolveOpponent(OnlineMatch match, OnlinePlayer local) {
        for (OnlinePlayer p : match.getPlayersExcludeSpectator()) {
            if (p.isBot()) {
                return p;
            }
            if (local != null && !p.getUUID().equals(local.getUUID())) {
                return p;
            }
        }
        return local;
    }

    private static final long ONLINE_PRIVATE_END_FALLBACK_MS = 8000L;

    /**
     * Sleeps on THREAD_EXECUTOR, then hops to the class_310 thread through execute before touching
     * match state. An interrupt restores the flag and drops the fallback. The identity check skips
     * the fallback if another match has become active meanwhile.
     */
    private static void scheduleOnlinePrivateMatchEndFallback(LocalRankedSimulator sim, OnlineMatch match) {
        MCSRRankedSimulatorClient.THREAD_EXECUTOR.submit(() -> {
            try {
                Thread.sleep(ONLINE_PRIVATE_END_FALLBACK_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            class_310 client = class_310.method_1551();
            if (client == null) {
                return;
            }
            client.execute(() -> MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(active -> {
                if (active != match) {
                    return;
                }
                PrivateMatchEndResolver.tryApplyFallbackEnd(sim, match, "ALL_COMPLETE");
            }));
        });
    }
}
