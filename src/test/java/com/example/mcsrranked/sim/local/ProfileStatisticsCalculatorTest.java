/*
 * Tests ProfileStatisticsCalculator.compute on a hand-built history and on an empty one. The
 * helper builds two-player matches for a fixed local player and opponent, with mirrored Elo
 * changes. The main test checks counts, streaks, best time, Elo range and the Elo curve from ten
 * entries of mixed type, outcome, forfeit and decay.
 */
package com.example.mcsrranked.sim.local;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.mcsrranked.sim.model.BastionSeedType;
import com.example.mcsrranked.sim.model.MatchType;
import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.example.mcsrranked.sim.model.OverworldSeedType;
import com.example.mcsrranked.sim.model.PlayerStatus;
import com.example.mcsrranked.sim.model.PlayerTier;
import com.example.mcsrranked.sim.model.SimEloChange;
import com.example.mcsrranked.sim.model.SimMatchData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class ProfileStatisticsCalculatorTest {
    private static final UUID ME = UUID.randomUUID();
    private static final UUID OPP = UUID.randomUUID();

    /** winner: 1 me, -1 opponent, 0 draw. */
    private static SimMatchData match(int id, MatchType type, int winner, long timeMs, boolean forfeited,
                                      boolean decayed, int eloBefore, int change) {
        // Each player's Elo is the one before the match; the opponent always starts at 1500.
        List<OnlinePlayer> players = Arrays.asList(
                new OnlinePlayer(ME, "Me", eloBefore, "xx", PlayerTier.UNRATED, false, false, PlayerStatus.OFFLINE),
                new OnlinePlayer(OPP, "Opp", 1500, "xx", PlayerTier.UNRATED, false, false, PlayerStatus.OFFLINE));
        List<SimEloChange> changes = new ArrayList<>();
        changes.add(new SimEloChange(ME, eloBefore, change));
        changes.add(new SimEloChange(OPP, 1500, -change));
        // The date comes from the id, so time order follows id order; a null winner marks a draw.
        return new SimMatchData(id, new Date(id * 1000L), type, winner > 0 ? ME : winner < 0 ? OPP : null, timeMs,
                forfeited, decayed, players, changes, OverworldSeedType.VILLAGE, BastionSeedType.TREASURE, null,
                Collections.emptyList(), false);
    }

    @Test
    void statisticsFromAHistory() {
        // Stored newest first, as the profile keeps them.
        List<SimMatchData> history = Arrays.asList(
                match(9, MatchType.RANKED, 1, 700_000L, false, false, 1494, 16),
                match(8, MatchType.RANKED, 0, 0L, false, true, 1514, -20),
                match(7, MatchType.CASUAL, -1, 800_000L, false, false, 1514, 0),
                match(6, MatchType.CASUAL, 1, 650_000L, false, false, 1514, 0),
                match(5, MatchType.RANKED, -1, 900_000L, false, false, 1530, -16),
                match(4, MatchType.RANKED, 1, 300_000L, true, false, 1514, 16),
                match(3, MatchType.RANKED, 1, 610_000L, false, false, 1498, 16),
                match(2, MatchType.RANKED, 1, 640_000L, false, false, 1482, 16),
                match(1, MatchType.RANKED, 0, 500_000L, false, false, 1482, 0),
                match(10, MatchType.PRIVATE, 1, 100_000L, false, false, 1510, 0));

        ProfileStatisticsCalculator.DerivedStats d = ProfileStatisticsCalculator.compute(ME, history, 1520);

        // The ranked entries counted are ids 9, 5, 4, 3, 2 and 1; id 8 is decayed and id 10 is
        // private.
        assertEquals(6, d.totalRankedPlayed, "decayed and private entries are not ranked games");
        assertEquals(6, d.seasonRankedPlayed);
        assertEquals(2, d.seasonCasualPlayed);
        // The two casual games are 6, a win, and 7, a loss.
        assertEquals(4, d.rankedWins);
        assertEquals(1, d.rankedLosses, "a draw is neither");
        assertEquals(1, d.casualWins);
        assertEquals(1, d.casualLosses);
        // Oldest first, the draw at 1 is followed by wins at 2, 3 and 4, a run of 3 that the loss
        // at 5 ends; the newest ranked entry, 9, is a win, giving 1.
        assertEquals(3, d.totalWinStreak);
        assertEquals(1, d.currentWinStreak);
        // Ranked non-forfeit wins took 640000, 610000 and 700000; the forfeit's 300000 and the
        // private 100000 are ignored, leaving 610000.
        assertEquals(610_000L, d.bestTimeMs, "forfeit wins and other types do not count");
        // 1530 is the Elo before match 5; 1482 is the Elo before matches 1 and 2.
        assertEquals(1530, d.highestElo);
        assertEquals(1482, d.lowestElo);
        // In id order, the Elo before each entry except casual 6 and 7, with decayed 8 and private
        // 10 kept, and the current 1520 at the end; id 10 comes before 1520 even though it is
        // listed last.
        assertEquals(Arrays.asList(1482, 1482, 1498, 1514, 1530, 1514, 1494, 1510, 1520), d.eloCurve);
    }

    @Test
    void noHistory() {
        ProfileStatisticsCalculator.DerivedStats d = ProfileStatisticsCalculator.compute(ME, Collections.emptyList(), 1500);
        assertEquals(0, d.totalRankedPlayed);
        // With no matches the highest Elo is 0, not the current 1500.
        assertEquals(0, d.highestElo);
        assertEquals(0L, d.bestTimeMs);
        assertEquals(Collections.emptyList(), d.eloCurve);
    }
}
