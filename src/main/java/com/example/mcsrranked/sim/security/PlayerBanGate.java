/*
 * Holds a process-wide ban flag and the parsed ban message. These are set from a colon-separated
 * "ban:" wire message, either pushed directly or fetched by polling an HTTP endpoint derived from
 * the ranked room WebSocket URL. checkBanStatusAsync resolves the URL on the caller's thread, then
 * runs the request on the shared executor. A successful response applies a ban, using its own wire
 * message or one built from its fields, or clears an existing one. Applying and clearing also move
 * the simulator's socket status into or out of BANNED. Network, parsing or identity failures end
 * without changing state.
 */
package com.example.mcsrranked.sim.security;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.MCSRRankedSimulatorMod;
import com.example.mcsrranked.sim.config.RankedNetworkConfig;
import com.example.mcsrranked.sim.local.LocalRankedSimulator;
import com.example.mcsrranked.sim.local.SocketStatus;
import com.example.mcsrranked.sim.session.PlayerSessionMode;
import com.example.mcsrranked.sim.update.ModVersionUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;

import net.minecraft.class_310;

/**
 * Global ranked simulator ban state.
 */
public final class PlayerBanGate {
    /**
     * Ban wire message split into 4 segments, padded with empty strings:
     * ban:expireTimestamp:banId:reason
     */
    public static volatile String[] BAN_INFO = null;

    /**
     * Volatile because checkBanStatusSync writes it on the executor thread while isBanned may be
     * read on other threads.
     */
    private static volatile boolean banned;

    private PlayerBanGate() {
    }

    public static boolean isBanned() {
        return banned;
    }

    public static void applyBanWireMessage(String wireMessage) {
        // Anything without the "ban:" prefix is ignored and leaves the current ban state
        // untouched.
        if (wireMessage == null || !wireMessage.startsWith("ban:")) {
            return;
        }
        // The limit of 4 keeps further colons inside the reason: "ban:-1:7:a:b" splits to
        // ["ban","-1","7","a:b"].
        BAN_INFO = wireMessage.split(":", 4);
        // Shorter messages are padded with empty strings, e.g. "ban:-1" becomes
        // ["ban","-1","",""], so indexes 2 and 3 are always readable afterwards.
        if (BAN_INFO.length < 4) {
            String[] padded = new String[4];
            System.arraycopy(BAN_INFO, 0, padded, 0, BAN_INFO.length);
            for (int i = BAN_INFO.length; i < 4; i++) {
                padded[i] = "";
            }
            BAN_INFO = padded;
        }
        banned = true;
        LocalRankedSimulator.getInstance().setStatus(SocketStatus.BANNED);
        MCSRRankedSimulatorMod.LOGGER.warn("Player banned: banId={} reason={}",
                BAN_INFO.length > 2 ? BAN_INFO[2] : "?",
                BAN_INFO.length > 3 ? BAN_INFO[3] : "");
    }

    public static void clearBan() {
        banned = false;
        BAN_INFO = null;
        // Only a BANNED status is reset, so any other status is not overwritten with CONNECTED.
        if (LocalRankedSimulator.getInstance().getStatus() == SocketStatus.BANNED) {
            LocalRankedSimulator.getInstance().setStatus(SocketStatus.CONNECTED);
        }
    }

    public static void checkBanStatusAsync() {
        String wsUrl = RankedNetworkConfig.get().getRankedRoomWsUrl();
        String apiUrl = resolveBanStatusApiUrl(wsUrl);
        // An empty or unparseable configured URL means no request is made.
        if (apiUrl == null) {
            return;
        }
        // The blocking HTTP call runs on the executor so the calling thread never waits on the
        // network.
        MCSRRankedSimulatorClient.THREAD_EXECUTOR.submit(() -> checkBanStatusSync(apiUrl));
    }

    private static void checkBanStatusSync(String apiUrl) {
        try {
            String query = buildBanStatusQuery();
            // With neither a player name nor a UUID there is nothing to look up, so no request is
            // sent.
            if (query.isEmpty()) {
                return;
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(apiUrl + "?" + query).openConnection();
            conn.setRequestMethod("GET");
            // The 8-second timeouts bound how long the executor task can stay blocked.
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(8000);
            conn.setRequestProperty("User-Agent", "MCSR-Ranked-Sim/" + ModVersionUtil.getCurrentVersion());
            // Any non-200 response leaves the ban state unchanged.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return;
            }
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                // A body that is not a JSON object throws here and ends in the catch below.
                JsonObject root = new JsonParser().parse(sb.toString()).getAsJsonObject();
                // A missing or false "ok" means the answer is not trusted, so nothing changes.
                if (!root.has("ok") || !root.get("ok").getAsBoolean()) {
                    return;
                }
                boolean isBanned = root.has("banned") && root.get("banned").getAsBoolean();
                // If "banned" is true but "banInfo" is missing or not an object, neither branch
                // runs and state is left as is.
                if (isBanned && root.has("banInfo") && root.get("banInfo").isJsonObject()) {
                    JsonObject info = root.getAsJsonObject("banInfo");
                    String wire = info.has("wireMessage") ? info.get("wireMessage").getAsString() : null;
                    // The server's own wire message is preferred; otherwise one is synthesised
                    // from the individual banInfo fields.
                    if (wire != null && wire.startsWith("ban:")) {
                        applyBanWireMessage(wire);
                    } else {
                        applyBanWireMessage(buildWireFromBanInfo(info));
                    }
                } else if (!isBanned && banned) {
                    clearBan();
                }
            }
        } catch (Exception e) {
            // All failures, including timeouts and malformed JSON, are logged at debug level only.
            MCSRRankedSimulatorMod.LOGGER.debug("Ban status HTTP check skipped: {}", e.getMessage());
        }
    }

    /**
     * Builds "ban:time:banId:reason". For example, banType "SEASON" with seasonId 3, banId 12 and
     * reason "x:y" gives "ban:3:12:x y".
     */
    private static String buildWireFromBanInfo(JsonObject info) {
        String banId = info.has("banId") ? info.get("banId").getAsString() : "0";
        String reason = info.has("reason") ? info.get("reason").getAsString() : "";
        String type = info.has("banType") ? info.get("banType").getAsString() : "PERMANENT";
        String timePart;
        // A missing banType counts as PERMANENT, so the time part is "-1".
        if ("PERMANENT".equalsIgnoreCase(type)) {
            timePart = "-1";
        } else if ("SEASON".equalsIgnoreCase(type) && info.has("seasonId")) {
            timePart = info.get("seasonId").getAsString();
        } else if (info.has("expiresAt") && !info.get("expiresAt").isJsonNull()) {
            try {
                // expiresAt must be in Instant.parse's ISO-8601 instant form; anything else throws
                // and becomes "-1".
                long expSec = Instant.parse(info.get("expiresAt").getAsString()).getEpochSecond();
                timePart = String.valueOf(expSec);
            } catch (Exception e) {
                timePart = "-1";
            }
        } else {
            timePart = "-1";
        }
        // Colons in the reason are replaced with spaces so they cannot be read as field
        // separators.
        return "ban:" + timePart + ":" + banId + ":" + reason.replace(':', ' ');
    }

    private static String buildBanStatusQuery() {
        class_310 client = class_310.method_1551();
        String playerName = "";
        String mcUuid = "";
        String sessionMode = PlayerSessionMode.isCurrentSessionOnlineMode() ? "ONLINE" : "OFFLINE";

        // Name and UUID come from the client session first; LOCAL_PLAYER is consulted only for
        // values still empty afterwards.
        if (client != null && client.method_1548() != null) {
            playerName = client.method_1548().method_1676() == null ? "" : client.method_1548().method_1676().trim();
            try {
                if (client.method_1548().method_1677() != null && client.method_1548().method_1677().getId() != null) {
                    mcUuid = client.method_1548().method_1677().getId().toString();
                }
            } catch (Exception ignored) {
            }
        }
        if ((playerName == null || playerName.isEmpty()) && MCSRRankedSimulatorClient.LOCAL_PLAYER != null) {
            playerName = MCSRRankedSimulatorClient.LOCAL_PLAYER.getNickname();
        }
        if ((mcUuid == null || mcUuid.isEmpty()) && MCSRRankedSimulatorClient.LOCAL_PLAYER != null) {
            mcUuid = MCSRRankedSimulatorClient.LOCAL_PLAYER.getUUIDString();
        }
        // An empty result is the signal checkBanStatusSync uses to skip the request.
        if ((playerName == null || playerName.isEmpty()) && (mcUuid == null || mcUuid.isEmpty())) {
            return "";
        }
        StringBuilder q = new StringBuilder();
        // sessionMode is always present, and uuid and offlineName are added only when non-empty.
        // With a UUID u and name "a b", the result is "sessionMode=ONLINE&uuid=u&offlineName=a+b",
        // since URLEncoder writes spaces as +.
        q.append("sessionMode=").append(urlEncode(sessionMode));
        if (mcUuid != null && !mcUuid.isEmpty()) {
            q.append("&uuid=").append(urlEncode(mcUuid));
        }
        if (playerName != null && !playerName.isEmpty()) {
            q.append("&offlineName=").append(urlEncode(playerName));
        }
        return q.toString();
    }

    private static String urlEncode(String value) {
        try {
            // If encoding throws, the value is returned unencoded.
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    static String resolveBanStatusApiUrl(String wsUrl) {
        if (wsUrl == null || wsUrl.isEmpty()) {
            return null;
        }
        try {
            // Malformed input makes URI.create throw, which returns null through the catch.
            URI uri = URI.create(wsUrl.trim());
            String scheme = "http";
            if ("wss".equalsIgnoreCase(uri.getScheme())) {
                scheme = "https";
            } else if ("https".equalsIgnoreCase(uri.getScheme())) {
                scheme = "https";
            }
            int port = uri.getPort();
            // A URI without an explicit port gets the scheme default: 443 for https, 80 for http.
            if (port < 0) {
                port = "https".equals(scheme) ? 443 : 80;
            }
            // The port is omitted only when it equals the scheme's default, so http on 443 keeps
            // ":443".
            String hostPort = uri.getHost()
                    + (port == 80 && "http".equals(scheme) || port == 443 && "https".equals(scheme) ? "" : ":" + port);
            return scheme + "://" + hostPort + "/api/ban-status";
        } catch (Exception e) {
            return null;
        }
    }
}
