package com.example.mcsrranked.sim.replay.file;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.MCSRRankedSimulatorMod;
import com.example.mcsrranked.sim.gui.screen.match.replay.ReplayLoadingScreen;
import com.example.mcsrranked.sim.local.MockWeeklyRaceData;
import com.example.mcsrranked.sim.model.SimMatchTimeline;
import com.example.mcsrranked.sim.model.race.WeeklyRace;
import com.example.mcsrranked.sim.replay.ReplayConfig;
import com.example.mcsrranked.sim.replay.ReplayProcessor;
import com.example.mcsrranked.sim.replay.SimGlobalPaths;
import com.example.mcsrranked.sim.replay.SimReplayConstants;
import com.example.mcsrranked.sim.world.WorldCreatorBuilder;
import com.example.mcsrranked.sim.world.WorldStartScheduler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import net.minecraft.class_1934;
import net.minecraft.class_310;
import net.minecraft.class_437;

import org.jetbrains.annotations.Nullable;

/**
 * Replay keys and chunk encryption, the replay folder, downloads from the replay CDN and starting
 * playback.
 */
public final class ReplayManager {
    public static final Path REPLAY_FILE_PATH = SimGlobalPaths.REPLAY_FILE_PATH;
    /**
     * The most replays kept in the folder; deleteOldestFile removes the oldest beyond it.
     */
    public static final int MAX_REPLAY_FILES = 100;
    public static final int MAX_NAME_LENGTH = 64;
    private static final String CIPHER = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final AtomicInteger LOAD_GENERATION = new AtomicInteger();

    /**
     * Percentage of the replay being loaded, shown by the loading screen.
     */
    public static volatile int CURRENT_LOADING = 0;
    public static class_437 LAST_REPLAY_SCREEN;

    private ReplayManager() {
    }

    /**
     * A fresh AES-128 key for a local match, in Base64.
     */
    public static String createLocalSignedKey() {
        byte[] key = new byte[16];
        RANDOM.nextBytes(key);
        return Base64.getEncoder().encodeToString(key);
    }

    /**
     * The given key when it is usable, otherwise a new local one.
     */
    public static String ensureReplaySignedKey(@Nullable String key) {
        return toSecretKey(key) != null ? key : createLocalSignedKey();
    }

    /**
     * The AES key in a Base64 key string; null when empty or not a 16, 24 or 32 byte key.
     */
    @Nullable
    public static SecretKey toSecretKey(@Nullable String key) {
        if (key == null || key.isEmpty()) {
            return null;
        }
        try {
            byte[] bytes = Base64.getDecoder().decode(key);
            return bytes.length == 16 || bytes.length == 24 || bytes.length == 32 ? new SecretKeySpec(bytes, "AES") : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * [16-byte IV][AES/CBC ciphertext], so the length is a multiple of 16.
     */
    public static byte[] encryptByteBuffer(SecretKey key, byte[] data, boolean compress) throws GeneralSecurityException {
        byte[] iv = new byte[IV_LENGTH];
        RANDOM.nextBytes(iv);
        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(compress ? compress(data) : data);
        byte[] out = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
        System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
        return out;
    }

    public static ByteBuffer decryptByteBuffer(SecretKey key, byte[] data, boolean decompress) throws GeneralSecurityException, DataFormatException {
        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(data, 0, IV_LENGTH));
        byte[] plain = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        return ByteBuffer.wrap(decompress ? decompress(plain) : plain);
    }

    public static byte[] compress(byte[] data) {
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length / 2 + 16);
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) {
            out.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        return out.toByteArray();
    }

    public static byte[] decompress(byte[] data) throws DataFormatException {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 2 + 16);
        byte[] buffer = new byte[4096];
        while (!inflater.finished()) {
            int read = inflater.inflate(buffer);
            if (read == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                throw new DataFormatException("Truncated replay chunk");
            }
            out.write(buffer, 0, read);
        }
        inflater.end();
        return out.toByteArray();
    }

    public static ReplayRecordFile convertReplayFile(File file) throws IOException {
        return new ReplayRecordFile(file);
    }

    /**
     * Every readable replay in the folder, newest first; unreadable files are skipped.
     */
    public static void getAllReplayFiles(Consumer<ReplayRecordFile> consumer) {
        for (File file : listReplayFiles(REPLAY_FILE_PATH)) {
            try {
                consumer.accept(convertReplayFile(file));
            } catch (IOException e) {
                MCSRRankedSimulatorMod.LOGGER.warn("Skipping unreadable replay {}", file.getName(), e);
            }
        }
    }

    /**
     * The replays in a folder, newest first.
     */
    private static List<File> listReplayFiles(Path folder) {
        File[] files = folder.toFile().listFiles((dir, name) -> name.endsWith(ReplayRecordFile.EXTENSION));
        List<File> list = new ArrayList<>(files == null ? List.of() : Arrays.asList(files));
        list.sort(Comparator.comparingLong(File::lastModified).reversed());
        return list;
    }

    /**
     * A name the replay can be saved under: 1 to 64 characters, none of them a path separator,
     * a control character or a character Windows forbids in file names, and not "." or "..".
     */
    public static boolean isValidReplayName(@Nullable String name) {
        if (name == null || name.isBlank() || name.length() > MAX_NAME_LENGTH || name.equals(".") || name.equals("..")) {
            return false;
        }
        return name.chars().noneMatch(c -> c < 32 || "\\/:*?\"<>|".indexOf(c) >= 0);
    }

    /**
     * Keeps the newest MAX_REPLAY_FILES replays.
     */
    public static void deleteOldestFile() {
        deleteOldest(REPLAY_FILE_PATH, MAX_REPLAY_FILES, null);
    }

    /**
     * Deletes the replays of a folder beyond the newest keep, except spare.
     */
    private static void deleteOldest(Path folder, int keep, @Nullable File spare) {
        List<File> files = listReplayFiles(folder);
        for (File file : files.subList(Math.min(keep, files.size()), files.size())) {
            if (file.equals(spare)) {
                continue;
            }
            try {
                Files.deleteIfExists(file.toPath());
            } catch (IOException e) {
                MCSRRankedSimulatorMod.LOGGER.warn("Failed to delete old replay {}", file.getName(), e);
            }
        }
    }

    public static void deleteReplayForMatch(int matchId) {
        File file;
        while ((file = resolveLocalReplayFile(matchId, String.valueOf(matchId))) != null) {
            try {
                Files.delete(file.toPath());
            } catch (IOException e) {
                MCSRRankedSimulatorMod.LOGGER.warn("Failed to delete replay of match {}", matchId, e);
                return;
            }
        }
    }

    /**
     * The saved replay of a match: the file of that name, else "matchId.rrf", else any replay whose
     * meta has the match id (replays can be renamed). Null if none.
     */
    @Nullable
    public static File resolveLocalReplayFile(int matchId, String displayName) {
        for (String name : new String[] {displayName, String.valueOf(matchId)}) {
            if (isValidReplayName(name)) {
                File file = REPLAY_FILE_PATH.resolve(name + ReplayRecordFile.EXTENSION).toFile();
                if (file.isFile() && hasMatchId(file, matchId)) {
                    return file;
                }
            }
        }
        for (File file : listReplayFiles(REPLAY_FILE_PATH)) {
            if (hasMatchId(file, matchId)) {
                return file;
            }
        }
        return null;
    }

    private static boolean hasMatchId(File file, int matchId) {
        try {
            return Objects.equals(convertReplayFile(file).getMeta().getMatchID(), matchId);
        } catch (IOException e) {
            return false;
        }
    }

    public static List<SimMatchTimeline> readTimelinesFromRrf(int matchId, String displayName) {
        List<SimMatchTimeline> timelines = new ArrayList<>();
        File file = resolveLocalReplayFile(matchId, displayName);
        if (file == null) {
            return timelines;
        }
        try {
            for (ReplayProgressTimeline row : convertReplayFile(file).readTimelines()) {
                timelines.add(new SimMatchTimeline(row.getUUID(), row.getType(), row.getTime()));
            }
        } catch (IOException e) {
            MCSRRankedSimulatorMod.LOGGER.warn("Failed to read timelines of replay {}", file.getName(), e);
        }
        return timelines;
    }

    /**
     * Downloads a match's replay from the replay CDN into the replay folder (or, cached, into the
     * replay cache) as "name.rrf". Null when the name is invalid or the download fails.
     */
    @Nullable
    public static File downloadReplayFile(int matchId, String name, boolean cached) {
        if (!isValidReplayName(name)) {
            return null;
        }
        Path folder = cached ? SimGlobalPaths.REPLAY_CACHE_PATH : REPLAY_FILE_PATH;
        return download(SimReplayConstants.REPLAY_CDN_URL + matchId, folder.resolve(name + ReplayRecordFile.EXTENSION));
    }

    /**
     * The ghost replay of a weekly race record, from the replay cache or the replay CDN; the cache
     * keeps the newest REPLAY_CACHE_COUNT replays.
     */
    @Nullable
    public static File downloadReplayFile(WeeklyRace race, MockWeeklyRaceData.Record record) {
        Path target = getRaceGhostPath(race.getWeekId(), record.uuid);
        if (Files.isRegularFile(target)) {
            return target.toFile();
        }
        File file = download(SimReplayConstants.REPLAY_CDN_URL + "race/" + race.getWeekId() + "/" + record.uuid, target);
        deleteOldest(SimGlobalPaths.REPLAY_CACHE_PATH, ReplayConfig.REPLAY_CACHE_COUNT, file);
        return file;
    }

    /**
     * Where the ghost replay of a runner's weekly race record is kept, in the replay cache.
     */
    public static Path getRaceGhostPath(int weekId, UUID uuid) {
        return SimGlobalPaths.REPLAY_CACHE_PATH.resolve("race_" + weekId + "_" + uuid + ReplayRecordFile.EXTENSION);
    }

    /**
     * Saves the response only if it opens as a replay.
     */
    @Nullable
    private static File download(String url, Path target) {
        try {
            Files.createDirectories(target.getParent());
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10_000);
            connection.setReadTimeout(30_000);
            try {
                if (connection.getResponseCode() != 200) {
                    return null;
                }
                Path temp = Files.createTempFile(target.getParent(), "download", ".tmp");
                try (InputStream in = connection.getInputStream()) {
                    Files.copy(in, temp, StandardCopyOption.REPLACE_EXISTING);
                    convertReplayFile(temp.toFile());
                    Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING);
                } finally {
                    Files.deleteIfExists(temp);
                }
                return target.toFile();
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            MCSRRankedSimulatorMod.LOGGER.warn("Replay download from {} failed", url, e);
            return null;
        }
    }

    /**
     * Shows the loading screen, reads the replay in the background, then starts a world, the viewer a spectator,
     * on the recorded seeds where the replay plays. Exit returns to the parent screen.
     */
    public static void playReplayProcessor(class_437 parent, ReplayRecordFile recordFile) {
        class_310 client = class_310.method_1551();
        int generation = LOAD_GENERATION.incrementAndGet();
        LAST_REPLAY_SCREEN = parent;
        CURRENT_LOADING = 0;
        ReplayLoadingScreen loadingScreen = new ReplayLoadingScreen(parent);
        client.method_1507(loadingScreen);
        MCSRRankedSimulatorClient.THREAD_EXECUTOR.submit(() -> {
            ReplayProcessor processor;
            try {
                processor = recordFile.getProcessor();
            } catch (Exception e) {
                MCSRRankedSimulatorMod.LOGGER.error("Failed to load replay {}", recordFile.getName(), e);
                client.execute(loadingScreen::onFail);
                return;
            }
            ReplayRecordFile.Meta meta = recordFile.getMeta();
            client.execute(() -> {
                if (generation != LOAD_GENERATION.get()) {
                    return;
                }
                WorldStartScheduler.schedule(new WorldCreatorBuilder(meta.getOverworldSeed(), meta.getNetherSeed())
                        .setTheEndSeed(meta.getTheEndSeed())
                        .setRNGSeed(meta.getRngSeed())
                        .spectate()
                        .setDefaultGameMode(class_1934.field_9219)
                        .setAfterServerSetup(() -> {
                            if (generation == LOAD_GENERATION.get()) {
                                MCSRRankedSimulatorClient.CURRENT_REPLAY = processor;
                                processor.setActive(true);
                            }
                        })
                        .build());
            });
        });
    }

    /**
     * A replay still loading is not started.
     */
    public static void cancelReplayLoad() {
        LOAD_GENERATION.incrementAndGet();
        CURRENT_LOADING = 0;
    }
}
