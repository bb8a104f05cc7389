/*
 * Runs the friend-feature REST calls: each public operation hands its work to the EXEC pool, waits
 * there for RemoteRankedSocketClient to report an authenticated session, then sends an HTTP
 * request through request() with the socket's session id as a bearer token. The base address comes
 * from RankedRoomHttp, and every JSON reply must carry "ok": true to count as success. Results are
 * posted back through class_310.method_1551().execute, so callbacks run on that executor rather
 * than on the worker thread. refreshAllWhenReady fetches the friends list, incoming requests and
 * settings, then writes whichever succeeded into FriendSessionCache.
 */
package com.example.mcsrranked.sim.network;

import com.example.mcsrranked.sim.MCSRRankedSimulatorMod;
import com.example.mcsrranked.sim.friends.FriendEntry;
import com.example.mcsrranked.sim.friends.FriendPresence;
import com.example.mcsrranked.sim.friends.FriendRequestEntry;
import com.example.mcsrranked.sim.friends.FriendSettings;
import com.example.mcsrranked.sim.local.FriendSessionCache;
import com.example.mcsrranked.sim.session.PlayerSessionMode;
import com.example.mcsrranked.sim.update.ModVersionUtil;
import com.example.mcsrranked.sim.util.UuidUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.class_310;

public final class FriendApiClient {
    private static final FriendApiClient INSTANCE = new FriendApiClient();
    private static final Gson GSON = new Gson();
    /**
     * Cached pool: a thread is created only when none is idle, so a blocking auth wait in one call
     * does not stall the others. Daemon threads do not keep the JVM alive at exit.
     */
    private static final ExecutorService EXEC = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "mcsrranked-friends-http");
        t.setDaemon(true);
        return t;
    });

    private FriendApiClient() {
    }

    public static FriendApiClient get() {
        return INSTANCE;
    }

    public void refreshAll(Callback<Void> cb) {
        refreshAllWhenReady(cb);
    }

    /**
     * Запускает команду только после авторизации текущего Ranked-аккаунта на сервере.
     * Вызывается callback в клиентском потоке Minecraft.
     */
    public void runWhenOnlineSessionReady(OnlineSessionReadyCallback cb) {
        // A null callback means there is nobody to report to, so no connection or auth work is
        // started.
        if (cb == null) return;
        EXEC.execute(() -> {
            RemoteRankedSocketClient ws = RemoteRankedSocketClient.getInstance();
            ws.ensureConnected();
            ws.refreshOnlineAuthIfNeeded();
            // Blocks this worker for up to 25 s; the true flag asks for an online session rather
            // than any authentication.
            boolean authed = ws.awaitAuthenticated(25_000L, true);
            boolean ready = authed && ws.isOnlineSession();
            // Reason selection: when ready the reason is empty; otherwise the socket's own block
            // reason is used, falling back to "not_authed" if auth never finished or
            // "online_session_required" if it did but the session is not online.
            String reason = ready ? "" : ws.getConnectionBlockReason();
            if (!ready && (reason == null || reason.isEmpty())) {
                reason = authed ? "online_session_required" : "not_authed";
            }
            String blockReason = reason == null ? "" : reason;
            boolean ok = ready;
            class_310 mc = class_310.method_1551();
            // Without an executor the callback runs directly on this worker thread with
            // "not_authed", regardless of the reason computed above.
            if (mc == null) {
                cb.onReady(false, "not_authed");
                return;
            }
            mc.execute(() -> cb.onReady(ok, blockReason));
        });
    }

    /**
     * Запускает загрузку после того, как WebSocket переподключится и подтвердит сессию.
     */
    public void refreshAllWhenReady(Callback<Void> cb) {
        // Connection and auth are kicked off from inside the class_310 executor, and only then is
        // the blocking wait moved to EXEC. When method_1551 returns null, those two calls are
        // skipped and only the refresh-auth inside the worker runs.
        class_310 mc = class_310.method_1551();
        Runnable start = () -> EXEC.execute(() -> runRefreshAllWhenReady(cb));
        if (mc != null) {
            mc.execute(() -> {
                RemoteRankedSocketClient ws = RemoteRankedSocketClient.getInstance();
                ws.ensureConnected();
                ws.ensureAuthIfNeeded();
                start.run();
            });
        } else {
            start.run();
        }
    }

    private void runRefreshAllWhenReady(Callback<Void> cb) {
        RemoteRankedSocketClient ws = RemoteRankedSocketClient.getInstance();
        ws.refreshOnlineAuthIfNeeded();
        // Whether the wait below requires an online session depends on the current session mode.
        // Each fetch still goes through awaitSessionId, which itself waits for an online session.
        boolean requireOnline = PlayerSessionMode.isCurrentSessionOnlineMode();
        if (!ws.awaitAuthenticated(25_000L, requireOnline)) {
            String reason = ws.getConnectionBlockReason();
            if (reason == null || reason.isEmpty()) reason = "not_authed";
            MCSRRankedSimulatorMod.LOGGER.warn("Friends refresh blocked: {}", reason);
            String failReason = reason;
            class_310 mc = class_310.method_1551();
            // Failure is reported with a null value and the reason as the error, on the executor
            // when one exists.
            if (mc != null) mc.execute(() -> { if (cb != null) cb.onResult(null, failReason); });
            else if (cb != null) cb.onResult(null, failReason);
            return;
        }
        // A fetch that throws leaves its cache section as it was. Only the first failure message
        // is reported.
        List<FriendEntry> friends = null;
        List<FriendRequestEntry> requests = null;
        FriendSettings settings = null;
        String err = null;
        try {
            friends = fetchFriends();
        } catch (Exception e) {
            err = e.getMessage();
            MCSRRankedSimulatorMod.LOGGER.warn("Friends list refresh failed: {}", err);
        }
        try {
            requests = fetchIncomingRequests();
        } catch (Exception e) {
            if (err == null) err = e.getMessage();
            MCSRRankedSimulatorMod.LOGGER.warn("Friend requests refresh failed: {}", e.getMessage());
        }
        try {
            settings = fetchSettings();
        } catch (Exception e) {
            if (err == null) err = e.getMessage();
            MCSRRankedSimulatorMod.LOGGER.warn("Friend settings refresh failed: {}", e.getMessage());
        }
        List<FriendEntry> fFriends = friends;
        List<FriendRequestEntry> fRequests = requests;
        FriendSettings fSettings = settings;
        String finalErr = err;
        class_310 mc = class_310.method_1551();
        if (mc != null) {
            mc.execute(() -> {
                // The callback always receives a null value; callers read the refreshed data from
                // FriendSessionCache. finalErr is non-null if any of the three fetches failed,
                // even when others succeeded.
                if (fFriends != null) FriendSessionCache.get().replaceFriends(fFriends);
                if (fRequests != null) FriendSessionCache.get().replaceRequests(fRequests);
                if (fSettings != null) FriendSessionCache.get().applySettings(fSettings);
                if (cb != null) cb.onResult(null, finalErr);
            });
        } else if (cb != null) {
            cb.onResult(null, finalErr);
        }
    }

    public void searchPlayer(String nickname, Callback<JsonObject> cb) {
        runGet("/api/friends/players/search?nickname=" + urlEncode(nickname), cb);
    }

    public void sendFriendRequest(String nickname, Callback<JsonObject> cb) {
        JsonObject body = new JsonObject();
        body.addProperty("nickname", nickname);
        runPost("/api/friends/request", body, cb);
    }

    public void acceptRequest(long id, Callback<JsonObject> cb) {
        // The numeric id is placed into the path as-is; no encoding is needed for a long.
        runPost("/api/friends/requests/" + id + "/accept", new JsonObject(), cb);
    }

    public void rejectRequest(long id, Callback<JsonObject> cb) {
        runPost("/api/friends/requests/" + id + "/reject", new JsonObject(), cb);
    }

    public void deleteFriend(UUID uuid, Callback<JsonObject> cb) {
        // uuid must be non-null; a null fails on the caller's thread before anything is scheduled.
        runDelete("/api/friends/" + uuid.toString(), cb);
    }

    public void updateSettings(FriendSettings settings, Callback<JsonObject> cb) {
        JsonObject body = new JsonObject();
        body.addProperty("allowFriendRequests", settings.allowFriendRequests);
        body.addProperty("allowFriendInvites", settings.allowFriendInvites);
        body.addProperty("friendMessageToast", settings.friendMessageToast);
        // The enum constant's name is sent, which is the same form fetchSettings later parses with
        // FriendPresence.fromString.
        body.addProperty("presenceStatus", settings.presenceStatus.name());
        runPut("/api/friends/settings", body, cb);
    }

    public void relayMessage(UUID peer, String text, String messageId, Callback<JsonObject> cb) {
        JsonObject body = new JsonObject();
        body.addProperty("peerUuid", peer.toString());
        body.addProperty("body", text);
        body.addProperty("messageId", messageId);
        runPost("/api/friends/messages", body, cb);
    }

    /** Количество офлайн-сообщений для собеседника, ожидающих доставки. */
    public void fetchOfflinePendingCount(UUID peer, Callback<Integer> cb) {
        // On a server error, runAsync passes the error body as root, so the count is used only if
        // that body has "pendingCount"; otherwise the callback gets null plus the error.
        runGet("/api/friends/messages/offline-pending?peerUuid=" + urlEncode(peer.toString()), (root, err) -> {
            if (root != null && root.has("pendingCount")) {
                cb.onResult(root.get("pendingCount").getAsInt(), null);
            } else {
                cb.onResult(null, err);
            }
        });
    }

    public void sendRoomInvite(UUID peer, String roomCode, String modeLabel, Callback<JsonObject> cb) {
        JsonObject body = new JsonObject();
        body.addProperty("peerUuid", peer.toString());
        body.addProperty("roomCode", roomCode);
        // A null or empty label leaves the key out of the body entirely.
        if (modeLabel != null && !modeLabel.isEmpty()) {
            body.addProperty("modeLabel", modeLabel);
        }
        runPost("/api/friends/room-invite", body, cb);
    }

    public void acceptRoomInvite(String inviteId, Callback<JsonObject> cb) {
        runPost("/api/friends/room-invite/" + urlEncode(inviteId) + "/accept", new JsonObject(), cb);
    }

    public void rejectRoomInvite(String inviteId, Callback<JsonObject> cb) {
        runPost("/api/friends/room-invite/" + urlEncode(inviteId) + "/reject", new JsonObject(), cb);
    }

    private List<FriendEntry> fetchFriends() throws Exception {
        JsonObject root = request("GET", "/api/friends/list", null);
        List<FriendEntry> out = new ArrayList<>();
        // A reply without a "friends" array yields an empty list, which still replaces the cached
        // friends.
        JsonArray arr = root.getAsJsonArray("friends");
        if (arr == null) return out;
        for (JsonElement el : arr) {
            JsonObject o = el.getAsJsonObject();
            // addedAt handling: absent or JSON null gives 0; a value that is not a number, such as
            // "yesterday", gives the current time in milliseconds.
            long added = 0L;
            if (o.has("addedAt") && !o.get("addedAt").isJsonNull()) {
                try {
                    added = o.get("addedAt").getAsLong();
                } catch (Exception ignored) {
                    added = System.currentTimeMillis();
                }
            }
            try {
                // Each entry is built inside its own try block, so one malformed entry (for
                // example, a missing nickname) is logged and skipped while the rest are kept.
                // Country defaults to "xx", and allowFriendInvites defaults to true when absent.
                out.add(new FriendEntry(
                        UuidUtils.parse(o.get("uuid").getAsString()),
                        o.get("nickname").getAsString(),
                        o.has("country") ? o.get("country").getAsString() : "xx",
                        FriendPresence.fromString(o.get("presence").getAsString()),
                        added,
                        !o.has("allowFriendInvites") || o.get("allowFriendInvites").getAsBoolean()
                ));
            } catch (Exception e) {
                MCSRRankedSimulatorMod.LOGGER.warn("Skip invalid friend entry: {}", e.getMessage());
            }
        }
        return out;
    }

    private List<FriendRequestEntry> fetchIncomingRequests() throws Exception {
        JsonObject root = request("GET", "/api/friends/requests/incoming", null);
        List<FriendRequestEntry> out = new ArrayList<>();
        JsonArray arr = root.getAsJsonArray("requests");
        if (arr == null) return out;
        for (JsonElement el : arr) {
            JsonObject o = el.getAsJsonObject();
            try {
                // Same per-entry skipping as fetchFriends: id, requesterUuid and requesterNickname
                // are required, and country falls back to "xx".
                out.add(new FriendRequestEntry(
                        o.get("id").getAsLong(),
                        UuidUtils.parse(o.get("requesterUuid").getAsString()),
                        o.get("requesterNickname").getAsString(),
                        o.has("country") ? o.get("country").getAsString() : "xx"
                ));
            } catch (Exception e) {
                MCSRRankedSimulatorMod.LOGGER.warn("Skip invalid friend request entry: {}", e.getMessage());
            }
        }
        return out;
    }

    private FriendSettings fetchSettings() throws Exception {
        JsonObject root = request("GET", "/api/friends/settings", null);
        JsonObject s = root.getAsJsonObject("settings");
        // No "settings" object yields a freshly constructed FriendSettings, which is still applied
        // to the cache.
        if (s == null) return new FriendSettings();
        FriendSettings settings = new FriendSettings();
        // Each boolean flag is true unless the key is present; presence falls back to "ONLINE"
        // when absent.
        settings.allowFriendRequests = !s.has("allowFriendRequests") || s.get("allowFriendRequests").getAsBoolean();
        settings.allowFriendInvites = !s.has("allowFriendInvites") || s.get("allowFriendInvites").getAsBoolean();
        settings.friendMessageToast = !s.has("friendMessageToast") || s.get("friendMessageToast").getAsBoolean();
        settings.presenceStatus = FriendPresence.fromString(s.has("presenceStatus") ? s.get("presenceStatus").getAsString() : "ONLINE");
        return settings;
    }

    /**
     * These helpers only schedule work; all waiting, error mapping and callback posting happen in
     * runAsync.
     */
    private void runGet(String path, Callback<JsonObject> cb) {
        EXEC.execute(() -> runAsync("GET", path, null, cb));
    }

    private void runPost(String path, JsonObject body, Callback<JsonObject> cb) {
        EXEC.execute(() -> runAsync("POST", path, body, cb));
    }

    private void runPut(String path, JsonObject body, Callback<JsonObject> cb) {
        EXEC.execute(() -> runAsync("PUT", path, body, cb));
    }

    private void runDelete(String path, Callback<JsonObject> cb) {
        EXEC.execute(() -> runAsync("DELETE", path, null, cb));
    }

    private void runAsync(String method, String path, JsonObject body, Callback<JsonObject> cb) {
        RemoteRankedSocketClient ws = RemoteRankedSocketClient.getInstance();
        ws.ensureConnected();
        ws.refreshOnlineAuthIfNeeded();
        // Up to 20 s for an online session. The error label depends on the connection: if
        // disconnected, "not_authed"; if connected but not authenticated online,
        // "online_session_required".
        if (!ws.awaitAuthenticated(20_000L, true)) {
            String err = !ws.isConnected() ? "not_authed" : "online_session_required";
            String finalErr = err;
            class_310.method_1551().execute(() -> cb.onResult(null, finalErr));
            return;
        }
        try {
            JsonObject root = request(method, path, body);
            class_310.method_1551().execute(() -> cb.onResult(root, null));
        } catch (FriendApiException e) {
            // Server-side rejections pass the parsed reply body along with its message, so callers
            // can read extra fields; other exceptions give a null value.
            class_310.method_1551().execute(() -> cb.onResult(e.body, e.getMessage()));
        } catch (Exception e) {
            String err = e.getMessage();
            class_310.method_1551().execute(() -> cb.onResult(null, err));
        }
    }

    /**
     * Can block for a while: awaitSessionId may wait up to 20 s, then the connect timeout is 10 s
     * and the read timeout 15 s.
     */
    private JsonObject request(String method, String path, JsonObject body) throws Exception {
        String base = RankedRoomHttp.resolveHttpBase();
        if (base == null) {
            throw new IllegalStateException("no_http_base");
        }
        // A missing or empty session id ends the call as "not_authed" before any connection is
        // opened.
        String sessionId = awaitSessionId();
        if (sessionId == null || sessionId.isEmpty()) {
            throw new IllegalStateException("not_authed");
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(base + path).openConnection();
        conn.setRequestMethod(method);
        conn.setConnectTimeout(10_000);
        conn.setReadTimeout(15_000);
        conn.setRequestProperty("Authorization", "Bearer " + sessionId);
        conn.setRequestProperty("User-Agent", "MCSR-Ranked-Sim/" + ModVersionUtil.getCurrentVersion());
        if (body != null) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
            try (OutputStream os = conn.getOutputStream()) {
                os.write(bytes);
            }
        }
        int code = conn.getResponseCode();
        // Status 400 and above is read from the error stream. If that stream is null, the error is
        // "http_<code>", for example "http_502".
        InputStream stream = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
        if (stream == null) {
            throw new IllegalStateException("http_" + code);
        }
        StringBuilder sb = new StringBuilder();
        // Lines are joined without separators, which is harmless for JSON, whose line breaks are
        // only whitespace.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        }
        // A body that is not a JSON object throws here and reaches runAsync as a generic exception
        // with a null value.
        JsonObject root = new JsonParser().parse(sb.toString()).getAsJsonObject();
        // Success needs both a status below 400 and "ok": true. For example, a 200 reply of
        // {"ok":false,"message":"already_friends"} throws FriendApiException("already_friends"),
        // while a 404 without "message" throws "http_404".
        if (code >= 400 || !root.has("ok") || !root.get("ok").getAsBoolean()) {
            String msg = root.has("message") ? root.get("message").getAsString() : "http_" + code;
            throw new FriendApiException(msg, root);
        }
        return root;
    }

    /**
     * If encoding fails, the raw string is used unencoded.
     */
    private static String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /**
     * Fast path: if an online session already exists, its id is returned without waiting;
     * otherwise auth is refreshed and awaited for up to 20 s. An empty id is normalised to null.
     */
    private static String awaitSessionId() {
        RemoteRankedSocketClient client = RemoteRankedSocketClient.getInstance();
        if (client.isOnlineSession()) {
            String sid = client.getSessionId();
            return sid != null && !sid.isEmpty() ? sid : null;
        }
        client.refreshOnlineAuthIfNeeded();
        if (!client.awaitAuthenticated(20_000L, true)) {
            return null;
        }
        String sid = client.getSessionId();
        return sid != null && !sid.isEmpty() ? sid : null;
    }

    /**
     * value is null whenever the operation failed before a reply was parsed; error is null on
     * success.
     */
    public interface Callback<T> {
        void onResult(T value, String error);
    }

    public interface OnlineSessionReadyCallback {
        void onReady(boolean ready, String reason);
    }

    /**
     * body is never null: a missing body becomes an empty object, so callbacks can call has() on
     * it safely.
     */
    public static final class FriendApiException extends IllegalStateException {
        public final JsonObject body;

        public FriendApiException(String message, JsonObject body) {
            super(message);
            this.body = body == null ? new JsonObject() : body;
        }
    }
}
