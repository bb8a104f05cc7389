// Stand-in for the mod update service: the project's version list, in the layout of the public
// mod-hosting API the update check reads (/updates/v2/project/<slug>/version), the room server's
// /api/mod-version, and a downloadable jar for each version it offers. Offered versions are state
// set at start or from standard input; nothing is offered until then.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.server.HttpFront.Request;
import standin.server.HttpFront.Response;

/**
 * Serves offered versions newest first, both as the version list and through /api/mod-version,
 * which reports enforced only once a version is offered; offering a version again moves it to
 * newest and rebuilds its jar. Each jar holds only a fabric.mod.json, and each listed version
 * carries just number, type, game versions, loaders and one file without hashes or size, fewer
 * fields than the public API returns.
 */
final class UpdateService implements HttpFront.Handler {
    private static final String MOD_ID = "mcsrranked-simulator";
    private static final String GAME_VERSION = "1.16.1";
    private static final String LOADER = "fabric";

    private final String base;
    /** Oldest first. */
    private final List<String> versions = new ArrayList<>();
    private final Map<String, byte[]> jars = new HashMap<>();

    UpdateService(String base) {
        this.base = base;
    }

    private static String fileName(String version) {
        return MOD_ID + "-" + version + ".jar";
    }

    synchronized void offer(String version) throws IOException {
        versions.remove(version);
        versions.add(version);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("fabric.mod.json"));
            zip.write(RoomServer.obj("schemaVersion", 1, "id", MOD_ID, "version", version).toString()
                    .getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        jars.put(fileName(version), bytes.toByteArray());
    }

    /** {version, download URL} of the newest offered version, or null. */
    synchronized String[] latest() {
        if (versions.isEmpty()) {
            return null;
        }
        String v = versions.get(versions.size() - 1);
        return new String[] { v, base + "/download/" + fileName(v) };
    }

    @Override
    public synchronized Response handle(Request r) {
        String path = r.path();
        if (path.equals("/api/mod-version")) {
            String[] l = latest();
            JsonObject o = l == null ? RoomServer.obj("ok", true, "enforced", false)
                    : RoomServer.obj("ok", true, "enforced", true, "version", l[0], "downloadUrl", l[1]);
            return Response.json(200, o);
        }
        if (path.startsWith("/updates/v2/project/") && path.endsWith("/version")) {
            JsonArray out = new JsonArray();
            if (asks(r, "game_versions", GAME_VERSION) && asks(r, "loaders", LOADER)) {
                for (int i = versions.size() - 1; i >= 0; i--) {
                    String v = versions.get(i);
                    JsonArray files = new JsonArray();
                    files.add(RoomServer.obj("url", base + "/download/" + fileName(v), "filename", fileName(v), "primary", true));
                    JsonObject o = RoomServer.obj("version_number", v, "version_type", "release",
                            "game_versions", RoomServer.args(GAME_VERSION), "loaders", RoomServer.args(LOADER));
                    o.add("files", files);
                    out.add(o);
                }
            }
            return Response.json(200, out);
        }
        if (path.startsWith("/download/")) {
            byte[] jar = jars.get(path.substring("/download/".length()));
            return jar == null ? HttpFront.error(404, "not_found") : new Response(200, "application/java-archive", jar);
        }
        return null;
    }

    /** True when the query's JSON-array filter is absent or names the value. */
    private static boolean asks(Request r, String param, String value) {
        String raw = r.query().get(param);
        if (raw == null) {
            return true;
        }
        for (JsonElement e : new JsonParser().parse(raw).getAsJsonArray()) {
            if (value.equals(e.getAsString())) {
                return true;
            }
        }
        return false;
    }
}
