package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The weekly races shown so far, with the local player's results merged in.
 */
public final class WeeklyRaceCache {
    /**
     * The current week and the weeks before it that are prepared at start.
     */
    public static final int HISTORICAL_WEEKS = 5;
    private static final Map<Integer, MockWeeklyRaceData.RaceInfo> CACHE = new ConcurrentHashMap<>();

    private WeeklyRaceCache() {
    }

    /**
     * Builds the week's race afresh with the local results and caches it.
     */
    public static MockWeeklyRaceData.RaceInfo load(int weekId) {
        MockWeeklyRaceData.RaceInfo info = WeeklyRaceLeaderboardStore.applyToRaceInfo(MockWeeklyRaceData.create(weekId));
        CACHE.put(weekId, info);
        return info;
    }

    /**
     * Loads the weeks not cached yet in the background, then runs the callback (may be null).
     */
    public static void ensureHistoricalWeeksAsync(Runnable callback) {
        MCSRRankedSimulatorClient.THREAD_EXECUTOR.submit(() -> {
            int current = MockWeeklyRaceData.currentWeekId();
            for (int week = current; week > Math.max(0, current - HISTORICAL_WEEKS); week--) {
                if (!CACHE.containsKey(week)) {
                    load(week);
                }
            }
            if (callback != null) {
                callback.run();
            }
        });
    }
}
