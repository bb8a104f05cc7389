package com.example.mcsrranked.sim.local;

/**
 * Merges data kept on this machine into data shown from elsewhere.
 */
public final class LocalDataMerger {
    private LocalDataMerger() {
    }

    /**
     * The locally stored time of this week's race becomes the user's record when it is faster or
     * the record has no time yet. Without a user record the race info is returned unchanged.
     */
    public static MockWeeklyRaceData.RaceInfo mergeWeeklyRace(MockWeeklyRaceData.RaceInfo raceInfo) {
        if (raceInfo == null) {
            return null;
        }
        int stored = LocalSimulationData.getWeeklyRaceTimeMs(raceInfo.id);
        MockWeeklyRaceData.Record user = raceInfo.user;
        if (stored > 0 && user != null && (user.timeMs <= 0L || stored < user.timeMs)) {
            user.timeMs = stored;
        }
        return raceInfo;
    }
}
