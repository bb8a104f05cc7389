/*
 * Exercises WeeklyRace without a game host. A static temporary game dir initialises FabricLoader,
 * and a local player is set once for all tests. finish() builds a race for a week from
 * WeeklyRaceCache, back-dates its run timer and completes it, and results are read back through
 * WeeklyRaceCache.load. The tests use distinct week numbers (4101, and 4201 to 4203), so their
 * stored results stay apart even though they share one game dir. Times are checked with a slack
 * because the measured run includes the time spent between back-dating and completion.
 */
package com.example.mcsrranked.sim.race;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.local.MockWeeklyRaceData;
import com.example.mcsrranked.sim.local.WeeklyRaceCache;
import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.example.mcsrranked.sim.model.PlayerStatus;
import com.example.mcsrranked.sim.model.PlayerTier;
import com.example.mcsrranked.sim.model.race.WeeklyRace;

import java.nio.file.Path;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The weekly race's results: the best time per week, kept through slower runs and across week boundaries. */
class WeeklyRaceRulesTest {
    /**
     * Start of week 1: getWeekId maps this instant to 1 and the instant before it to 0.
     */
    private static final long WEEK_START = MockWeeklyRaceData.FIRST_WEEK_START_MS;
    /** Allowed drift of a time measured from a back-dated start. */
    private static final long SLACK_MS = 2_000L;

    @TempDir
    static Path gameDir;

    @BeforeAll
    static void localPlayer() {
        // Runs once before the tests; every race's result is matched against this local player's
        // UUID.
        FabricLoader.init(gameDir);
        MCSRRankedSimulatorClient.LOCAL_PLAYER = new OnlinePlayer(UUID.randomUUID(), "Me", 1200, "xx",
                PlayerTier.fromScore(1200), false, false, PlayerStatus.ONLINE);
    }

    /** Finishes a live run of the week, as the info screen starts it, taking about timeMs. */
    private static WeeklyRace finish(int week, long timeMs) {
        WeeklyRace race = new WeeklyRace(week, WeeklyRaceCache.load(week));
        race.setRunning(true);
        // Moving the start back by timeMs makes onComplete, called right after, measure about
        // timeMs.
        race.getRunTimer().setStartTime(System.currentTimeMillis() - timeMs);
        race.onComplete();
        return race;
    }

    private static void assertTime(long expected, long actual) {
        // Accepts any value in [expected, expected + 2000 ms).
        assertTrue(actual >= expected && actual < expected + SLACK_MS, "expected about " + expected + " but was " + actual);
    }

    private static MockWeeklyRaceData.Record userOf(int week) {
        MockWeeklyRaceData.RaceInfo info = WeeklyRaceCache.load(week);
        // Exactly one leaderboard entry may carry the local player's UUID, so a repeated run must
        // update the entry instead of adding another.
        assertEquals(1, info.leaderboard.stream().filter(r -> r.uuid.equals(MCSRRankedSimulatorClient.LOCAL_PLAYER.getUUID())).count(),
                "the player is on the leaderboard once");
        // Each time must be no greater than the next one, so the fastest run is first.
        for (int i = 1; i < info.leaderboard.size(); i++) {
            assertTrue(info.leaderboard.get(i - 1).timeMs <= info.leaderboard.get(i).timeMs, "fastest first");
        }
        return info.user;
    }

    @Test
    void bestTimeIsKeptThroughSlowerRuns() {
        int week = 4101;
        // A week that was never run has no user record.
        assertNull(WeeklyRaceCache.load(week).user);
        WeeklyRace first = finish(week, 600_000L);
        assertTime(600_000L, first.getCompletedTimeMs());
        assertTime(600_000L, userOf(week).timeMs);

        // Completes the already finished first race a second time; the checks that follow show the
        // stored best is still 600000 ms.
        first.onComplete();
        WeeklyRace slower = finish(week, 700_000L);
        assertTime(700_000L, slower.getCompletedTimeMs());
        // The slower race measures its own 700000 ms, but its user record keeps the earlier 600000
        // ms best.
        assertTime(600_000L, slower.getUser().timeMs);
        assertTime(600_000L, userOf(week).timeMs);

        finish(week, 500_000L);
        // A faster run replaces the stored best.
        assertTime(500_000L, userOf(week).timeMs);
    }

    @Test
    void eachWeekKeepsItsOwnBest() {
        int week = 4201;
        finish(week, 800_000L);
        finish(week + 1, 900_000L);
        assertTime(800_000L, userOf(week).timeMs);
        assertTime(900_000L, userOf(week + 1).timeMs);
        // Week 4203 was never run, so finishing the two weeks before it adds nothing to it.
        assertNull(WeeklyRaceCache.load(week + 2).user);
    }

    @Test
    void weekEndsWhereTheNextBegins() {
        // A week covers [start, start + WEEK_MS): the last millisecond still belongs to week 1,
        // and the boundary itself starts week 2.
        assertEquals(1, MockWeeklyRaceData.getWeekId(WEEK_START));
        assertEquals(1, MockWeeklyRaceData.getWeekId(WEEK_START + MockWeeklyRaceData.WEEK_MS - 1));
        assertEquals(2, MockWeeklyRaceData.getWeekId(WEEK_START + MockWeeklyRaceData.WEEK_MS));
        assertEquals(0, MockWeeklyRaceData.getWeekId(WEEK_START - 1));
        int current = MockWeeklyRaceData.currentWeekId();
        // The current week's end date is the first instant of the next week, as the two checks
        // below show.
        long end = MockWeeklyRaceData.create(current).endDate.getTime();
        assertTrue(end > System.currentTimeMillis(), "the current week has not ended");
        assertEquals(current, MockWeeklyRaceData.getWeekId(end - 1));
        assertEquals(current + 1, MockWeeklyRaceData.getWeekId(end));
        // Two separate create calls for the same week give the same seed, so the race is fixed for
        // the whole week.
        assertEquals(MockWeeklyRaceData.create(current).seeds.overworldSeed, MockWeeklyRaceData.create(current).seeds.overworldSeed,
                "one race for the whole week");
        assertNotEquals(MockWeeklyRaceData.create(current).seeds.overworldSeed, MockWeeklyRaceData.create(current + 1).seeds.overworldSeed);
    }
}
