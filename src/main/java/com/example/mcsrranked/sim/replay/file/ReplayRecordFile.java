/*
 * Opens a saved replay zip and turns it into a playable ReplayProcessor. The constructor parses
 * only meta.json into Meta, so listing replays stays cheap, and readTimelines reads timelines.json
 * only when asked. getProcessor builds the AES key from the meta, registers the meta's players,
 * then walks replay.rpd chunk by chunk. Each chunk is decrypted and inflated through ReplayManager
 * and handed to the tracker of the UUID at its head. After the chunks, getProcessor applies the
 * timeline rows and reports progress through ReplayManager.CURRENT_LOADING.
 */
package com.example.mcsrranked.sim.replay.file;

import com.example.mcsrranked.sim.model.BasePlayer;
import com.example.mcsrranked.sim.model.MatchOption;
import com.example.mcsrranked.sim.model.MatchType;
import com.example.mcsrranked.sim.model.match.MatchResult;
import com.example.mcsrranked.sim.replay.ReplayProcessor;
import com.example.mcsrranked.sim.replay.tracking.OpponentPlayerTracker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.crypto.SecretKey;

/**
 * A saved replay: a zip of meta.json, timelines.json and replay.rpd (chunks of
 * [int32 length][encrypted batch]). Opening reads the meta only; getProcessor reads the rest.
 */
public class ReplayRecordFile {
    public static final String EXTENSION = ".rrf";
    private static final Gson GSON = new Gson();

    private File file;
    private final Meta meta;

    public ReplayRecordFile(File file) throws IOException {
        this.file = file;
        // Gson parse errors are RuntimeExceptions; wrapping them as IOException lets callers such
        // as ReplayManager.getAllReplayFiles skip the file instead of failing.
        try (ZipFile zip = new ZipFile(file)) {
            ZipEntry entry = zip.getEntry("meta.json");
            if (entry == null) {
                throw new IOException("No meta.json in " + file);
            }
            try (InputStreamReader reader = new InputStreamReader(zip.getInputStream(entry), StandardCharsets.UTF_8)) {
                this.meta = GSON.fromJson(reader, Meta.class);
            }
        } catch (RuntimeException e) {
            throw new IOException("Bad replay meta in " + file, e);
        }
        // Gson returns null for an empty meta.json rather than throwing, so this case needs its
        // own check.
        if (this.meta == null) {
            throw new IOException("Empty replay meta in " + file);
        }
    }

    public File getFile() {
        return file;
    }

    public String getName() {
        String name = file.getName();
        // For example, "42.rrf" gives "42", while a name without the extension is returned
        // unchanged.
        return name.endsWith(EXTENSION) ? name.substring(0, name.length() - EXTENSION.length()) : name;
    }

    /**
     * Renames the file in its folder; the name must be a valid replay name not in use.
     */
    public void setName(String name) throws IOException {
        if (!ReplayManager.isValidReplayName(name)) {
            throw new IllegalArgumentException("Invalid replay name: " + name);
        }
        File target = new File(file.getParentFile(), name + EXTENSION);
        Files.move(file.toPath(), target.toPath());
        // The field changes only after the move succeeds, so a failed rename leaves this object on
        // the old file.
        this.file = target;
    }

    public Meta getMeta() {
        return meta;
    }

    public List<ReplayProgressTimeline> readTimelines() throws IOException {
        try (ZipFile zip = new ZipFile(file)) {
            ZipEntry entry = zip.getEntry("timelines.json");
            if (entry == null) {
                return new ArrayList<>();
            }
            try (InputStreamReader reader = new InputStreamReader(zip.getInputStream(entry), StandardCharsets.UTF_8)) {
                List<ReplayProgressTimeline> rows = GSON.fromJson(reader, new TypeToken<List<ReplayProgressTimeline>>() {}.getType());
                // An empty timelines.json parses to null; it is treated like a missing entry.
                return rows != null ? rows : new ArrayList<>();
            }
        }
    }

    /**
     * Decrypts the recording with the meta's key into a processor for file playback; progress
     * goes to ReplayManager.CURRENT_LOADING.
     */
    public ReplayProcessor getProcessor() throws IOException {
        SecretKey key = ReplayManager.toSecretKey(meta.getSymmetricKey());
        if (key == null) {
            throw new IOException("Replay has no usable key: " + file);
        }
        // The result's time lets getFileReplayMsPerTick spread the recorded match time over the
        // recorded ticks.
        ReplayProcessor processor = new ReplayProcessor(true, meta.getResult() != null ? meta.getResult().getTime() : 0L);
        for (BasePlayer player : meta.getPlayers()) {
            processor.addPlayer(player);
        }
        try (ZipFile zip = new ZipFile(file)) {
            ZipEntry entry = zip.getEntry("replay.rpd");
            if (entry == null) {
                throw new IOException("No replay.rpd in " + file);
            }
            // The floor of 1 keeps the percentage division below from dividing by zero.
            long size = Math.max(1L, entry.getSize());
            long read = 0L;
            try (InputStream raw = zip.getInputStream(entry); DataInputStream in = new DataInputStream(raw)) {
                // Each chunk uses 4 bytes for its length prefix plus its payload. For example, in
                // a 1000-byte entry a first chunk of 196 bytes brings read to 200, which gives 20
                // percent.
                while (read < entry.getSize()) {
                    int length = in.readInt();
                    byte[] chunk = new byte[length];
                    in.readFully(chunk);
                    read += 4L + length;
                    readChunk(processor, key, chunk);
                    // Capped at 99 so that 100 appears only once the timelines are applied as
                    // well.
                    ReplayManager.CURRENT_LOADING = (int) Math.min(99L, read * 100L / size);
                }
            }
        }
        // This runs after the chunks because updateTimeline drops rows whose UUID has no tracker,
        // and chunks can add trackers.
        for (ReplayProgressTimeline row : readTimelines()) {
            processor.updateTimeline(row);
        }
        ReplayManager.CURRENT_LOADING = 100;
        return processor;
    }

    private static void readChunk(ReplayProcessor processor, SecretKey key, byte[] chunk) throws IOException {
        try {
            ByteBuffer buffer = ReplayManager.decryptByteBuffer(key, chunk, true);
            // After decryption the buffer starts with the UUID's most and then least significant
            // bits. The tracker gets the buffer positioned just past them.
            UUID uuid = new UUID(buffer.getLong(), buffer.getLong());
            // A UUID missing from the meta gets a placeholder player, so its movement is still
            // replayed rather than dropped.
            if (processor.getTracker(uuid).isEmpty()) {
                processor.addPlayer(new BasePlayer(uuid, null, null, 0));
            }
            processor.getTracker(uuid).ifPresent(tracker -> tracker.receiveOpponentTimeLine(buffer));
        } catch (Exception e) {
            throw new IOException("Unreadable replay chunk", e);
        }
    }

    /**
     * meta.json as LocalReplayRecorder writes it; seeds are in the wire form MatchOption reads.
     */
    public static class Meta {
        private Integer matchId;
        private long date;
        private int matchType;
        private String overworldSeed;
        private String netherSeed;
        private String theEndSeed;
        private String rngSeed;
        private String symmetricKey;
        private MatchResult result;
        private List<BasePlayer> players;

        public Integer getMatchID() {
            return matchId;
        }

        public Date getDate() {
            return new Date(date);
        }

        public MatchType getMatchType() {
            return MatchType.byID(matchType);
        }

        public long getOverworldSeed() {
            return MatchOption.resolveSeedLong(overworldSeed);
        }

        /**
         * Falls back to the overworld seed when absent, as the recorder does.
         */
        public long getNetherSeed() {
            // A seed that resolves to 0 counts as absent.
            long seed = MatchOption.resolveSeedLong(netherSeed);
            return seed != 0L ? seed : getOverworldSeed();
        }

        public long getTheEndSeed() {
            long seed = MatchOption.resolveSeedLong(theEndSeed);
            return seed != 0L ? seed : getOverworldSeed();
        }

        public long getRngSeed() {
            long seed = MatchOption.resolveSeedLong(rngSeed);
            return seed != 0L ? seed : getOverworldSeed();
        }

        public String getSymmetricKey() {
            return symmetricKey;
        }

        public MatchResult getResult() {
            // Callers never see null; a missing result becomes an empty MatchResult.
            return result != null ? result : new MatchResult();
        }

        public List<BasePlayer> getPlayers() {
            // A missing player list becomes a fresh empty list, so getProcessor's loop simply adds
            // no players.
            return players != null ? players : new ArrayList<>();
        }
    }
}
