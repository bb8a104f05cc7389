/*
 * Picks one root folder for replay data when the class loads and creates replay, temp-replay and
 * replay-cached folders under it; ensureReplayDirs can recreate those three later.
 */
package com.example.mcsrranked.sim.replay;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

public final class SimGlobalPaths {

    public static Path GLOBAL_PATH;
    public static final Path REPLAY_FILE_PATH;
    public static final Path TEMP_REPLAY_FILE_PATH;
    public static final Path REPLAY_CACHE_PATH;

    static {
        File home = new File(System.getProperty("user.home").replace("\\", "/"), "mcsrranked");
        Path homePath = home.toPath();
        // Files.isReadable returns false for a missing path, so the home folder is chosen only if
        // it already exists; otherwise the game directory is used.
        if (Files.isReadable(homePath) && Files.isWritable(homePath)) {
            GLOBAL_PATH = homePath;
        } else {
            GLOBAL_PATH = FabricLoader.getInstance().getGameDir().resolve("mcsrranked");
        }
        REPLAY_FILE_PATH = GLOBAL_PATH.resolve("replay");
        TEMP_REPLAY_FILE_PATH = GLOBAL_PATH.resolve("temp-replay");
        REPLAY_CACHE_PATH = GLOBAL_PATH.resolve("replay-cached");
        GLOBAL_PATH.toFile().mkdirs();
        REPLAY_FILE_PATH.toFile().mkdirs();
        TEMP_REPLAY_FILE_PATH.toFile().mkdirs();
        REPLAY_CACHE_PATH.toFile().mkdirs();
    }

    private SimGlobalPaths() {}

    /**
     * Folders that already exist are left as they are, and any IOException is swallowed, so
     * callers get no sign of failure.
     */
    public static void ensureReplayDirs() {
        try {
            Files.createDirectories(REPLAY_FILE_PATH);
            Files.createDirectories(TEMP_REPLAY_FILE_PATH);
            Files.createDirectories(REPLAY_CACHE_PATH);
        } catch (java.io.IOException ignored) {}
    }
}
