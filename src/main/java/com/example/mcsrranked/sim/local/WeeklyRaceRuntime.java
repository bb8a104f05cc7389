package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.model.race.WeeklyRace;

/**
 * Makes the race about to start the client's current race.
 */
public final class WeeklyRaceRuntime {
    private WeeklyRaceRuntime() {
    }

    /**
     * Race info without seeds is replaced by the week's race from the cache.
     */
    public static void beginForWorldStart(int weekId, MockWeeklyRaceData.RaceInfo raceInfo, MockWeeklyRaceData.Record ghost) {
        WeeklyRace race = new WeeklyRace(weekId, raceInfo);
        if (raceInfo == null || raceInfo.seeds == null) {
            race.setRaceInfo(WeeklyRaceCache.load(weekId));
        }
        race.setSelectedGhost(ghost);
        MCSRRankedSimulatorClient.setCurrentRace(race);
    }
}
