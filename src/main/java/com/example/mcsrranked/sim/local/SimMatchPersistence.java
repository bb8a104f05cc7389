/*
 * Converts the stored match history between Gson JSON and SimMatchData, and rewrites stored
 * matches in place. Reading goes from fromJsonArray to fromJson, which fills absent fields with
 * defaults through the small readers at the bottom; writing goes from toJsonArray to toJson.
 * remapPlayerUuid and repairCorruptEloChanges build new players, changes or timelines lists
 * instead of altering a match, wrap them with copy, and set the result at the same index of the
 * caller's list, so that list must support set. The class holds no state.
 */
package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.MCSRRankedSimulatorMod;
import com.example.mcsrranked.sim.model.BastionSeedType;
import com.example.mcsrranked.sim.model.MatchType;
import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.example.mcsrranked.sim.model.OverworldSeedType;
import com.example.mcsrranked.sim.model.SimEloChange;
import com.example.mcsrranked.sim.model.SimMatchData;
import com.example.mcsrranked.sim.model.SimMatchTimeline;
import com.example.mcsrranked.sim.util.UuidUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * JSON layout of a match in the history (the "matches" array of the profile file; the ranked API
 * serves matches the same way):
 * {id, date (epoch ms), type (MatchType id), result {uuid|null, time}, forfeited, decayed,
 * players [player JSON], changes [{uuid, eloRate, change}], seedType, bastionType,
 * timelines [{uuid, type, time}], replayExist}. A change holds the Elo before the match and the delta.
 */
public final class SimMatchPersistence {
    /** Beyond any K=32 change; a larger "change" near the pre-match Elo is a stored new Elo. */
    private static final int MAX_PLAUSIBLE_DELTA = 100;

    private SimMatchPersistence() {
    }

    /** Entries that cannot be read are skipped. */
    public static List<SimMatchData> fromJsonArray(JsonElement json) {
        List<SimMatchData> out = new ArrayList<>();
        // A missing value or anything other than an array reads as an empty history.
        if (json == null || !json.isJsonArray()) {
            return out;
        }
        for (JsonElement el : json.getAsJsonArray()) {
            try {
                // Non-object entries are dropped without a log line. An object that fromJson
                // cannot read, such as a timeline row without its type, is logged and dropped on
                // its own, so one bad match does not lose the rest.
                if (el.isJsonObject()) {
                    out.add(fromJson(el.getAsJsonObject()));
                }
            } catch (RuntimeException e) {
                MCSRRankedSimulatorMod.LOGGER.warn("Skipping unreadable stored match: {}", e.toString());
            }
        }
        return out;
    }

    public static JsonArray toJsonArray(List<SimMatchData> matches) {
        JsonArray arr = new JsonArray();
        if (matches != null) {
            for (SimMatchData m : matches) {
                arr.add(toJson(m));
            }
        }
        return arr;
    }

    public static SimMatchData fromJson(JsonObject obj) {
        // Absent fields fall back to id 0, the epoch for the date and the RANKED type id.
        int id = obj.has("id") ? obj.get("id").getAsInt() : 0;
        Date date = new Date(obj.has("date") ? obj.get("date").getAsLong() : 0L);
        MatchType type = MatchType.byID(obj.has("type") ? obj.get("type").getAsInt() : MatchType.RANKED.getID());
        UUID winner = null;
        long time = 0L;
        // Without a result object the match has no winner and time 0. A null or empty uuid inside
        // it also means no winner.
        if (obj.has("result") && obj.get("result").isJsonObject()) {
            JsonObject result = obj.getAsJsonObject("result");
            winner = readUuid(result, "uuid");
            time = result.has("time") ? result.get("time").getAsLong() : 0L;
        }
        List<OnlinePlayer> players = new ArrayList<>();
        for (JsonElement el : array(obj, "players")) {
            // An object is handed to OnlinePlayer.of as its JSON text, and a string as its
            // content.
            players.add(OnlinePlayer.of(el.isJsonObject() ? el.toString() : el.getAsString()));
        }
        List<SimEloChange> changes = new ArrayList<>();
        for (JsonElement el : array(obj, "changes")) {
            JsonObject c = el.getAsJsonObject();
            UUID uuid = readUuid(c, "uuid");
            // Changes without a uuid are dropped. eloRate and change stay null when they are
            // absent or JSON null.
            if (uuid != null) {
                changes.add(new SimEloChange(uuid, optInt(c, "eloRate"), optInt(c, "change")));
            }
        }
        List<SimMatchTimeline> timelines = new ArrayList<>();
        for (JsonElement el : array(obj, "timelines")) {
            JsonObject t = el.getAsJsonObject();
            // Every timeline field is required here: a missing uuid, type or time throws, and
            // fromJsonArray then skips the whole match.
            timelines.add(new SimMatchTimeline(UuidUtils.parse(t.get("uuid").getAsString()),
                    t.get("type").getAsString(), t.get("time").getAsLong()));
        }
        return new SimMatchData(id, date, type, winner, time,
                bool(obj, "forfeited"), bool(obj, "decayed"), players, changes,
                readSeedType(obj), readBastionType(obj), null, timelines, bool(obj, "replayExist"));
    }

    private static JsonObject toJson(SimMatchData m) {
        JsonObject obj = new JsonObject();
        obj.addProperty("id", m.getId());
        obj.addProperty("date", m.getDate() != null ? m.getDate().getTime() : 0L);
        obj.addProperty("type", m.getType().getID());
        JsonObject result = new JsonObject();
        // The cast picks the String overload, so a missing winner is written as JSON null, which
        // readUuid reads back as no winner.
        result.addProperty("uuid", m.getWinner() != null ? m.getWinner().toString() : (String) null);
        result.addProperty("time", m.getResultTimeMs());
        obj.add("result", result);
        obj.addProperty("forfeited", m.isForfeited());
        obj.addProperty("decayed", m.isDecayed());
        JsonArray players = new JsonArray();
        JsonArray changes = new JsonArray();
        // Changes are written by walking the players, so they follow player order, and a change
        // whose uuid belongs to no player is not written.
        for (OnlinePlayer p : m.getPlayers()) {
            players.add(p.toJson());
            SimEloChange c = m.getEloChangeByUuid(p.getUUID());
            if (c != null) {
                JsonObject co = new JsonObject();
                co.addProperty("uuid", p.getUUID().toString());
                // A null eloRate or change is written as JSON null and read back as null by
                // optInt.
                co.addProperty("eloRate", c.getEloRate());
                co.addProperty("change", c.getChange());
                changes.add(co);
            }
        }
        obj.add("players", players);
        obj.add("changes", changes);
        // A null seed or bastion type is stored as UNKNOWN, the same value the readers return for
        // an absent field.
        obj.addProperty("seedType", m.getSeedType() != null ? m.getSeedType().name() : OverworldSeedType.UNKNOWN.name());
        obj.addProperty("bastionType", m.getBastionType() != null ? m.getBastionType().name() : BastionSeedType.UNKNOWN.name());
        JsonArray timelines = new JsonArray();
        for (SimMatchTimeline t : m.getTimelines()) {
            JsonObject to = new JsonObject();
            to.addProperty("uuid", t.getUuid().toString());
            to.addProperty("type", t.getType());
            to.addProperty("time", t.getTime());
            timelines.add(to);
        }
        obj.add("timelines", timelines);
        obj.addProperty("replayExist", m.isReplayExist());
        return obj;
    }

    /** Moves every reference to from (players, Elo changes, splits, winner) over to to. */
    public static void remapPlayerUuid(List<SimMatchData> matches, UUID from, UUID to) {
        // Null ids, or two equal ids, leave the list untouched.
        if (matches == null || from == null || to == null || from.equals(to)) {
            return;
        }
        for (int i = 0; i < matches.size(); i++) {
            SimMatchData m = matches.get(i);
            // Only matches that name from as winner, player or timeline owner are rebuilt; the
            // rest keep their object.
            boolean involved = from.equals(m.getWinner())
                    || m.getPlayers().stream().anyMatch(p -> from.equals(p.getUUID()))
                    || m.getTimelines().stream().anyMatch(t -> from.equals(t.getUuid()));
            if (!involved) {
                continue;
            }
            List<OnlinePlayer> players = new ArrayList<>();
            List<SimEloChange> changes = new ArrayList<>();
            for (OnlinePlayer p : m.getPlayers()) {
                SimEloChange c = m.getEloChangeByUuid(p.getUUID());
                if (from.equals(p.getUUID())) {
                    // The player is renamed by rewriting the uuid in its JSON and parsing that
                    // again, so every other field of the player carries over.
                    JsonObject json = p.toJson();
                    json.addProperty("uuid", to.toString());
                    players.add(OnlinePlayer.of(json.toString()));
                } else {
                    players.add(p);
                }
                // Changes are rebuilt in player order under the new uuid, with eloRate and change
                // kept as they were.
                if (c != null) {
                    changes.add(new SimEloChange(from.equals(p.getUUID()) ? to : p.getUUID(), c.getEloRate(), c.getChange()));
                }
            }
            List<SimMatchTimeline> timelines = new ArrayList<>();
            for (SimMatchTimeline t : m.getTimelines()) {
                timelines.add(from.equals(t.getUuid()) ? new SimMatchTimeline(to, t.getType(), t.getTime()) : t);
            }
            UUID winner = from.equals(m.getWinner()) ? to : m.getWinner();
            matches.set(i, copy(m, winner, players, changes, timelines));
        }
    }

    /**
     * A change larger than any real one that lies nearer the pre-match Elo than zero was stored as
     * the new Elo: it becomes the delta again (eloRate 1500, change 1516 gives 16).
     */
    public static boolean repairCorruptEloChanges(List<SimMatchData> matches) {
        if (matches == null) {
            return false;
        }
        boolean repaired = false;
        for (int i = 0; i < matches.size(); i++) {
            SimMatchData m = matches.get(i);
            List<SimEloChange> changes = new ArrayList<>();
            boolean changed = false;
            // Only changes reachable through a player are checked, and a rewritten match keeps
            // just those changes.
            for (OnlinePlayer p : m.getPlayers()) {
                SimEloChange c = m.getEloChangeByUuid(p.getUUID());
                if (c == null) {
                    continue;
                }
                // Both values must be present; a change with either one null is kept as stored.
                if (c.getEloRate() != null && c.getChange() != null && isStoredNewElo(c.getEloRate(), c.getChange())) {
                    c = new SimEloChange(p.getUUID(), c.getEloRate(), c.getChange() - c.getEloRate());
                    changed = true;
                }
                changes.add(c);
            }
            // A match with nothing to repair keeps its object, and the return value tells whether
            // any match was replaced.
            if (changed) {
                matches.set(i, copy(m, m.getWinner(), m.getPlayers(), changes, m.getTimelines()));
                repaired = true;
            }
        }
        return repaired;
    }

    static boolean isStoredNewElo(int eloRate, int change) {
        // Worked cases: eloRate 1500 with change -120 is over 100 but lies 1620 from the Elo, so
        // it stays a loss of 120. eloRate 50 with change 150 lies only 100 from the Elo, so it
        // becomes a delta of 100.
        return Math.abs(change) > MAX_PLAUSIBLE_DELTA && Math.abs(change - eloRate) < Math.abs(change);
    }

    private static SimMatchData copy(SimMatchData m, UUID winner, List<OnlinePlayer> players,
                                     List<SimEloChange> changes, List<SimMatchTimeline> timelines) {
        // Keeps every field of m except winner, players, changes and timelines, and passes null in
        // the same argument slot as fromJson does.
        return new SimMatchData(m.getId(), m.getDate(), m.getType(), winner, m.getResultTimeMs(),
                m.isForfeited(), m.isDecayed(), players, changes, m.getSeedType(), m.getBastionType(), null,
                timelines, m.isReplayExist());
    }

    private static Iterable<JsonElement> array(JsonObject obj, String key) {
        // A missing or non-array field iterates as empty, so the loops in fromJson run zero times.
        return obj.has(key) && obj.get(key).isJsonArray() ? obj.getAsJsonArray(key) : new JsonArray();
    }

    private static Integer optInt(JsonObject obj, String key) {
        // Missing and JSON null both give null; a non-numeric value throws.
        return obj.has(key) && !obj.get(key).isJsonNull() ? obj.get(key).getAsInt() : null;
    }

    private static boolean bool(JsonObject obj, String key) {
        // Missing or null reads as false.
        return obj.has(key) && !obj.get(key).isJsonNull() && obj.get(key).getAsBoolean();
    }

    private static UUID readUuid(JsonObject obj, String key) {
        if (!obj.has(key) || obj.get(key).isJsonNull()) {
            return null;
        }
        String raw = obj.get(key).getAsString();
        // An empty string counts as no uuid.
        return raw.isEmpty() ? null : UuidUtils.parse(raw);
    }

    private static OverworldSeedType readSeedType(JsonObject obj) {
        if (!obj.has("seedType") || obj.get("seedType").isJsonNull()) {
            return OverworldSeedType.UNKNOWN;
        }
        return OverworldSeedType.fromString(obj.get("seedType").getAsString());
    }

    private static BastionSeedType readBastionType(JsonObject obj) {
        if (obj.has("bastionType") && !obj.get("bastionType").isJsonNull()) {
            String name = obj.get("bastionType").getAsString();
            // Names match case-insensitively; an unknown name, like a missing one, gives UNKNOWN.
            for (BastionSeedType t : BastionSeedType.values()) {
                if (t.name().equalsIgnoreCase(name)) {
                    return t;
                }
            }
        }
        return BastionSeedType.UNKNOWN;
    }
}
