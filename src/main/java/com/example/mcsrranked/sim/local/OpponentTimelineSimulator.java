/*
 * Builds a simulated split timeline for a human opponent in a ranked or casual match and replays
 * it against the match timer. scheduleForMatch builds the timeline once into a time-sorted queue.
 * onClientTick emits each split whose time has passed; when the queue runs out and the local
 * player has not completed, it sends a completion split and ends the match for the opponent. The
 * timeline starts from a tier benchmark path for the opponent's elo, and a usable reference
 * player's splits, scaled to the benchmark finish, are merged over it. All state is static and
 * shared without locking.
 */
package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.model.MatchSplit;
import com.example.mcsrranked.sim.model.MatchStatus;
import com.example.mcsrranked.sim.model.MatchTimelineNodes;
import com.example.mcsrranked.sim.model.MatchType;
import com.example.mcsrranked.sim.model.OnlineMatch;
import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.example.mcsrranked.sim.model.SimMatchTimeline;
import com.example.mcsrranked.sim.network.RemoteRankedSocketClient;
import com.example.mcsrranked.sim.world.TimerBridge;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Simulates opponent splits from the reference player's historical proportions, scaled to a tier benchmark
 * finish estimate for the opponent's elo. Unusable references are rejected; fallback uses
 * {@link TierTimelineBenchmarkService} with opponent elo.
 */
public final class OpponentTimelineSimulator {

    /** Accept reference finish times within 6–35 minutes to reject obvious outliers. */
    private static final long MIN_REFERENCE_FINISH_MS = 6L * 60_000L;
    private static final long MAX_REFERENCE_FINISH_MS = 35L * 60_000L;
    /**
     * isReferenceUsable already rejects ratios outside this range, so clamping the scale to it
     * changes nothing for a reference that passes.
     */
    private static final double MIN_SCALE = 0.25;
    private static final double MAX_SCALE = 1.75;
    /**
     * The minimum spacing between consecutive merged nodes, and the default step for a node that
     * neither source provides.
     */
    private static final long NODE_GAP_MIN_MS = 250L;

    /**
     * Kept sorted by time; emitIndex points at the next split not yet sent.
     */
    private static final List<PendingSplit> queue = new ArrayList<>();
    private static int emitIndex;
    /**
     * A wall-clock start used only while the match timer reads zero or less; -1 means it is not
     * yet set.
     */
    private static long anchorWallMs = -1L;
    private static boolean active;
    /**
     * Lets the opponent-win path run only once per schedule.
     */
    private static boolean finishTriggered;
    private static UUID opponentUuid;

    private OpponentTimelineSimulator() {
    }

    /**
     * When a timer-started match already has an active timeline, the call is ignored, so the
     * current queue and position are kept. Otherwise state is cleared first, so a rejected match
     * (null, wrong type, no local player, or no or bot opponent) leaves nothing active.
     */
    public static void scheduleForMatch(LocalRankedSimulator sim, OnlineMatch match) {
        if (match != null && match.isTimerStarted() && active) {
            return;
        }
        cancel();
        if (match == null || sim == null) {
            return;
        }

        if (match.getType() != MatchType.RANKED && match.getType() != MatchType.CASUAL) {
            return;
        }

        OnlinePlayer local = MCSRRankedSimulatorClient.LOCAL_PLAYER;
        OnlinePlayer opponent = findOpponent(match, local);
        if (local == null || opponent == null || opponent.isBot()) {
            return;
        }

        opponentUuid = opponent.getUUID();
        queue.clear();
        queue.addAll(buildTimeline(match, opponent));
        // The tier path keeps its source order, and sorting lets the tick loop stop at the first
        // split still in the future.
        queue.sort(Comparator.comparingLong(pending -> pending.atMs));
        emitIndex = 0;
        anchorWallMs = -1L;
        finishTriggered = false;
        // An empty timeline never activates, so it never triggers a finish.
        active = !queue.isEmpty();
    }

    /**
     * All due splits go out in one tick, each with its planned time rather than the tick time, so
     * a stalled tick catches up at once.
     */
    public static void onClientTick() {
        if (!active || emitIndex >= queue.size() || opponentUuid == null) {
            return;
        }

        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            if (match.getStatus() != MatchStatus.RUNNING
                || !match.isTimerStarted()) {
                return;
            }

            long elapsed = resolveElapsedMs();
            LocalRankedSimulator sim = LocalRankedSimulator.getInstance();

            while (emitIndex < queue.size() && queue.get(emitIndex).atMs <= elapsed) {
                PendingSplit pending = queue.get(emitIndex);
                sim.reply("m$timeline", opponentUuid.toString(), pending.split.getType(), pending.atMs, -1);
                emitIndex++;
            }

            // The win fires once, only after the last split, and only if the local player has not
            // completed; otherwise the simulator just becomes inactive.
            if (!finishTriggered && emitIndex >= queue.size() && !queue.isEmpty() && !match.isLocalCompleted()) {
                finishTriggered = true;
                active = false;
                // This is the same value that getPredictedOpponentFinishMs reports.
                long finishTime = queue.get(queue.size() - 1).atMs;
                triggerOpponentWin(sim, match, finishTime);
            } else if (emitIndex >= queue.size()) {
                active = false;
            }
        });
    }

    public static void cancel() {
        queue.clear();
        emitIndex = 0;
        anchorWallMs = -1L;
        active = false;
        finishTriggered = false;
        opponentUuid = null;
    }

    /** Predicted opponent finish time (last split in simulated timeline), or -1. */
    public static long getPredictedOpponentFinishMs() {
        // Emitting does not remove splits, so the prediction stays available after replay; cancel
        // clears the queue, making it -1.
        if (queue.isEmpty()) {
            return -1L;
        }
        return queue.get(queue.size() - 1).atMs;
    }

    /**
     * Sends the completion split and marks the opponent complete. With an active private-room
     * session it stops there. Otherwise private matches go to the end resolver, and other types
     * call finishMatch only if the local player has not completed.
     */
    private static void triggerOpponentWin(LocalRankedSimulator sim, OnlineMatch match, long finishTime) {
        if (opponentUuid == null || match == null || sim == null) {
            return;
        }
        if (match.getStatus() != MatchStatus.RUNNING) {
            return;
        }

        // At least 1 ms, so a zero finish still gets a positive timestamp.
        long time = Math.max(1L, finishTime);
        sim.reply("m$timeline", opponentUuid.toString(), MatchSplit.COMPLETE_MATCH.getType(), time, -1);

        OnlinePlayer opponent = match.getPlayersExcludeSpectator().stream()
            .filter(player -> player.getUUID().equals(opponentUuid))
            .findFirst()
            .orElse(null);
        if (opponent != null) {
            PrivateMatchEndResolver.markPlayerComplete(match, opponent, time);
        }

        if (RemoteRankedSocketClient.hasActivePrivateRoomSession()) {
            return;
        }

        if (match.getType() == MatchType.PRIVATE) {
            PrivateMatchEndResolver.tryResolveEnd(sim, match, "ALL_COMPLETE");
        } else if (!match.isLocalCompleted()) {
            ActiveMatchSession.finishMatch(sim, false, time);
        }
    }

    /**
     * Example: the timer reads 0 on the first call at wall time 10000 and again at 12500, giving
     * 2500. Once the timer reports a positive value it is used directly; the anchor stays until
     * cancel.
     */
    private static long resolveElapsedMs() {
        long timerMs = TimerBridge.getElapsedMs();
        if (timerMs > 0L) {
            return timerMs;
        }
        if (anchorWallMs < 0L) {
            anchorWallMs = System.currentTimeMillis();
        }
        return Math.max(0L, System.currentTimeMillis() - anchorWallMs);
    }

    private static List<PendingSplit> buildTimeline(OnlineMatch match, OnlinePlayer opponent) {
        // The RNG is seeded from the match and opponent rather than from the clock.
        Random rng = new Random(seedFor(match, opponent));

        List<PendingSplit> tierPath = toPending(match,
            TierTimelineBenchmarkService.buildPlayerTimeline(opponent.getUUID(), opponent.getElo(), rng));
        // The target is the time of the tier path's last row, or a fresh estimate when the tier
        // path is empty.
        long targetFinish = tierPath.isEmpty()
            ? TierTimelineBenchmarkService.estimateFinishMs(opponent.getElo(), rng)
            : tierPath.get(tierPath.size() - 1).atMs;

        List<SimMatchTimeline> reference = match.getReferenceTimelines();
        if (reference.isEmpty()) {
            return tierPath;
        }

        UUID referenceUuid = pickReferencePlayer(match, reference, opponent.getElo());
        if (referenceUuid == null) {
            return tierPath;
        }

        Map<String, Long> refSplits = collectDisplaySplits(match, reference, referenceUuid);
        if (refSplits.isEmpty()) {
            return tierPath;
        }

        // Falls back to the latest split when there is no completion split, although
        // isReferenceUsable then rejects the reference because completion is missing.
        long refFinish = refSplits.getOrDefault("projectelo.timeline.complete",
            refSplits.values().stream().max(Long::compare).orElse(0L));
        if (!isReferenceUsable(refFinish, targetFinish, refSplits)) {
            return tierPath;
        }

        // Example: target 900000 and reference 720000 give scale 1.25, so a reference nether entry
        // at 240000 becomes 300000.
        double scale = clamp((double) targetFinish / (double) refFinish, MIN_SCALE, MAX_SCALE);
        return mergeReferenceWithTier(match, refSplits, scale, targetFinish, tierPath);
    }

    /**
     * Example: a reference of 300000 (5 min) fails the range check; a reference of 1200000 with
     * target 240000 gives ratio 0.2 and fails the scale check.
     */
    private static boolean isReferenceUsable(long referenceFinish, long targetFinish, Map<String, Long> splits) {
        if (referenceFinish < MIN_REFERENCE_FINISH_MS || referenceFinish > MAX_REFERENCE_FINISH_MS) {
            return false;
        }
        if (!splits.containsKey("story.enter_the_nether") || !splits.containsKey("projectelo.timeline.complete")) {
            return false;
        }
        double ratio = (double) targetFinish / (double) referenceFinish;
        return ratio >= MIN_SCALE && ratio <= MAX_SCALE;
    }

    /**
     * Walks nodes in the match's editable order. The start node is 0 and completion is the target
     * finish; other nodes take the scaled reference, then the tier time, then prev + 250. Each
     * non-start node is pushed to at least 250 ms after the previous one, so completion can land
     * past the target: prev 899900 with target 900000 gives 900150.
     */
    private static List<PendingSplit> mergeReferenceWithTier(
        OnlineMatch match,
        Map<String, Long> refSplits,
        double scale,
        long targetFinish,
        List<PendingSplit> tierPath
    ) {
        Map<String, Long> tierByType = new HashMap<>();
        for (PendingSplit row : tierPath) {
            tierByType.put(row.split.getType(), row.atMs);
        }

        List<PendingSplit> merged = new ArrayList<>();
        long prev = 0L;
        for (String type : MatchTimelineNodes.editableOrderFor(match)) {
            MatchSplit split = MatchSplit.fromString(type);
            if (!split.shouldDisplay()) {
                continue;
            }

            long at;
            if ("projectelo.timeline.started".equals(type)) {
                at = 0L;
            } else if ("projectelo.timeline.complete".equals(type)) {
                at = targetFinish;
            } else if (refSplits.containsKey(type)) {
                at = Math.round(refSplits.get(type) * scale);
            } else {
                at = tierByType.getOrDefault(type, prev + NODE_GAP_MIN_MS);
            }

            if (!"projectelo.timeline.started".equals(type)) {
                at = Math.max(at, prev + NODE_GAP_MIN_MS);
            }
            if ("projectelo.timeline.complete".equals(type) && at < targetFinish) {
                at = targetFinish;
            }

            prev = at;
            merged.add(new PendingSplit(split, at));
        }

        return merged;
    }

    /**
     * Keeps only display nodes valid for this match and clamps negative times to 0, leaving the
     * input order unchanged.
     */
    private static List<PendingSplit> toPending(OnlineMatch match, List<SimMatchTimeline> rows) {
        List<PendingSplit> out = new ArrayList<>();
        for (SimMatchTimeline row : rows) {
            if (!MatchTimelineNodes.isTimelineNodeForMatch(row.getType(), match)) {
                continue;
            }
            MatchSplit split = MatchSplit.fromString(row.getType());
            if (!split.shouldDisplay()) {
                continue;
            }
            out.add(new PendingSplit(split, Math.max(0L, row.getTime())));
        }
        return out;
    }

    /** Latest split time per display node for the given player. */
    private static Map<String, Long> collectDisplaySplits(OnlineMatch match, List<SimMatchTimeline> timelines, UUID playerUuid) {
        // Duplicate rows keep the larger time, and starting from 0 turns negative times into 0.
        Map<String, Long> latest = new HashMap<>();
        for (SimMatchTimeline row : timelines) {
            if (!playerUuid.equals(row.getUuid()) || !MatchTimelineNodes.isTimelineNodeForMatch(row.getType(), match)) {
                continue;
            }
            MatchSplit split = MatchSplit.fromString(row.getType());
            if (!split.shouldDisplay()) {
                continue;
            }
            latest.put(row.getType(), Math.max(latest.getOrDefault(row.getType(), 0L), row.getTime()));
        }
        return latest;
    }

    /**
     * With elo data, the reference whose elo is closest to the opponent's is chosen, with ties
     * settled by the map's iteration order. Without elo data, the player of the first timeline row
     * is used.
     */
    private static UUID pickReferencePlayer(OnlineMatch match, List<SimMatchTimeline> timelines, int opponentElo) {
        Map<UUID, Integer> elos = match.getReferencePlayerElos();
        if (elos.isEmpty()) {
            return timelines.isEmpty() ? null : timelines.get(0).getUuid();
        }
        return elos.entrySet().stream()
            .min(Comparator.comparingInt(entry -> Math.abs(opponentElo - entry.getValue())))
            .map(Map.Entry::getKey)
            .orElse(timelines.isEmpty() ? null : timelines.get(0).getUuid());
    }

    /**
     * Uses the reference match id when it is positive, else the opponent UUID hash, then XORs in
     * the elo and the match code hash (0 for a null code).
     */
    private static int seedFor(OnlineMatch match, OnlinePlayer opponent) {
        int seed = match.getReferenceMatchId();
        if (seed <= 0) {
            seed = opponent.getUUID().hashCode();
        }
        return seed ^ opponent.getElo() ^ (match.getCode() != null ? match.getCode().hashCode() : 0);
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    private static OnlinePlayer findOpponent(OnlineMatch match, OnlinePlayer local) {
        for (OnlinePlayer player : match.getPlayersExcludeSpectator()) {
            if (local == null || !player.getUUID().equals(local.getUUID())) {
                return player;
            }
        }
        return null;
    }

    /**
     * An immutable pair of split and planned emit time.
     */
    private static final class PendingSplit {
        private final MatchSplit split;
        private final long atMs;

        private PendingSplit(MatchSplit split, long atMs) {
            this.split = split;
            this.atMs = atMs;
        }
    }
}
