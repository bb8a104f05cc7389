package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.model.MatchSplit;
import com.example.mcsrranked.sim.model.SimMatchTimeline;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

/**
 * Benchmark pace per Elo: a typical finish time, and where each split falls within a run.
 */
public final class TierTimelineBenchmarkService {
    /** Typical finish time at each Elo point, linear in between and flat outside. */
    private static final int[] ELO_POINTS = {0, 600, 1000, 1400, 1800, 2200, 2600};
    private static final long[] FINISH_MS = {
            1_800_000L, 1_440_000L, 1_140_000L, 930_000L, 780_000L, 660_000L, 570_000L
    };
    private static final double FINISH_SPREAD = 0.12;
    private static final double MIN_FACTOR = 0.7;
    private static final double MAX_FACTOR = 1.5;

    /** Splits of a full run and their share of the finish time; the last is the completion. */
    private static final MatchSplit[] RUN_SPLITS = {
            MatchSplit.STARTED, MatchSplit.ENTER_NETHER, MatchSplit.ENTER_BASTION, MatchSplit.ENTER_FORTRESS,
            MatchSplit.BLINDED, MatchSplit.EYE_SPY, MatchSplit.ENTER_END, MatchSplit.DRAGON_DEATH,
            MatchSplit.COMPLETE_MATCH
    };
    private static final double[] SHARES = {0.0, 0.22, 0.33, 0.50, 0.62, 0.80, 0.87, 0.99, 1.0};
    private static final double SHARE_JITTER = 0.03;
    private static final long MIN_GAP_MS = 1_000L;

    private TierTimelineBenchmarkService() {
    }

    static long typicalFinishMs(int elo) {
        if (elo <= ELO_POINTS[0]) {
            return FINISH_MS[0];
        }
        for (int i = 1; i < ELO_POINTS.length; i++) {
            if (elo <= ELO_POINTS[i]) {
                double t = (double) (elo - ELO_POINTS[i - 1]) / (ELO_POINTS[i] - ELO_POINTS[i - 1]);
                return Math.round(FINISH_MS[i - 1] + t * (FINISH_MS[i] - FINISH_MS[i - 1]));
            }
        }
        return FINISH_MS[FINISH_MS.length - 1];
    }

    public static long estimateFinishMs(int elo, Random random) {
        double factor = 1.0 + random.nextGaussian() * FINISH_SPREAD;
        factor = Math.max(MIN_FACTOR, Math.min(MAX_FACTOR, factor));
        return Math.round(typicalFinishMs(elo) * factor);
    }

    /** Time-ordered splits of one run at this Elo; the last row is the completion. */
    public static List<SimMatchTimeline> buildPlayerTimeline(UUID uuid, int elo, Random random) {
        return runTimeline(uuid, estimateFinishMs(elo, random), random);
    }

    /**
     * Timelines for both players that agree with a recorded result: the winner completes at
     * timeMs, unless the loser forfeited there; a draw or forfeit cuts both runs at timeMs. A
     * player who did not complete gets the splits they would have reached by then.
     */
    public static List<SimMatchTimeline> generateFromMatchResult(UUID localUuid, int localElo, UUID oppUuid, int oppElo,
                                                                 MatchEditDraft.WinnerChoice winner, long timeMs,
                                                                 boolean forfeited, Random random) {
        List<SimMatchTimeline> out = new ArrayList<>();
        out.addAll(resultTimeline(localUuid, localElo, winner == MatchEditDraft.WinnerChoice.LOCAL,
                winner == MatchEditDraft.WinnerChoice.OPPONENT && forfeited, timeMs, forfeited, random));
        out.addAll(resultTimeline(oppUuid, oppElo, winner == MatchEditDraft.WinnerChoice.OPPONENT,
                winner == MatchEditDraft.WinnerChoice.LOCAL && forfeited, timeMs, forfeited, random));
        out.sort((a, b) -> Long.compare(a.getTime(), b.getTime()));
        return out;
    }

    private static List<SimMatchTimeline> resultTimeline(UUID uuid, int elo, boolean won, boolean forfeitedHere,
                                                         long timeMs, boolean forfeited, Random random) {
        List<SimMatchTimeline> rows = new ArrayList<>();
        if (uuid == null) {
            return rows;
        }
        long endMs = Math.max(0L, timeMs);
        if (won && !forfeited && endMs > 0L) {
            return runTimeline(uuid, endMs, random);
        }
        // A run that did not complete is paced to finish some time after the end of the match.
        long finish = Math.max(estimateFinishMs(elo, random), Math.round(endMs * (1.05 + random.nextDouble() * 0.25)));
        for (SimMatchTimeline row : runTimeline(uuid, finish, random)) {
            if (row.getTime() == 0L || row.getTime() < endMs && !MatchSplit.COMPLETE_MATCH.getType().equals(row.getType())) {
                rows.add(row);
            }
        }
        if (forfeitedHere) {
            rows.add(new SimMatchTimeline(uuid, MatchSplit.FORFEIT_MATCH.getType(), endMs));
        }
        return rows;
    }

    private static List<SimMatchTimeline> runTimeline(UUID uuid, long finishMs, Random random) {
        List<SimMatchTimeline> rows = new ArrayList<>();
        long last = 0L;
        for (int i = 0; i < RUN_SPLITS.length; i++) {
            long at;
            if (i == 0) {
                at = 0L;
            } else if (i == RUN_SPLITS.length - 1) {
                at = Math.max(finishMs, last + MIN_GAP_MS);
            } else {
                double share = SHARES[i] + (random.nextDouble() * 2.0 - 1.0) * SHARE_JITTER;
                at = Math.max(last + MIN_GAP_MS, Math.round(finishMs * Math.min(share, 0.995)));
            }
            rows.add(new SimMatchTimeline(uuid, RUN_SPLITS[i].getType(), at));
            last = at;
        }
        return rows;
    }
}
