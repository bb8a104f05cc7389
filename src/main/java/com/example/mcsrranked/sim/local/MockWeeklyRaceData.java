package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.model.race.RaceFlag;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.UUID;

/**
 * The simulated weekly races: week N starts FIRST_WEEK_START_MS + (N - 1) weeks, and its seeds and
 * leaderboard of simulated runners follow from the week id alone.
 */
public final class MockWeeklyRaceData {
    /**
     * Monday 1 January 2024, 00:00 UTC: the start of week 1.
     */
    public static final long FIRST_WEEK_START_MS = 1_704_067_200_000L;
    public static final long WEEK_MS = 7L * 24 * 60 * 60 * 1000;
    private static final int LEADERBOARD_SIZE = 10;

    private MockWeeklyRaceData() {
    }

    public static int getWeekId(long timeMs) {
        return (int) Math.floorDiv(timeMs - FIRST_WEEK_START_MS, WEEK_MS) + 1;
    }

    public static int currentWeekId() {
        return getWeekId(System.currentTimeMillis());
    }

    /**
     * The race of a week, without the local player's results.
     */
    public static RaceInfo create(int weekId) {
        Random random = new Random(weekId * 0x9E3779B97F4A7C15L);
        RaceInfo info = new RaceInfo();
        info.id = weekId;
        info.endDate = new Date(FIRST_WEEK_START_MS + weekId * WEEK_MS);
        info.seeds = new Seeds();
        info.seeds.flags = RaceFlag.getDefault();
        info.seeds.overworldSeed = random.nextLong();
        info.seeds.netherSeed = random.nextLong();
        info.seeds.theEndSeed = random.nextLong();
        info.seeds.rngSeed = random.nextLong();
        for (int i = 0; i < LEADERBOARD_SIZE; i++) {
            Record record = new Record();
            record.uuid = UUID.nameUUIDFromBytes(("mcsrranked_weekly_race_" + weekId + "_" + i).getBytes());
            record.nickname = RandomOpponentNickGenerator.generate(random);
            // Between 9 and 25 minutes.
            record.timeMs = 540_000L + random.nextInt(960_000);
            info.leaderboard.add(record);
        }
        info.leaderboard.sort(Comparator.comparingLong(record -> record.timeMs));
        return info;
    }

    public static class RaceInfo {
        public int id;
        public Seeds seeds;
        /**
         * The local player's record; null before a finish.
         */
        public Record user;
        public Date endDate;
        /**
         * Fastest first.
         */
        public List<Record> leaderboard = new ArrayList<>();
    }

    public static class Seeds {
        public RaceFlag flags;
        public long overworldSeed;
        public long netherSeed;
        public long theEndSeed;
        public long rngSeed;
    }

    public static class Record {
        public UUID uuid;
        public String nickname;
        public long timeMs;
        /**
         * Whether the run's replay can be downloaded as a ghost.
         */
        public boolean replayExist;
    }
}
