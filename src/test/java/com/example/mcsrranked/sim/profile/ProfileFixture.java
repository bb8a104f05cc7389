/*
 * Builds test data for the profile host tests and reads back what the host saved and drew.
 * writeProfile writes a JSON profile under config with five matches between the fixed player and
 * rival UUIDs, listed with the newest id first and dated one day apart. Each match records both
 * players, the winner, the time and the Elo changes. read parses a saved file, and shows and
 * dialogsAnswered query a running HostSession.
 */
package com.example.mcsrranked.sim.profile;

import com.example.mcsrranked.sim.host.HostSession;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/** A saved profile with a known history, and reading what the host saved and drew. */
final class ProfileFixture {
    static final String ME = "6a0e4c1e-5b1f-4c1a-9a55-0d7d2a7d1e01";
    static final String RIVAL = "0b9a7a43-2f1d-4b43-8f7e-3c1b5e6f7a02";
    /**
     * Milliseconds in one day, used to space the match dates.
     */
    private static final long DAY = 86_400_000L;

    private ProfileFixture() {
    }

    /**
     * Elo 1530, 7 phase points and, oldest first: ranked win 11:40 (1498 +16), ranked win 10:40 (1514 +16),
     * casual win, ranked loss (1530 -16), ranked win 10:10 (1514 +16).
     */
    static void writeProfile(Path gameDir) throws IOException {
        JsonArray matches = new JsonArray();
        // Arguments are id, type (1 ranked, 2 casual), winner, time in ms, the player's Elo before
        // the match, and the change. The chain from oldest to newest: 1498+16=1514, 1514+16=1530,
        // casual +0, 1530-16=1514, 1514+16=1530, ending at the profile's Elo.
        matches.add(match(5, 1, ME, 610_000L, 1514, 16));
        matches.add(match(4, 1, RIVAL, 900_000L, 1530, -16));
        matches.add(match(3, 2, ME, 500_000L, 1530, 0));
        matches.add(match(2, 1, ME, 640_000L, 1514, 16));
        matches.add(match(1, 1, ME, 700_000L, 1498, 16));
        JsonObject profile = new JsonObject();
        profile.addProperty("elo", 1530);
        profile.addProperty("phasePoints", 7);
        profile.addProperty("playerUuid", ME);
        profile.add("matches", matches);
        // This profile file is separate from the options file that OptionsHostTest reads.
        Path file = gameDir.resolve("config").resolve("mcsrranked_sim_profile.json");
        Files.createDirectories(file.getParent());
        Files.write(file, profile.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject match(int id, int type, String winner, long timeMs, int eloBefore, int change) {
        JsonObject m = new JsonObject();
        m.addProperty("id", id);
        // Dates are relative to the current time: id 5 is one day old and id 1 five days old, so
        // higher ids are newer.
        m.addProperty("date", System.currentTimeMillis() - (6 - id) * DAY);
        m.addProperty("type", type);
        JsonObject result = new JsonObject();
        result.addProperty("uuid", winner);
        result.addProperty("time", timeMs);
        m.add("result", result);
        JsonArray players = new JsonArray();
        players.add(player(ME, "Player", eloBefore));
        // The rival always starts at 1500 and gets the opposite change, so each match's changes
        // add up to zero.
        players.add(player(RIVAL, "Rival", 1500));
        m.add("players", players);
        JsonArray changes = new JsonArray();
        changes.add(change(ME, eloBefore, change));
        changes.add(change(RIVAL, 1500, -change));
        m.add("changes", changes);
        m.addProperty("seedType", "VILLAGE");
        m.addProperty("bastionType", "TREASURE");
        m.add("timelines", new JsonArray());
        return m;
    }

    private static JsonObject player(String uuid, String nickname, int elo) {
        JsonObject p = new JsonObject();
        p.addProperty("uuid", uuid);
        p.addProperty("nickname", nickname);
        p.addProperty("country", "xx");
        p.addProperty("elo", elo);
        return p;
    }

    private static JsonObject change(String uuid, int eloRate, int change) {
        JsonObject c = new JsonObject();
        c.addProperty("uuid", uuid);
        c.addProperty("eloRate", eloRate);
        c.addProperty("change", change);
        return c;
    }

    /** A saved JSON file's object. */
    static JsonObject read(Path file) throws IOException {
        // Gson's getAsJsonObject throws if the file's top level is not an object.
        return new JsonParser().parse(Files.readString(file)).getAsJsonObject();
    }

    /** True when the screen drew these strings one after another. */
    static boolean shows(String screen, String... lines) {
        // Each line must appear indented by two spaces, in order, with the last one ending the
        // line. For example, ("Best time", "10:10.000") matches "\n  Best time\n  10:10.000\n", so
        // "1530" does not match a line reading "15300".
        return HostSession.text(screen).contains("\n  " + String.join("\n  ", lines) + "\n");
    }

    /** True when file dialogs are answered by the host's pick command (the stand-in dialog is on the PATH). */
    static boolean dialogsAnswered(HostSession host) throws IOException {
        // A pick command with no argument; the host's reply starts with "pick" only when file
        // dialogs are answered through it.
        return host.command("pick").startsWith("pick");
    }
}
