/*
 * Extracts world and RNG seeds from a replay archive's meta.json for a match id.
 * readSeedsFromMatch first tries the local replay file and then downloads the archive from the
 * replay URL prefix plus the id. Both paths scan the zip for the meta.json entry and pass its JSON
 * object to parseMeta, which fills missing seeds from the overworld seed. readSeedLong accepts
 * string or numeric JSON values. Any failure yields an empty Optional.
 */
package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.MCSRRankedSimulatorMod;
import com.example.mcsrranked.sim.model.MatchOption;
import com.example.mcsrranked.sim.replay.SimReplayConstants;
import com.example.mcsrranked.sim.replay.file.ReplayManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ReplayMetaReader {

    private static final String REPLAY_CDN_URL = SimReplayConstants.REPLAY_CDN_URL;

    private ReplayMetaReader() {
    }

    /** Reads seeds from local cache first, then remote CDN. */
    public static Optional<ReplaySeeds> readSeedsFromMatch(int matchId) {
        // Zero and negative ids are rejected before any file or network access.
        if (matchId <= 0) {
            return Optional.empty();
        }
        Optional<ReplaySeeds> local = readSeedsFromLocalFile(matchId);
        if (local.isPresent()) {
            return local;
        }
        try {
            // The id is appended directly to the prefix, so the prefix must end where an id
            // belongs.
            URL url = new URL(REPLAY_CDN_URL + matchId);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("User-Agent", "MCSR-Ranked-Simulator (mcsrranked.com)");
            // Times out after 10 seconds when connecting and 30 seconds between reads; a timeout
            // throws and is logged as a failed read.
            conn.setConnectTimeout(10_000);
            conn.setReadTimeout(30_000);
            // Any status other than 200, including redirects, returns empty without reading a
            // body.
            if (conn.getResponseCode() != 200) {
                conn.disconnect();
                return Optional.empty();
            }
            try (InputStream raw = conn.getInputStream();
                 ZipInputStream zip = new ZipInputStream(raw)) {
                ZipEntry entry;
                while ((entry = zip.getNextEntry()) != null) {
                    // Only the entry named exactly meta.json at the archive root is used; other
                    // entries are skipped, and an archive without one returns empty.
                    if (!"meta.json".equals(entry.getName())) {
                        continue;
                    }
                    // The reader wraps the zip stream positioned at this entry, so parsing stops
                    // at the entry's end.
                    JsonElement root = new JsonParser().parse(new InputStreamReader(zip, StandardCharsets.UTF_8));
                    if (!root.isJsonObject()) {
                        return Optional.empty();
                    }
                    return parseMeta(root.getAsJsonObject());
                }
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            MCSRRankedSimulatorMod.LOGGER.debug("Replay meta read failed for match {}", matchId, e);
        }
        return Optional.empty();
    }

    public static Optional<ReplaySeeds> readSeedsFromLocalFile(int matchId) {
        // The id is passed both as a number and as its decimal string; a null result means no
        // local replay exists, and the caller then tries the remote archive.
        File file = ReplayManager.resolveLocalReplayFile(
                matchId, String.valueOf(matchId));
        if (file == null) {
            return Optional.empty();
        }
        try (InputStream raw = new FileInputStream(file);
             ZipInputStream zip = new ZipInputStream(raw)) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                if (!"meta.json".equals(entry.getName())) {
                    continue;
                }
                JsonElement root = new JsonParser().parse(new InputStreamReader(zip, StandardCharsets.UTF_8));
                if (!root.isJsonObject()) {
                    return Optional.empty();
                }
                return parseMeta(root.getAsJsonObject());
            }
        } catch (Exception e) {
            MCSRRankedSimulatorMod.LOGGER.debug("Local replay meta read failed for match {}", matchId, e);
        }
        return Optional.empty();
    }

    /**
     * The overworld seed is required; the nether, End and RNG seeds fall back to it when absent.
     * For example, meta with only overworldSeed 5 gives seeds (5, 5, 5, 5).
     */
    private static Optional<ReplaySeeds> parseMeta(JsonObject meta) {
        Long ow = readSeedLong(meta, "overworldSeed");
        Long ne = readSeedLong(meta, "netherSeed");
        Long end = readSeedLong(meta, "theEndSeed");
        if (ow == null) {
            return Optional.empty();
        }
        long theEnd = end != null ? end : ow;
        long neVal = ne != null ? ne : ow;
        long rng = ow;
        Long rngSeed = readSeedLong(meta, "rngSeed");
        if (rngSeed != null) {
            rng = rngSeed;
        }
        return Optional.of(new ReplaySeeds(ow, neVal, theEnd, rng));
    }

    /**
     * Returns null for a missing or JSON-null key. Numbers are parsed via their plain BigDecimal
     * text, so 12345 parses directly, while 1.5 fails Long.parseLong and is passed as text to
     * resolveSeedLong. An object value reaching getAsString throws, which the callers' catch
     * blocks turn into an empty result.
     */
    private static Long readSeedLong(JsonObject obj, String key) {
        if (!obj.has(key) || obj.get(key).isJsonNull()) {
            return null;
        }
        JsonElement el = obj.get(key);
        if (el.isJsonPrimitive()) {
            if (el.getAsJsonPrimitive().isString()) {
                return MatchOption.resolveSeedLong(el.getAsString());
            }
            if (el.getAsJsonPrimitive().isNumber()) {
                try {
                    return Long.parseLong(el.getAsJsonPrimitive().getAsBigDecimal().toPlainString());
                } catch (Exception ignored) {
                    return MatchOption.resolveSeedLong(el.getAsString());
                }
            }
        }
        return MatchOption.resolveSeedLong(el.getAsString());
    }

    /**
     * Holds the four resolved seeds as final fields, set once in the constructor.
     */
    public static final class ReplaySeeds {
        public final long overworldSeed;
        public final long netherSeed;
        public final long theEndSeed;
        public final long rngSeed;

        public ReplaySeeds(long overworldSeed, long netherSeed, long theEndSeed, long rngSeed) {
            this.overworldSeed = overworldSeed;
            this.netherSeed = netherSeed;
            this.theEndSeed = theEndSeed;
            this.rngSeed = rngSeed;
        }
    }
}
