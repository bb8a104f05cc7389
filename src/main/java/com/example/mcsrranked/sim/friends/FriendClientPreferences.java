/*
 * Holds one friend-sound volume in a volatile static field, backed by a one-key JSON object in the
 * friend chat store's directory. load() must run before the stored value is seen. Until then, or
 * when the file is missing or unreadable, the volume stays 1.0. setSoundVolume updates memory
 * first and then rewrites the file, so a failed write still leaves the new value in effect until
 * the next load.
 */
package com.example.mcsrranked.sim.friends;

import com.example.mcsrranked.sim.MCSRRankedSimulatorMod;
import com.example.mcsrranked.sim.local.FriendChatStore;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Friend settings kept only on this machine ({@code friends/client_preferences.json}); the server
 * never sees them.
 */
public final class FriendClientPreferences {
    private static volatile float soundVolume = 1.0F;

    private FriendClientPreferences() {
    }

    private static Path file() {
        return FriendChatStore.getStorageDirectory().resolve("client_preferences.json");
    }

    /** A missing or unreadable file keeps the default volume of 1.0. */
    public static void load() {
        Path file = file();
        if (!Files.isRegularFile(file)) {
            return;
        }
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            JsonObject root = new JsonParser().parse(reader).getAsJsonObject();
            if (root.has("soundVolume")) {
                // A value that is not a number makes getAsFloat throw; the catch below logs it and
                // keeps the previous volume.
                soundVolume = root.get("soundVolume").getAsFloat();
            }
        } catch (Exception e) {
            MCSRRankedSimulatorMod.LOGGER.warn("Failed to load friend preferences", e);
        }
    }

    /** 0.0 to 1.0. */
    public static float getSoundVolume() {
        return soundVolume;
    }

    public static void setSoundVolume(float volume) {
        // The slider sets the volume on every drag step, mostly the same one.
        if (volume == soundVolume) {
            return;
        }
        soundVolume = volume;
        JsonObject root = new JsonObject();
        root.addProperty("soundVolume", volume);
        try {
            Files.createDirectories(file().getParent());
            // Writes the whole object each time; the file holds only this key, built fresh above.
            Files.write(file(), root.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            MCSRRankedSimulatorMod.LOGGER.warn("Failed to save friend preferences", e);
        }
    }
}
