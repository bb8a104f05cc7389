package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.model.MatchType;
import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.example.mcsrranked.sim.model.SimEloChange;
import com.example.mcsrranked.sim.model.SimMatchData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

/**
 * Profile statistics of one player from a match history. The simulator has a single season, so
 * season and total counts agree. Decayed entries are Elo decay, not games: they count only for the
 * Elo extremes and curve. A draw is neither a win nor a loss and ends a win streak.
 */
public final class ProfileStatisticsCalculator {
    public static final class DerivedStats {
        public int seasonRankedPlayed;
        public int seasonCasualPlayed;
        public int totalRankedPlayed;
        public int rankedWins;
        public int rankedLosses;
        public int casualWins;
        public int casualLosses;
        public int totalWinStreak;
        public int currentWinStreak;
        /** 0 when no ranked Elo is recorded. */
        public int highestElo;
        public int lowestElo;
        /** Fastest ranked win that was not a forfeit; 0 when none. */
        public long bestTimeMs;
        /** Elo before the first ranked match, then after each one, oldest first, ending at currentElo. */
        public List<Integer> eloCurve = new ArrayList<>();
    }

    private ProfileStatisticsCalculator() {
    }

    public static DerivedStats compute(UUID player, List<SimMatchData> matches, int currentElo) {
        DerivedStats d = new DerivedStats();
        if (player == null || matches == null) {
            return d;
        }
        List<SimMatchData> ordered = new ArrayList<>(matches);
        ordered.sort(Comparator.comparingLong((SimMatchData m) -> m.getDate() != null ? m.getDate().getTime() : 0L)
                .thenComparingInt(SimMatchData::getId));
        int streak = 0;
        for (SimMatchData m : ordered) {
            if (!involves(m, player)) {
                continue;
            }
            boolean ranked = m.getType() == MatchType.RANKED;
            if (ranked) {
                trackElo(d, m.getEloChangeByUuid(player));
            }
            if (m.isDecayed() || (!ranked && m.getType() != MatchType.CASUAL)) {
                continue;
            }
            boolean won = player.equals(m.getWinner());
            boolean lost = m.getWinner() != null && !won;
            if (ranked) {
                d.totalRankedPlayed++;
                d.seasonRankedPlayed++;
                d.rankedWins += won ? 1 : 0;
                d.rankedLosses += lost ? 1 : 0;
                streak = won ? streak + 1 : 0;
                d.totalWinStreak = Math.max(d.totalWinStreak, streak);
                if (won && !m.isForfeited() && m.getResultTimeMs() > 0L
                        && (d.bestTimeMs == 0L || m.getResultTimeMs() < d.bestTimeMs)) {
                    d.bestTimeMs = m.getResultTimeMs();
                }
            } else {
                d.seasonCasualPlayed++;
                d.casualWins += won ? 1 : 0;
                d.casualLosses += lost ? 1 : 0;
            }
        }
        d.currentWinStreak = streak;
        if (!d.eloCurve.isEmpty() && d.eloCurve.get(d.eloCurve.size() - 1) != currentElo) {
            d.eloCurve.add(currentElo);
        }
        return d;
    }

    private static void trackElo(DerivedStats d, SimEloChange change) {
        if (change == null || change.getEloRate() == null || change.getChange() == null) {
            return;
        }
        int before = change.getEloRate();
        int after = before + change.getChange();
        if (d.eloCurve.isEmpty()) {
            d.eloCurve.add(before);
        }
        d.eloCurve.add(after);
        int high = Math.max(before, after);
        int low = Math.min(before, after);
        d.highestElo = d.highestElo == 0 ? high : Math.max(d.highestElo, high);
        d.lowestElo = d.lowestElo == 0 ? low : Math.min(d.lowestElo, low);
    }

    private static boolean involves(SimMatchData m, UUID player) {
        for (OnlinePlayer p : m.getPlayers()) {
            if (player.equals(p.getUUID())) {
                return true;
            }
        }
        return false;
    }
}
