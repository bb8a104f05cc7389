/*
 * Reads and writes the local player's displayed and full achievement lists as one JSON file.
 * Loading parses both arrays before touching the caller's lists, so a bad file leaves them as they
 * were; saving always rewrites the whole file from both lists. All three public methods are static
 * and synchronized on the class, so a load, save or clear in this process never overlaps another.
 */
package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.MCSRRankedSimulatorMod;
import com.example.mcsrranked.sim.model.PlayerAchievement;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

/**
 * The local player's achievements in config/mcsrranked_sim_achievements.json under the game
 * directory: {display: [...], all: [...]}, each {id, level, data [..], unlocked, date (ms)}.
 */
public final class MockAchievementStorage {
    /**
     * Resolved under the game directory's config folder by getFile.
     */
    private static final String FILE_NAME = "mcsrranked_sim_achievements.json";

    private MockAchievementStorage() {
    }

    /** Replaces the lists' contents with the stored ones; without a readable file they stay as they are. */
    public static synchronized void loadInto(List<PlayerAchievement> display, List<PlayerAchievement> all) {
        // With no regular file, for example after clear(), the lists keep their current contents.
        Path file = getFile();
        if (!Files.isRegularFile(file)) {
            return;
        }
        try {
            // Any parse error, a root that is not an object, or a bad entry throws here or in
            // readList and is caught below.
            JsonObject root = new JsonParser().parse(new String(Files.readAllBytes(file), StandardCharsets.UTF_8))
                    .getAsJsonObject();
            // Both lists are fully read before either target is cleared, so a failure part way
            // through changes nothing.
            List<PlayerAchievement> storedDisplay = readList(root, "display");
            List<PlayerAchievement> storedAll = readList(root, "all");
            display.clear();
            display.addAll(storedDisplay);
            all.clear();
            all.addAll(storedAll);
        } catch (Exception e) {
            // Catches every Exception, so a corrupt file never stops the caller; it is only
            // logged.
            MCSRRankedSimulatorMod.LOGGER.warn("Failed to read stored achievements", e);
        }
    }

    /**
     * A null list is written as an empty array, so the file always has both keys.
     */
    public static synchronized void save(List<PlayerAchievement> display, List<PlayerAchievement> all) {
        JsonObject root = new JsonObject();
        root.add("display", writeList(display));
        root.add("all", writeList(all));
        try {
            Path file = getFile();
            Files.createDirectories(file.getParent());
            // Overwrites any existing file; a failed write leaves whatever the file held before.
            Files.write(file, root.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            MCSRRankedSimulatorMod.LOGGER.warn("Failed to save achievements", e);
        }
    }

    public static synchronized void clear() {
        try {
            // After this, loadInto finds no file and leaves the lists unchanged.
            Files.deleteIfExists(getFile());
        } catch (IOException e) {
            MCSRRankedSimulatorMod.LOGGER.warn("Failed to clear achievements", e);
        }
    }

    private static List<PlayerAchievement> readList(JsonObject root, String key) {
        List<PlayerAchievement> out = new ArrayList<>();
        // A missing key or a value that is not an array gives an empty list, so a file with only
        // "all" still loads.
        if (!root.has(key) || !root.get(key).isJsonArray()) {
            return out;
        }
        for (JsonElement el : root.getAsJsonArray(key)) {
            // An element that is not an object, or one without "id", throws and abandons the whole
            // load.
            JsonObject o = el.getAsJsonObject();
            List<String> data = new ArrayList<>();
            if (o.has("data") && o.get("data").isJsonArray()) {
                for (JsonElement d : o.getAsJsonArray("data")) {
                    data.add(d.getAsString());
                }
            }
            // A missing or null date gives a null Date; a present one is read as milliseconds,
            // matching what writeList stores.
            Date date = o.has("date") && !o.get("date").isJsonNull() ? new Date(o.get("date").getAsLong()) : null;
            // Missing "level" reads as 0 and missing "unlocked" as false.
            out.add(new PlayerAchievement(o.get("id").getAsString(), o.has("level") ? o.get("level").getAsInt() : 0,
                    data, o.has("unlocked") && o.get("unlocked").getAsBoolean(), date));
        }
        return out;
    }

    private static JsonArray writeList(List<PlayerAchievement> list) {
        JsonArray arr = new JsonArray();
        if (list == null) {
            return arr;
        }
        for (PlayerAchievement a : list) {
            // Null achievements are skipped, so the saved array can be shorter than the list.
            if (a == null) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", a.getID());
            o.addProperty("level", a.getLevel());
            JsonArray data = new JsonArray();
            if (a.getData() != null) {
                for (String d : a.getData()) {
                    data.add(d);
                }
            }
            o.add("data", data);
            o.addProperty("unlocked", a.isUnlocked());
            // The date key is left out when there is no date, which readList reads back as null.
            if (a.getDate() != null) {
                o.addProperty("date", a.getDate().getTime());
            }
            arr.add(o);
        }
        return arr;
    }

    private static Path getFile() {
        return FabricLoader.getInstance().getGameDir().resolve("config").resolve(FILE_NAME);
    }
}
