/*
 * Finds out whether a newer build of the mod exists and, if so, marks the client as outdated and
 * shows ModUpdateScreen. checkUpdatesAsync runs on the shared executor: it asks Modrinth first and
 * only falls back to the server's /api/mod-version endpoint when Modrinth did not report a newer
 * version. Both paths end in openUpdateScreen, which sets the shared outdated flag and the
 * simulator status, then switches screens on the client's own task queue. The last valid Modrinth
 * release is cached so that later calls can reuse its download URL without another request.
 */
package com.example.mcsrranked.sim.update;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.MCSRRankedSimulatorMod;
import com.example.mcsrranked.sim.config.RankedNetworkConfig;
import com.example.mcsrranked.sim.gui.screen.ModUpdateScreen;
import com.example.mcsrranked.sim.local.LocalRankedSimulator;
import com.example.mcsrranked.sim.local.SocketStatus;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_442;

/**
 * 模组过期门禁：检测到新版本后标记过期状态并弹出更新提示。
 */
public final class ModUpdateGate {

    /**
     * Written from the executor thread and read from other callers, hence volatile; this class
     * only ever sets it to true, in openUpdateScreen.
     */
    private static volatile boolean outdated;
    /**
     * Holds the most recent valid release fetched from Modrinth, whether or not it is newer; it
     * stays null until a fetch succeeds.
     */
    private static volatile ModrinthRelease cachedModrinthRelease;

    private ModUpdateGate() {
    }

    public static boolean isOutdated() {
        return outdated;
    }

    public static void showOutdatedScreen(class_310 client) {
        // Does nothing until an update has been detected, so it is safe to call on every screen
        // change.
        if (client == null || !outdated) {
            return;
        }
        // The volatile field is read once so that the URL and the version below come from the same
        // release; an invalid or missing release gives empty strings.
        ModrinthRelease release = cachedModrinthRelease;
        String url = release != null && release.isValid() ? release.getDownloadUrl() : "";
        String version = release != null && release.isValid() ? release.getVersionNumber() : "";
        // The screen change is queued through execute, and the instanceof check stops a second
        // update screen being stacked on top of the first.
        client.execute(() -> {
            if (!(client.field_1755 instanceof ModUpdateScreen)) {
                // When field_1755 is null, a new class_442 is passed to ModUpdateScreen in its
                // place.
                class_437 active = client.field_1755 != null ? client.field_1755 : new class_442();
                client.method_1507(new ModUpdateScreen(url, version, active));
            }
        });
    }

    public static ModrinthRelease getCachedModrinthRelease() {
        return cachedModrinthRelease;
    }

    /**
     * Returns true only when latestVersion is newer than the installed version, as judged by
     * ModVersionUtil.isOlderThan; a null or blank version returns false.
     */
    public static boolean onServerUpdate(String latestVersion, String downloadUrl) {
        if (!ModVersionUtil.isOlderThan(latestVersion)) {
            return false;
        }
        // A missing or empty server URL is filled from resolveDownloadUrl, which may make a
        // blocking Modrinth request on the calling thread.
        String url = downloadUrl == null || downloadUrl.isEmpty() ? resolveDownloadUrl(latestVersion) : downloadUrl;
        openUpdateScreen(url, latestVersion);
        return true;
    }

    private static void openUpdateScreen(String downloadUrl, String latestVersion) {
        // The flag and the status are set before the client lookup, so they still hold when no
        // client instance is available.
        outdated = true;
        LocalRankedSimulator.getInstance().setStatus(SocketStatus.OUTDATED);
        class_310 client = class_310.method_1551();
        if (client == null) {
            return;
        }
        // Nulls become empty strings so that the lambda always passes non-null values to
        // ModUpdateScreen.
        String url = downloadUrl == null ? "" : downloadUrl;
        String version = latestVersion == null ? "" : latestVersion;
        client.execute(() -> {
            if (!(client.field_1755 instanceof ModUpdateScreen)) {
                client.method_1507(new ModUpdateScreen(url, version,
                        client.field_1755 != null ? client.field_1755 : new class_442()));
            }
        });
    }

    public static String resolveDownloadUrl(String latestVersion) {
        ModrinthRelease release = cachedModrinthRelease;
        // The cache is reused only when the version string matches exactly; for example, a cached
        // "1.3.0" against a requested "v1.3.0" causes a fresh fetch.
        if (release != null && release.isValid() && release.getVersionNumber().equals(latestVersion)) {
            return release.getDownloadUrl();
        }
        RankedNetworkConfig cfg = RankedNetworkConfig.get();
        // With Modrinth disabled in the config there is no other URL source, so an empty string is
        // returned.
        if (!cfg.isModUpdateFromModrinth()) {
            return "";
        }
        release = ModrinthClient.fetchLatest(
                cfg.getModrinthProjectSlug(),
                cfg.getModUpdateGameVersion(),
                cfg.getModUpdateLoader());
        if (release != null && release.isValid()) {
            // Only a valid fetch replaces the cache; a failed fetch leaves the earlier value in
            // place.
            cachedModrinthRelease = release;
            return release.getDownloadUrl();
        }
        return "";
    }

    /**
     * 异步检查版本：优先 Modrinth，其次私服 HTTP。
     */
    public static void checkUpdatesAsync() {
        // The whole check runs off the calling thread; the server endpoint is tried only when
        // checkModrinthSync returns false.
        MCSRRankedSimulatorClient.THREAD_EXECUTOR.submit(() -> {
            if (checkModrinthSync()) {
                return;
            }
            checkRemoteSync();
        });
    }

    private static boolean checkModrinthSync() {
        RankedNetworkConfig cfg = RankedNetworkConfig.get();
        if (!cfg.isModUpdateFromModrinth()) {
            return false;
        }
        ModrinthRelease release = ModrinthClient.fetchLatest(
                cfg.getModrinthProjectSlug(),
                cfg.getModUpdateGameVersion(),
                cfg.getModUpdateLoader());
        // A disabled, failed or empty Modrinth lookup returns false, so the server check still
        // runs.
        if (release == null || !release.isValid()) {
            return false;
        }
        // The release is cached even when it is not newer, so resolveDownloadUrl can reuse it
        // later.
        cachedModrinthRelease = release;
        if (ModVersionUtil.isOlderThan(release.getVersionNumber())) {
            openUpdateScreen(release.getDownloadUrl(), release.getVersionNumber());
            return true;
        }
        return false;
    }

    private static void checkRemoteSync() {
        // The server check runs only when online private rooms are enabled, because its URL is
        // derived from the room websocket URL.
        if (!RankedNetworkConfig.get().isOnlinePrivateRoomEnabled()) {
            return;
        }
        String apiUrl = resolveModVersionApiUrl(RankedNetworkConfig.get().getRankedRoomWsUrl());
        if (apiUrl == null) {
            return;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(apiUrl).openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(8000);
            conn.setRequestProperty("User-Agent", "MCSR-Ranked-Sim/" + ModVersionUtil.getCurrentVersion());
            // A non-200 response ends the check silently, with no status change.
            if (conn.getResponseCode() != 200) {
                conn.disconnect();
                return;
            }
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                JsonObject root = new JsonParser().parse(sb.toString()).getAsJsonObject();
                // The response must carry "ok": true; a missing or false "ok" means no update.
                if (!root.has("ok") || !root.get("ok").getAsBoolean()) {
                    return;
                }
                // A missing "enforced" field counts as true; only an explicit false skips the
                // prompt.
                boolean enforced = !root.has("enforced") || root.get("enforced").getAsBoolean();
                if (!enforced) {
                    return;
                }
                String latest = root.has("version") ? root.get("version").getAsString() : "";
                String url = root.has("downloadUrl") ? root.get("downloadUrl").getAsString() : "";
                if (!latest.isEmpty()) {
                    // onServerUpdate compares the versions again, so an equal or older server
                    // version changes nothing.
                    onServerUpdate(latest, url);
                }
            }
        } catch (Exception e) {
            // Network, parse and JSON type errors all end up here and are logged only at debug
            // level.
            MCSRRankedSimulatorMod.LOGGER.debug("Mod version HTTP check skipped: {}", e.getMessage());
        }
    }

    /**
     * Runs the same Modrinth-then-server sequence as checkUpdatesAsync.
     */
    public static void checkRemoteAsync() {
        checkUpdatesAsync();
    }

    static String resolveModVersionApiUrl(String wsUrl) {
        if (wsUrl == null || wsUrl.isEmpty()) {
            return null;
        }
        try {
            URI uri = URI.create(wsUrl.trim());
            String scheme = "http";
            // wss and https map to https; every other scheme, including ws, maps to http.
            if ("wss".equalsIgnoreCase(uri.getScheme())) {
                scheme = "https";
            } else if ("https".equalsIgnoreCase(uri.getScheme())) {
                scheme = "https";
            }
            int port = uri.getPort();
            if (port < 0) {
                port = "https".equals(scheme) ? 443 : 80;
            }
            // The default port for the chosen scheme (80 for http, 443 for https) is left out of
            // the URL; any other port is written after the host.
            String hostPort = uri.getHost() + (port == 80 && "http".equals(scheme) || port == 443 && "https".equals(scheme) ? "" : ":" + port);
            return scheme + "://" + hostPort + "/api/mod-version";
        } catch (Exception e) {
            return null;
        }
    }
}
