// Stand-in for the ranked public API (the match list and match details, under /ranked-api/) and
// the replay CDN (one replay zip per match, under /replay/<id>), both serving the matches this
// process holds: ones made from standard input ("match [SEED_TYPE]") and replay files loaded at
// start (--replays DIR).
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import standin.server.HttpFront.Request;
import standin.server.HttpFront.Response;

final class MatchArchive implements HttpFront.Handler {
    private static final int RANKED = 1;
    static final List<String> SEED_TYPES = List.of("BURIED_TREASURE", "SHIPWRECK", "VILLAGE", "RUINED_PORTAL", "DESERT_TEMPLE");

    private final TreeMap<Integer, JsonObject> matches = new TreeMap<>();
    private final Map<Integer, byte[]> replays = new HashMap<>();
    private final Random random = new Random();

    private int nextId() {
        return matches.isEmpty() ? 1 : matches.lastKey() + 1;
    }

    private static String wireSeed(long seed) {
        return Base64.getEncoder().encodeToString(Long.toString(seed).getBytes(StandardCharsets.UTF_8));
    }

    /** A finished ranked match between two new players, with its replay meta. */
    synchronized int generate(String seedType) throws IOException {
        int id = nextId();
        long date = System.currentTimeMillis() - random.nextInt(86_400_000);
        JsonArray players = new JsonArray();
        JsonArray changes = new JsonArray();
        for (int i = 0; i < 2; i++) {
            String uuid = UUID.randomUUID().toString();
            int elo = 1000 + random.nextInt(1000);
            players.add(RoomServer.obj("uuid", uuid, "nickname", "Runner" + (1000 + random.nextInt(9000)), "country", "xx", "elo", elo));
            changes.add(RoomServer.obj("uuid", uuid, "eloRate", elo, "change", i == 0 ? 16 : -16));
        }
        String winner = players.get(0).getAsJsonObject().get("uuid").getAsString();
        long time = 600_000 + random.nextInt(900_000);
        JsonObject result = RoomServer.obj("uuid", winner, "time", time);
        JsonArray timelines = RoomServer.args(RoomServer.obj("uuid", winner, "type", "projectelo.timeline.complete", "time", time));
        JsonObject match = RoomServer.obj("id", id, "date", date, "type", RANKED, "forfeited", false, "decayed", false,
                "seedType", seedType, "bastionType", random.nextBoolean() ? "TREASURE" : "UNKNOWN",
                "replayExist", true, "season", 1, "category", "any");
        match.add("result", result);
        match.add("players", players);
        match.add("changes", changes);
        match.add("timelines", timelines);
        JsonObject meta = RoomServer.obj("version", 32, "matchId", id, "date", date, "matchType", RANKED,
                "overworldSeed", wireSeed(random.nextLong()), "netherSeed", wireSeed(random.nextLong()),
                "theEndSeed", wireSeed(random.nextLong()), "rngSeed", wireSeed(random.nextLong()));
        meta.add("result", result);
        meta.add("players", players);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("meta.json"));
            zip.write(meta.toString().getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("timelines.json"));
            zip.write(timelines.toString().getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        matches.put(id, match);
        replays.put(id, bytes.toByteArray());
        return id;
    }

    /** A replay file the mod wrote; its meta.json gives the match. */
    synchronized int load(Path file) throws IOException {
        byte[] zipBytes = Files.readAllBytes(file);
        JsonObject meta = null;
        JsonArray timelines = new JsonArray();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(zipBytes))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                String text = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
                if (entry.getName().equals("meta.json")) {
                    meta = new JsonParser().parse(text).getAsJsonObject();
                } else if (entry.getName().equals("timelines.json")) {
                    timelines = new JsonParser().parse(text).getAsJsonArray();
                }
            }
        }
        if (meta == null || !meta.has("matchId") || meta.get("matchId").isJsonNull()) {
            throw new IOException("no matchId in " + file);
        }
        int id = meta.get("matchId").getAsInt();
        JsonObject match = RoomServer.obj("id", id, "date", meta.get("date"), "type", meta.get("matchType"),
                "forfeited", false, "decayed", false, "seedType", "UNKNOWN", "bastionType", "UNKNOWN",
                "replayExist", true, "season", 0, "category", "any");
        match.add("result", meta.get("result"));
        match.add("players", meta.get("players"));
        match.add("changes", new JsonArray());
        JsonArray rows = new JsonArray();
        for (JsonElement t : timelines) {
            JsonObject o = t.getAsJsonObject();
            rows.add(RoomServer.obj("uuid", o.get("uuid"), "type", o.get("type"), "time", o.get("time")));
        }
        match.add("timelines", rows);
        matches.put(id, match);
        replays.put(id, zipBytes);
        return id;
    }

    private static Response data(int status, JsonElement data) {
        JsonObject o = RoomServer.obj("status", status == 200 ? "success" : "error");
        o.add("data", data);
        return Response.json(status, o);
    }

    @Override
    public synchronized Response handle(Request r) {
        String path = r.path();
        try {
            if (path.startsWith("/replay/")) {
                byte[] zip = replays.get(Integer.parseInt(path.substring("/replay/".length())));
                return zip == null ? HttpFront.error(404, "not_found") : new Response(200, "application/zip", zip);
            }
            if (path.equals("/ranked-api/matches")) {
                String type = r.query().get("type");
                JsonArray out = new JsonArray();
                for (JsonObject m : matches.values()) {
                    if (type == null || m.get("type").getAsString().equals(type)) {
                        out.add(m);
                    }
                }
                return data(200, out);
            }
            if (path.startsWith("/ranked-api/matches/")) {
                JsonObject m = matches.get(Integer.parseInt(path.substring("/ranked-api/matches/".length())));
                return m == null ? data(404, null) : data(200, m);
            }
        } catch (NumberFormatException e) {
            return HttpFront.error(404, "not_found");
        }
        return null;
    }

    static String seedType(String raw) {
        String type = raw == null || raw.isEmpty() ? null : raw.toUpperCase(Locale.ROOT);
        return type == null ? SEED_TYPES.get(new Random().nextInt(SEED_TYPES.size())) : SEED_TYPES.contains(type) ? type : null;
    }
}
