/*
 * Keeps each weekly race's fastest local finish, keyed by week id, as a JSON object of week to
 * milliseconds under the game's config directory, and merges that time into a race's leaderboard.
 * load reads the file once into the static bestTimes map and returns that same map afterwards.
 * recordLocalFinish changes the map and rewrites the whole file through save. Both public methods
 * are synchronized on the class and are the only callers of load, so the lazily built map is only
 * touched under that lock.
 */
package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.MCSRRankedSimulatorMod;
import com.example.mcsrranked.sim.replay.file.ReplayManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import net.fabricmc.loader.api.FabricLoader;

/**
 * The local player's best time of every weekly race, kept in
 * config/mcsrranked_sim_weekly_races.json, and put onto the races' leaderboards (with its ghost
 * replay when one is kept).
 */
public final class WeeklyRaceLeaderboardStore {
    private static final String FILE_NAME = "mcsrranked_sim_weekly_races.json";
    /**
     * Null until the first load. It is a TreeMap, so the file lists weeks in ascending order.
     */
    private static Map<Integer, Integer> bestTimes;

    private WeeklyRaceLeaderboardStore() {
    }

    /**
     * Keeps the faster of the stored and the new time.
     */
    public static synchronized void recordLocalFinish(int weekId, int timeMs) {
        // Zero or negative times are never recorded.
        if (timeMs <= 0) {
            return;
        }
        Map<Integer, Integer> times = load();
        Integer best = times.get(weekId);
        // An equal time leaves the file unwritten.
        if (best == null || timeMs < best) {
            times.put(weekId, timeMs);
            save(times);
        }
    }

    /**
     * With a stored time, the local player's record is that time (unless the record is faster) and
     * it replaces the player's earlier leaderboard entry.
     */
    public static synchronized MockWeeklyRaceData.RaceInfo applyToRaceInfo(MockWeeklyRaceData.RaceInfo raceInfo) {
        // A null race, or a week without a stored time, comes back unchanged.
        Integer best = raceInfo == null ? null : load().get(raceInfo.id);
        if (best == null || MCSRRankedSimulatorClient.LOCAL_PLAYER == null) {
            return raceInfo;
        }
        // The stored time replaces the record when there is none, when its time is not positive,
        // or when the stored time is strictly faster. Otherwise the existing record stays, but it
        // is still refreshed and re-inserted below.
        if (raceInfo.user == null || raceInfo.user.timeMs <= 0 || best < raceInfo.user.timeMs) {
            MockWeeklyRaceData.Record user = raceInfo.user != null ? raceInfo.user : new MockWeeklyRaceData.Record();
            user.uuid = MCSRRankedSimulatorClient.LOCAL_PLAYER.getUUID();
            user.nickname = MCSRRankedSimulatorClient.LOCAL_PLAYER.getNickname();
            user.timeMs = best;
            raceInfo.user = user;
        }
        MockWeeklyRaceData.Record user = raceInfo.user;
        user.replayExist = Files.isRegularFile(ReplayManager.getRaceGhostPath(raceInfo.id, user.uuid));
        // Removing the record itself and any entry with its uuid before adding it back keeps the
        // player on the board only once. The sort then places it by ascending time.
        raceInfo.leaderboard.removeIf(record -> record == user || Objects.equals(user.uuid, record.uuid));
        raceInfo.leaderboard.add(user);
        raceInfo.leaderboard.sort(Comparator.comparingLong(record -> record.timeMs));
        return raceInfo;
    }

    private static Map<Integer, Integer> load() {
        if (bestTimes != null) {
            return bestTimes;
        }
        bestTimes = new TreeMap<>();
        Path file = getFile();
        if (Files.isRegularFile(file)) {
            try {
                JsonObject json = new JsonParser().parse(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
                // A bad key or value throws here; entries read before it stay in the map, and the
                // next save writes only those.
                json.entrySet().forEach(entry -> bestTimes.put(Integer.parseInt(entry.getKey()), entry.getValue().getAsInt()));
            } catch (IOException | RuntimeException e) {
                MCSRRankedSimulatorMod.LOGGER.warn("Failed to read {}", file, e);
            }
        }
        return bestTimes;
    }

    private static void save(Map<Integer, Integer> times) {
        JsonObject json = new JsonObject();
        times.forEach((week, time) -> json.addProperty(String.valueOf(week), time));
        Path file = getFile();
        try {
            // Creates the config directory when it is missing. A failed write is only logged, so
            // the new best stays in memory for this session.
            Files.createDirectories(file.getParent());
            Files.write(file, json.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            MCSRRankedSimulatorMod.LOGGER.warn("Failed to write {}", file, e);
        }
    }

    private static Path getFile() {
        return FabricLoader.getInstance().getGameDir().resolve("config").resolve(FILE_NAME);
    }
}
