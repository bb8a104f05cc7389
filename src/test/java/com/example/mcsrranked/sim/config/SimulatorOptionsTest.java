/*
 * Checks SimulatorOptions.load against a temporary folder. Loading a missing file writes it with
 * defaults, and changed values come back on a second load. Unknown enum names and absent fields
 * fall back to defaults, while valid fields that are present still apply.
 */
package com.example.mcsrranked.sim.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SimulatorOptionsTest {
    @TempDir
    Path dir;

    @Test
    void savedOptionsAreReadBack() {
        // The mcsrranked_sim folder does not exist in the fresh temporary directory, so the
        // assertion below needs load to create the folder as well as the file.
        Path file = dir.resolve("mcsrranked_sim").resolve("options.json");
        SimulatorOptions opt = SimulatorOptions.load(file);
        assertTrue(Files.isRegularFile(file), "defaults are written");
        assertEquals(SimulatorOptions.BackgroundType.DEFAULT, opt.getBackgroundType());

        opt.setBackgroundType(SimulatorOptions.BackgroundType.BLUR);
        opt.setShowHudProgress(SimulatorOptions.HudProgressFilter.FASTEST_ONLY);
        opt.setFilterChat(false);
        opt.setReplayGlowDistance(32);
        opt.setGhostOpacity(12.5F);

        // No explicit save is called between the setters and this load, so reading the values back
        // shows that the setters persist them.
        SimulatorOptions read = SimulatorOptions.load(file);
        assertEquals(SimulatorOptions.BackgroundType.BLUR, read.getBackgroundType());
        assertTrue(read.getShowHudProgress().fastestOnly());
        assertEquals(false, read.isFilterChat());
        assertEquals(32, read.getReplayGlowDistance());
        assertEquals(12.5F, read.getGhostOpacity());
        assertEquals(opt.getWorldResetCooldown(), read.getWorldResetCooldown());
    }

    @Test
    void unknownOrMissingValuesKeepDefaults() throws Exception {
        Path file = dir.resolve("options.json");
        // The test expects the transition name RAINBOW to fall back to DEFAULT while hideEloScore
        // true is kept. botDifficulty and privateRoomChatAvailable are absent and must read as
        // NORMAL and true.
        Files.write(file, "{\"transitionType\":\"RAINBOW\",\"hideEloScore\":true}".getBytes(StandardCharsets.UTF_8));
        SimulatorOptions read = SimulatorOptions.load(file);
        assertEquals(SimulatorOptions.TransitionType.DEFAULT, read.getTransitionType());
        assertEquals(SimulatorOptions.BotDifficulty.NORMAL, read.getBotDifficulty());
        assertTrue(read.isHideEloScore());
        assertTrue(read.isPrivateRoomChatAvailable());
    }
}
