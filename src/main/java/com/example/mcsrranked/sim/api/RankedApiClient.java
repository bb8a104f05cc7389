package com.example.mcsrranked.sim.api;

import com.example.mcsrranked.sim.MCSRRankedSimulatorMod;
import com.example.mcsrranked.sim.local.SimMatchPersistence;
import com.example.mcsrranked.sim.model.SimMatchData;
import com.example.mcsrranked.sim.util.UuidUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Blocking reads from the ranked API. The base URL comes from the environment variable
 * MCSR_RANKED_API_URL or the system property mcsr.rankedApiUrl; without one no request is made.
 */
public final class RankedApiClient {
    private static final String URL_ENV = "MCSR_RANKED_API_URL";
    private static final String URL_PROP = "mcsr.rankedApiUrl";
    private static final int CONNECT_TIMEOUT_MS = 5_000;
    private static final int READ_TIMEOUT_MS = 15_000;

    private RankedApiClient() {
    }

    /** Empty when no API is configured. */
    private static String baseUrl() {
        String url = System.getenv(URL_ENV);
        if (url == null || url.trim().isEmpty()) {
            url = System.getProperty(URL_PROP);
        }
        if (url == null || url.trim().isEmpty()) {
            return "";
        }
        url = url.trim();
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * GET base + path. A {"status","data"} envelope is unwrapped to its data; a status other than
     * "success", an HTTP error, a failure or no configured API gives null.
     */
    public static JsonElement get(String path) {
        String base = baseUrl();
        if (base.isEmpty() || path == null) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(base + (path.startsWith("/") ? path.substring(1) : path)).openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Accept", "application/json");
            conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
            conn.setReadTimeout(READ_TIMEOUT_MS);
            if (conn.getResponseCode() != 200) {
                return null;
            }
            JsonElement root;
            try (Reader reader = new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8)) {
                root = new JsonParser().parse(reader);
            }
            if (root.isJsonObject() && root.getAsJsonObject().has("status") && root.getAsJsonObject().has("data")) {
                JsonObject envelope = root.getAsJsonObject();
                if (!"success".equals(envelope.get("status").getAsString())) {
                    return null;
                }
                return envelope.get("data");
            }
            return root;
        } catch (Exception e) {
            MCSRRankedSimulatorMod.LOGGER.debug("Ranked API request {} failed", path, e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** A match in the layout of the local match history; null if it cannot be read. */
    public static SimMatchData parseMatchPublic(JsonObject obj) {
        try {
            return SimMatchPersistence.fromJson(obj);
        } catch (RuntimeException e) {
            MCSRRankedSimulatorMod.LOGGER.debug("Unreadable API match", e);
            return null;
        }
    }

    public static UUID parseUuid(String raw) {
        return UuidUtils.parse(raw);
    }
}
