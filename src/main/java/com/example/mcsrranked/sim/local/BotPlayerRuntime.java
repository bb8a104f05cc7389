/*
 * Simulates a bot opponent for matches whose options allow fake players. scheduleForMatch derives
 * a bot Elo from the difficulty and the local Elo. It asks TierTimelineBenchmarkService for a
 * finish time and a split path, then schedules one task per displayed split plus a finish task on
 * the simulator's scheduler. Split tasks post m$timeline replies, and the finish task calls
 * ActiveMatchSession.finishMatch as a local loss. Only the finish task is kept in botFinishTask.
 * Split tasks instead check that the match is still RUNNING before replying.
 */
package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.model.BotDifficulty;
import com.example.mcsrranked.sim.model.MatchSplit;
import com.example.mcsrranked.sim.model.MatchStatus;
import com.example.mcsrranked.sim.model.MatchTimelineNodes;
import com.example.mcsrranked.sim.model.OnlineMatch;
import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.example.mcsrranked.sim.model.SimMatchTimeline;

import java.util.List;
import java.util.Random;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;

/**
 * 排位/私房假人：不模拟可见动作，仅按计划回送时间线节点，并在预计完赛时刻结束对局。
 */
public final class BotPlayerRuntime {
    /**
     * Finish task of the current bot match, or null. Being static, it tracks one bot match at a
     * time.
     */
    private static ScheduledFuture<?> botFinishTask;

    private BotPlayerRuntime() {
    }

    public static void scheduleForMatch(LocalRankedSimulator sim, OnlineMatch match) {
        // Cancelling first drops an earlier finish task even when this match turns out to have no
        // bot.
        cancel();
        if (match == null || !match.getOption().isAvailableFakePlayer()) {
            return;
        }
        boolean hasBot = match.getPlayers().stream().anyMatch(OnlinePlayer::isBot);
        if (!hasBot) {
            return;
        }
        OnlinePlayer local = MCSRRankedSimulatorClient.LOCAL_PLAYER;
        // Without a local player the bot is rated against 1000.
        int localElo = local != null ? local.getElo() : 1000;
        int botElo = botEffectiveElo(match.getOption().getFakePlayerLevel(), localElo);
        // The seed is botElo XOR a constant, so the same bot Elo yields the same finish estimate.
        long delayMs = TierTimelineBenchmarkService.estimateFinishMs(botElo, new Random(botElo ^ 0x5A17L));
        scheduleTimeline(sim, match, delayMs, botElo);
        // Fires at delayMs only if the match is still RUNNING. It passes delayMs as the time, so
        // finishMatch marks the opponent complete at that time.
        botFinishTask = sim.getScheduler().schedule(() -> {
            if (match.getStatus() == MatchStatus.RUNNING) {
                ActiveMatchSession.finishMatch(sim, false, delayMs);
            }
        }, delayMs, TimeUnit.MILLISECONDS);
    }

    public static void cancel() {
        if (botFinishTask != null) {
            botFinishTask.cancel(false);
            botFinishTask = null;
        }
    }

    /**
     * Base is the local Elo floored at 100. EASY subtracts 200–279 with a floor of 400, and HARD
     * adds 180–299 capped at 2400. NORMAL varies by ±60 and other levels by ±150, both clamped to
     * 400–2200. For example, local 1500 on EASY gives 1221–1300.
     */
    private static int botEffectiveElo(BotDifficulty difficulty, int localElo) {
        int base = Math.max(100, localElo);
        ThreadLocalRandom rng = ThreadLocalRandom.current();
        return switch (difficulty) {
            case EASY -> Math.max(400, base - 200 - rng.nextInt(80));
            case HARD -> Math.min(2400, base + 180 + rng.nextInt(120));
            case NORMAL -> clamp(base + rng.nextInt(-60, 61), 400, 2200);
            default -> clamp(base + rng.nextInt(-150, 151), 400, 2200);
        };
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Needs both a bot and a local player. Seeded from botElo and the match hash, so the path
     * repeats for the same pair.
     */
    private static void scheduleTimeline(LocalRankedSimulator sim, OnlineMatch match, long totalMs, int botElo) {
        OnlinePlayer bot = match.getPlayers().stream().filter(OnlinePlayer::isBot).findFirst().orElse(null);
        OnlinePlayer local = MCSRRankedSimulatorClient.LOCAL_PLAYER;
        if (bot == null || local == null) {
            return;
        }
        Random rng = new Random(botElo ^ match.hashCode());
        List<SimMatchTimeline> botPath = TierTimelineBenchmarkService.buildPlayerTimeline(
                bot.getUUID(), botElo, rng);
        for (SimMatchTimeline row : botPath) {
            // Nodes that do not apply to this match, and splits not meant for display, get no
            // task.
            if (!MatchTimelineNodes.isTimelineNodeForMatch(row.getType(), match)) {
                continue;
            }
            MatchSplit split = MatchSplit.fromString(row.getType());
            if (!split.shouldDisplay()) {
                continue;
            }
            // Negative node times are clamped to 0, so those replies fire immediately.
            long t = Math.max(0L, row.getTime());
            sim.getScheduler().schedule(() -> {
                // Runs later on the scheduler; a match that is no longer RUNNING gets no reply.
                if (match.getStatus() != MatchStatus.RUNNING) {
                    return;
                }
                sim.reply("m$timeline", bot.getUUID().toString(), split.getType(), t, -1);
            }, t, TimeUnit.MILLISECONDS);
        }
        // With an empty path, seven fixed splits fall at eighths of totalMs, each at least 1000
        // ms. For example, totalMs 480 000 gives 60 000 up to 420 000, leaving the last eighth
        // before the finish task.
        if (botPath.isEmpty()) {
            MatchSplit[] splits = {MatchSplit.STARTED, MatchSplit.ENTER_NETHER, MatchSplit.ENTER_BASTION,
                    MatchSplit.ENTER_FORTRESS, MatchSplit.BLINDED, MatchSplit.EYE_SPY, MatchSplit.ENTER_END};
            for (int i = 0; i < splits.length; i++) {
                long t = Math.max(1000L, (long) (totalMs * ((i + 1) / 8.0)));
                MatchSplit split = splits[i];
                sim.getScheduler().schedule(() -> {
                    if (match.getStatus() != MatchStatus.RUNNING) {
                        return;
                    }
                    sim.reply("m$timeline", bot.getUUID().toString(), split.getType(), t, -1);
                }, t, TimeUnit.MILLISECONDS);
            }
        }
    }
}
