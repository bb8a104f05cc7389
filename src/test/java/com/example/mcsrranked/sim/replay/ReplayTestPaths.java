package com.example.mcsrranked.sim.replay;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/**
 * The replay folder is chosen once per JVM (SimGlobalPaths, from user.home or the game dir):
 * replay tests point both at one temporary folder before it is chosen.
 */
public final class ReplayTestPaths {
    private static Path dir;

    private ReplayTestPaths() {
    }

    public static synchronized Path setUp() throws IOException {
        if (dir == null) {
            dir = Files.createTempDirectory("mcsrranked-replay-test");
            System.setProperty("user.home", dir.toString());
            FabricLoader.init(dir.resolve("game"));
        }
        return dir;
    }
}
