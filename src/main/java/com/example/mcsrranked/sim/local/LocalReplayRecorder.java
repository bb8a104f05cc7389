/*
 * Turns encrypted replay chunks into replay archives on disk without any upload. For a weekly
 * race, onRaceUpload encrypts each snappy payload with the race replay's key and appends it, with
 * a length prefix, to one shared in-memory buffer. finalizeRace then zips that buffer with a
 * meta.json into the player's ghost file for that week. For a match, configureOnCountdown and
 * onMatchRunning set up the replay tracker and start timeline uploads, and onPlayerUpload encrypts
 * each payload and hands it to the match's recording. finalizeMatch stops tracking, waits for
 * writes and the stream close, then zips meta.json, timelines.json and the temp replay file into a
 * .rrf named after the match id.
 */
package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.MCSRRankedSimulatorMod;
import com.example.mcsrranked.sim.model.BasePlayer;
import com.example.mcsrranked.sim.model.MatchFlag;
import com.example.mcsrranked.sim.model.MatchOption;
import com.example.mcsrranked.sim.model.MatchType;
import com.example.mcsrranked.sim.model.OnlineMatch;
import com.example.mcsrranked.sim.model.OnlineMatchResult;
import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.example.mcsrranked.sim.model.SimMatchTimeline;
import com.example.mcsrranked.sim.model.race.WeeklyRace;
import com.example.mcsrranked.sim.replay.Replay;
import com.example.mcsrranked.sim.replay.file.ReplayManager;
import com.example.mcsrranked.sim.replay.file.ReplayRecordFile;
import com.example.mcsrranked.sim.replay.tracking.PersonalPlayerTracker;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.SecretKey;

/**
 * 离线模拟：检测 timeline 上传 → 加密写回放文件，并模拟服务端 finalize 直接导出 .rrf（不走上传）。
 */
public final class LocalReplayRecorder {
    /**
     * Written as the version field of every meta.json this class builds, both for race ghosts and
     * for match .rrf files.
     */
    private static final int REPLAY_META_VERSION = 32;
    /** 结束后等待回放写入完成的时长，之后再等 stream close 与 finalize */
    private static final long FINALIZE_FLUSH_MS = 3000L;

    /** The live race run being recorded and its chunks so far, laid out as replay.rpd holds them. */
    private static Replay raceReplay;
    /**
     * Holds a sequence of 4-byte big-endian lengths, each followed by one encrypted chunk. It is
     * reset when a different Replay object starts uploading, and finalizeRace reads it whole; both
     * race methods are synchronized because they share it with raceReplay.
     */
    private static final ByteArrayOutputStream RACE_RECORDING = new ByteArrayOutputStream();

    private LocalReplayRecorder() {
    }

    /**
     * A race upload (no match): encrypted with the race replay's key and kept until the run ends.
     * The first upload of another run starts a new recording.
     */
    public static synchronized void onRaceUpload(WeeklyRace race, byte[] snappyPayload) {
        // Uploads with no replay key or an empty payload are dropped silently, so nothing is
        // buffered before the key exists.
        SecretKey key = race.getReplay() == null ? null : race.getReplay().getSecretKey();
        if (key == null || snappyPayload == null || snappyPayload.length == 0) {
            return;
        }
        // Identity comparison: a different Replay instance means a new run, so the previous run's
        // chunks are discarded rather than mixed in.
        if (raceReplay != race.getReplay()) {
            raceReplay = race.getReplay();
            RACE_RECORDING.reset();
        }
        try {
            byte[] chunk = ReplayManager.encryptByteBuffer(key, snappyPayload, false);
            // The length prefix lets a reader split the buffer back into chunks; for example a
            // 300-byte chunk adds 4 + 300 bytes to the buffer.
            new DataOutputStream(RACE_RECORDING).writeInt(chunk.length);
            RACE_RECORDING.write(chunk);
        } catch (Exception e) {
            MCSRRankedSimulatorMod.LOGGER.debug("race replay upload failed", e);
        }
    }

    /**
     * A finished live run becomes the ghost of the player's leaderboard record, unless a kept
     * ghost of that week is as fast.
     */
    public static synchronized void finalizeRace(WeeklyRace race, long timeMs) {
        // Tracking stops before any early return, so it ends even when no ghost is written.
        race.getReplay().getPersonalPlayerTracker().stopTracking();
        OnlinePlayer local = MCSRRankedSimulatorClient.LOCAL_PLAYER;
        // Nothing is saved if the buffer belongs to another run, if no chunk arrived, or if no
        // local player is known to name the ghost after.
        if (raceReplay != race.getReplay() || RACE_RECORDING.size() == 0 || local == null) {
            return;
        }
        Path outputPath = ReplayManager.getRaceGhostPath(race.getWeekId(), local.getUUID());
        try {
            // A kept ghost with an equal or lower time wins: a kept 61000 ms against a new 62000
            // ms returns here, while a new 60000 ms replaces it.
            if (Files.isRegularFile(outputPath) && ReplayManager.convertReplayFile(outputPath.toFile()).getMeta().getResult().getTime() <= timeMs) {
                return;
            }
        } catch (Exception e) {
            // A kept ghost that can't be read is treated as missing and is overwritten below.
            MCSRRankedSimulatorMod.LOGGER.debug("kept race ghost unreadable, replaced", e);
        }
        // The ghost's meta lists one player, the local one, who is also the result holder with
        // this run's time.
        JsonObject root = new JsonObject();
        root.addProperty("version", REPLAY_META_VERSION);
        root.addProperty("date", System.currentTimeMillis());
        root.addProperty("symmetricKey", race.getReplay().getSymmetricKey());
        JsonObject result = new JsonObject();
        result.addProperty("uuid", local.getUUID().toString());
        result.addProperty("time", timeMs);
        root.add("result", result);
        JsonObject player = new JsonObject();
        player.addProperty("uuid", local.getUUID().toString());
        player.addProperty("nickname", local.getNickname());
        JsonArray players = new JsonArray();
        players.add(player);
        root.add("players", players);
        try {
            Files.createDirectories(outputPath.getParent());
            // Opening with default options truncates an existing file, so a slower kept ghost is
            // replaced in place.
            try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(outputPath))) {
                putZipEntry(zip, "meta.json", MCSRRankedSimulatorClient.GSON.toJson(root).getBytes(StandardCharsets.UTF_8));
                // The raw buffer, length prefixes included, becomes replay.rpd; the buffer is not
                // reset here, so it stays until another run's first upload.
                putZipEntry(zip, "replay.rpd", RACE_RECORDING.toByteArray());
            }
        } catch (Exception e) {
            MCSRRankedSimulatorMod.LOGGER.error("Failed to keep the race ghost of week {}", race.getWeekId(), e);
        }
    }

    /**
     * Picks the tracker range. It is 0 with no match, and for private rooms 0 when the max limit
     * is not positive. Otherwise a private room gets the max limit when optimized live replay is
     * on, else the min limit raised to at least 2 (min 1 gives 2, min 5 gives 5). Every other type
     * gets 16.
     */
    public static int resolveReplayRange(OnlineMatch match) {
        if (match == null) {
            return 0;
        }
        if (match.getType() == MatchType.PRIVATE) {
            int minLimit = match.getMinPrivateRoomReplayLimit();
            int maxLimit = match.getMaxPrivateRoomReplayLimit();
            if (maxLimit <= 0) {
                return 0;
            }
            boolean optimized = match.getOption().getFlag().isEnableFlag(MatchFlag.Type.OPTIMIZED_LIVE_REPLAY);
            return optimized ? maxLimit : Math.max(minLimit, 2);
        }
        return 16;
    }

    /**
     * Does nothing while the replay has no key; a negative range is stored as 0.
     */
    public static void configureOnCountdown(OnlineMatch match, int range) {
        if (match == null || match.getReplay().getSecretKey() == null) {
            return;
        }
        PersonalPlayerTracker tracker = match.getReplay().getPersonalPlayerTracker();
        tracker.setRange(Math.max(0, range));
        tracker.setFastBatch(false);
        tracker.setOptimized(match.getOption().getFlag().isEnableFlag(MatchFlag.Type.OPTIMIZED_LIVE_REPLAY));
        match.prepareReplayRecording();
    }

    public static void onMatchRunning(OnlineMatch match) {
        if (match == null || match.getReplay().getSecretKey() == null) {
            return;
        }
        match.prepareReplayRecording();
        PersonalPlayerTracker tracker = match.getReplay().getPersonalPlayerTracker();
        // Marks the tracker active for a match before the first timeline batch is uploaded.
        tracker.setActiveType(PersonalPlayerTracker.ActiveType.MATCH);
        try {
            // Throwable is caught, so even an error from this upload does not stop the match from
            // starting.
            tracker.uploadTimeLineBatch(true);
        } catch (Throwable t) {
            MCSRRankedSimulatorMod.LOGGER.error("Replay timeline upload failed; match continues without live replay", t);
        }
    }

    /**
     * Appends to the match's recording only when encryption succeeded, and returns the same bytes
     * or null to the caller.
     */
    public static byte[] onPlayerUpload(LocalRankedSimulator simulator, OnlineMatch match, byte[] snappyPayload) {
        byte[] encrypted = encryptReplayUpload(match, snappyPayload);
        if (encrypted != null) {
            match.appendReplayRecording(encrypted);
        }
        return encrypted;
    }

    public static byte[] encryptReplayUpload(OnlineMatch match, byte[] snappyPayload) {
        // Every problem (no match, empty payload, no key, encryption failure) yields null instead
        // of an exception, so callers only need a null check.
        if (match == null || snappyPayload == null || snappyPayload.length == 0) {
            return null;
        }
        SecretKey key = match.getReplay().getSecretKey();
        if (key == null) {
            return null;
        }
        try {
            return ReplayManager.encryptByteBuffer(key, snappyPayload, false);
        } catch (Exception e) {
            MCSRRankedSimulatorMod.LOGGER.debug("local replay upload failed", e);
            return null;
        }
    }

    /** 对局结束后：停采集、等写入尾部，再等 replay stream close 并导出 .rrf */
    public static boolean finalizeMatch(OnlineMatch match, int matchId) {
        // Returns false without touching any file when there is no match or no key.
        if (match == null || match.getReplay().getSecretKey() == null) {
            return false;
        }
        match.getReplay().getPersonalPlayerTracker().stopTracking();
        // A timed-out flush is only logged; finalizing goes on with whatever has been written so
        // far.
        if (!match.awaitReplayWrites(FINALIZE_FLUSH_MS)) {
            MCSRRankedSimulatorMod.LOGGER.warn("Replay finalize flush timed out for match {}", matchId);
        }
        try {
            // Waits up to 8 seconds for the stream to close; a timeout or failure is logged at
            // debug level and the temp file is then used as it stands.
            match.closeReplayStream().get(8L, TimeUnit.SECONDS);
        } catch (Exception e) {
            MCSRRankedSimulatorMod.LOGGER.debug("replay stream close wait failed", e);
        }
        File tempFile = MCSRRankedSimulatorClient.TEMP_REPLAY_FILE;
        // No .rrf is made when the temp replay file is missing or empty.
        if (!tempFile.isFile() || tempFile.length() <= 0L) {
            return false;
        }
        Path outputPath = ReplayManager.REPLAY_FILE_PATH.resolve(matchId + ".rrf");
        try {
            // writeReplayZip copies the temp file into replay.rpd, which is why the writes and the
            // stream close are awaited above.
            writeReplayZip(outputPath, match, matchId);
            if (!outputPath.toFile().isFile() || outputPath.toFile().length() <= 0L) {
                return false;
            }
            ReplayRecordFile record = ReplayManager.convertReplayFile(outputPath.toFile());
            // Reads the new archive back; if its meta has no symmetric key, the file is deleted
            // and the call reports failure.
            if (record.getMeta().getSymmetricKey() == null || record.getMeta().getSymmetricKey().isEmpty()) {
                Files.deleteIfExists(outputPath);
                return false;
            }
            // The oldest replay is pruned only after a valid file has been written.
            ReplayManager.deleteOldestFile();
            return true;
        } catch (Exception e) {
            // Any failure removes a partly written archive, so no broken .rrf is left behind.
            MCSRRankedSimulatorMod.LOGGER.error("Failed to finalize local replay for match {}", matchId, e);
            try {
                Files.deleteIfExists(outputPath);
            } catch (Exception ignored) {
            }
            return false;
        }
    }

    private static void writeReplayZip(Path outputPath, OnlineMatch match, int matchId) throws Exception {
        // Both JSON texts are built before any file operation, so a failure while building them
        // leaves an existing file untouched.
        String metaJson = buildMetaJson(match, matchId);
        String timelinesJson = buildTimelinesJson(match);
        Files.createDirectories(outputPath.getParent());
        // An existing archive for the same match id is deleted, and the stream also truncates, so
        // no old bytes survive.
        if (Files.exists(outputPath)) {
            Files.delete(outputPath);
        }
        try (ZipOutputStream zip = new ZipOutputStream(
                Files.newOutputStream(outputPath, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING))) {
            putZipEntry(zip, "meta.json", metaJson.getBytes(StandardCharsets.UTF_8));
            putZipEntry(zip, "timelines.json", timelinesJson.getBytes(StandardCharsets.UTF_8));
            // replay.rpd is streamed from the temp file in 4096-byte reads instead of being loaded
            // into memory whole.
            zip.putNextEntry(new ZipEntry("replay.rpd"));
            try (InputStream in = new FileInputStream(MCSRRankedSimulatorClient.TEMP_REPLAY_FILE)) {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    zip.write(buffer, 0, read);
                }
            }
            zip.closeEntry();
        }
    }

    /**
     * Writes one complete entry from bytes the caller already holds in memory.
     */
    private static void putZipEntry(ZipOutputStream zip, String name, byte[] data) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }

    /**
     * Each seed is chosen in order: the seed applied to the match, else one resolved from the
     * options, and for nether and end finally the overworld seed. For example, an applied
     * overworld seed of 123 with nether 0 in both places gives nether 123. A zero overworld seed
     * leaves zero seeds as they are. Each seed is then encoded with
     * MatchOption.encodeWireSeedLong.
     */
    private static String buildMetaJson(OnlineMatch match, int matchId) {
        MatchOption opt = match.getOption();
        long ow = match.getAppliedOverworldSeed();
        long ne = match.getAppliedNetherSeed();
        long end = match.getAppliedTheEndSeed();
        if (ow == 0L) {
            ow = opt.resolveOverworldSeedLong();
        }
        if (ne == 0L) {
            ne = opt.resolveNetherSeedLong();
        }
        if (end == 0L) {
            end = opt.resolveTheEndSeedLong();
        }
        if (ne == 0L && ow != 0L) {
            ne = ow;
        }
        if (end == 0L && ow != 0L) {
            end = ow;
        }

        JsonObject root = new JsonObject();
        root.addProperty("version", REPLAY_META_VERSION);
        root.addProperty("matchId", matchId);
        root.addProperty("date", System.currentTimeMillis());
        root.addProperty("matchType", match.getType().getID());
        root.addProperty("overworldSeed", MatchOption.encodeWireSeedLong(ow));
        root.addProperty("netherSeed", MatchOption.encodeWireSeedLong(ne));
        root.addProperty("theEndSeed", MatchOption.encodeWireSeedLong(end));
        root.addProperty("symmetricKey", match.getReplay().getSymmetricKey());

        JsonObject result = new JsonObject();
        OnlineMatchResult onlineResult = match.getResult();
        OnlinePlayer local = resolveLocalPlayer(match);
        // The result uuid is the winner when one is known, else the local player, else JSON null;
        // the time is 0 when there is no result.
        if (onlineResult != null && onlineResult.getWinner() != null) {
            result.addProperty("uuid", onlineResult.getWinner().toString());
        } else if (local != null) {
            result.addProperty("uuid", local.getUUID().toString());
        } else {
            result.add("uuid", null);
        }
        result.addProperty("time", onlineResult != null ? onlineResult.getTime() : 0L);
        root.add("result", result);

        JsonArray players = new JsonArray();
        // The players array holds at most the local player and is left empty when that player is a
        // bot or unknown.
        if (local != null && !local.isBot()) {
            BasePlayer base = BasePlayer.fromOnlinePlayer(local);
            JsonObject po = new JsonObject();
            po.addProperty("uuid", base.getUUIDString());
            po.addProperty("nickname", base.getNickname());
            po.addProperty("country", base.getCountry());
            po.addProperty("elo", base.getElo());
            players.add(po);
        }
        root.add("players", players);
        return MCSRRankedSimulatorClient.GSON.toJson(root);
    }

    /**
     * Builds one JSON object per timeline row, keeping the order MatchTimelineExporter returns,
     * each with an empty data array and shown set to false.
     */
    private static String buildTimelinesJson(OnlineMatch match) {
        List<SimMatchTimeline> rows = MatchTimelineExporter.fromOnlineMatch(match);
        JsonArray array = new JsonArray();
        for (SimMatchTimeline row : rows) {
            JsonObject o = new JsonObject();
            o.addProperty("uuid", row.getUuid().toString());
            o.addProperty("type", row.getType());
            o.addProperty("time", row.getTime());
            o.add("data", new JsonArray());
            o.addProperty("shown", false);
            array.add(o);
        }
        return MCSRRankedSimulatorClient.GSON.toJson(array);
    }

    /**
     * The global LOCAL_PLAYER is preferred; otherwise the first non-spectator marked as me is
     * returned, or null when there is none.
     */
    private static OnlinePlayer resolveLocalPlayer(OnlineMatch match) {
        if (MCSRRankedSimulatorClient.LOCAL_PLAYER != null) {
            return MCSRRankedSimulatorClient.LOCAL_PLAYER;
        }
        if (match == null) {
            return null;
        }
        for (OnlinePlayer player : match.getPlayersExcludeSpectator()) {
            if (player.isMe()) {
                return player;
            }
        }
        return null;
    }
}
