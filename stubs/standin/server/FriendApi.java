// Stand-in for the ranked room server's friends HTTP API (/api/friends/...), authorised with the
// Bearer session id its WebSocket hands out, and the friend state behind it: friendships,
// requests, settings, messages held for offline players and room invites, in memory.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import standin.server.HttpFront.Request;
import standin.server.HttpFront.Response;
import standin.server.RoomServer.Room;
import standin.server.RoomServer.Session;
import standin.server.RoomServer.User;

final class FriendApi implements HttpFront.Handler {
    private static final String PREFIX = "/api/friends/";
    private static final int OFFLINE_MESSAGE_LIMIT = 3;

    private static final class Invite {
        final String id = UUID.randomUUID().toString();
        final String from;
        final String to;
        final String roomCode;
        String status = "pending";

        Invite(String from, String to, String roomCode) {
            this.from = from;
            this.to = to;
            this.roomCode = roomCode;
        }
    }

    private final RoomServer server;
    /** uuid -> friend uuid -> added at (epoch ms). */
    private final Map<String, Map<String, Long>> friendships = new HashMap<>();
    /** id -> {requester uuid, target uuid}. */
    private final Map<Long, String[]> requests = new LinkedHashMap<>();
    private long nextRequestId = 1;
    private final Map<String, JsonObject> settings = new HashMap<>();
    /** recipient uuid -> f$message args waiting for the recipient to come online. */
    private final Map<String, List<JsonArray>> held = new HashMap<>();
    private final Map<String, Invite> invites = new HashMap<>();

    FriendApi(RoomServer server) {
        this.server = server;
    }

    private Map<String, Long> friendsOf(String uuid) {
        return friendships.computeIfAbsent(uuid, k -> new LinkedHashMap<>());
    }

    private JsonObject settingsOf(String uuid) {
        return settings.computeIfAbsent(uuid, k -> RoomServer.obj("allowFriendRequests", true,
                "allowFriendInvites", true, "friendMessageToast", true, "presenceStatus", "ONLINE"));
    }

    private boolean setting(String uuid, String key) {
        return settingsOf(uuid).get(key).getAsBoolean();
    }

    private String country(User u) {
        String c = RoomServer.str(u.profile, "country");
        return c.isEmpty() ? "xx" : c;
    }

    // ---- called by the room server (its lock held) ----

    String presence(String uuid) {
        List<Session> sessions = server.sessionsOf(uuid);
        if (sessions.isEmpty()) {
            return "OFFLINE";
        }
        if (sessions.stream().anyMatch(s -> "RANKED".equals(s.activity))) {
            return "IN_RANKED";
        }
        if (server.roomOfUser(uuid) != null) {
            return "IN_PRIVATE";
        }
        return settingsOf(uuid).get("presenceStatus").getAsString();
    }

    void pushPresence(String uuid) {
        JsonObject o = RoomServer.obj("uuid", uuid, "presence", presence(uuid));
        for (String friend : friendsOf(uuid).keySet()) {
            server.sendToUser(friend, "f$presence", o);
        }
    }

    void deliverQueued(Session s) {
        List<JsonArray> waiting = held.remove(s.user.uuid);
        if (waiting != null) {
            waiting.forEach(a -> server.sendArgs(s, "f$message", a));
        }
    }

    private int heldCount(String from, String to) {
        int n = 0;
        for (JsonArray a : held.getOrDefault(to, List.of())) {
            if (a.get(0).getAsJsonObject().get("senderUuid").getAsString().equals(from)) {
                n++;
            }
        }
        return n;
    }

    /** Sends to an online recipient or holds the message; null, or the error code. */
    private String deliver(User from, String to, String messageId, String body) {
        JsonObject msg = RoomServer.obj("messageId", messageId, "senderUuid", from.uuid, "recipientUuid", to,
                "body", body, "createdAt", System.currentTimeMillis());
        JsonArray a = RoomServer.args(msg, RoomServer.obj("senderNickname", from.nickname));
        List<Session> sessions = server.sessionsOf(to);
        if (sessions.stream().anyMatch(s -> s.online)) {
            sessions.forEach(s -> server.sendArgs(s, "f$message", a));
            return null;
        }
        if (heldCount(from.uuid, to) >= OFFLINE_MESSAGE_LIMIT) {
            return "offline_message_limit";
        }
        held.computeIfAbsent(to, k -> new ArrayList<>()).add(a);
        return null;
    }

    // ---- HTTP ----

    private static Response ok(Object... keyValues) {
        JsonObject o = RoomServer.obj(keyValues);
        o.addProperty("ok", true);
        return Response.json(200, o);
    }

    private static Response fail(int status, String code) {
        return HttpFront.error(status, code);
    }

    @Override
    public Response handle(Request r) {
        if (!r.path().startsWith(PREFIX)) {
            return null;
        }
        synchronized (server) {
            Session s = server.sessionById(r.bearer());
            if (s == null || s.user == null) {
                return fail(401, "not_authed");
            }
            if (!s.online) {
                return fail(403, "online_session_required");
            }
            String[] p = r.path().substring(PREFIX.length()).split("/");
            String route = r.method() + " " + p[0] + (p.length > 2 ? " " + p[2] : p.length > 1 ? " " + p[1] : "");
            return switch (route) {
                case "GET list" -> list(s.user);
                case "GET requests incoming" -> incoming(s.user);
                case "GET settings" -> ok("settings", settingsOf(s.user.uuid));
                case "PUT settings" -> putSettings(s.user, r.json());
                case "GET players search" -> search(s.user, r.query().getOrDefault("nickname", ""));
                case "POST request" -> request(s.user, RoomServer.str(r.json(), "nickname"));
                case "POST requests accept" -> resolveRequest(s.user, Long.parseLong(p[1]), true);
                case "POST requests reject" -> resolveRequest(s.user, Long.parseLong(p[1]), false);
                case "POST messages" -> message(s.user, r.json());
                case "GET messages offline-pending" ->
                        ok("pendingCount", heldCount(s.user.uuid, r.query().getOrDefault("peerUuid", "")));
                case "POST room-invite" -> invite(s.user, r.json());
                case "POST room-invite accept" -> answerInvite(s.user, p[1], true);
                case "POST room-invite reject" -> answerInvite(s.user, p[1], false);
                default -> p.length == 1 && "DELETE".equals(r.method()) ? remove(s.user, p[0]) : null;
            };
        }
    }

    private Response list(User me) {
        JsonArray out = new JsonArray();
        for (Map.Entry<String, Long> e : friendsOf(me.uuid).entrySet()) {
            User f = server.users.get(e.getKey());
            out.add(RoomServer.obj("uuid", f.uuid, "nickname", f.nickname, "presence", presence(f.uuid),
                    "country", country(f), "addedAt", e.getValue(),
                    "allowFriendInvites", setting(f.uuid, "allowFriendInvites")));
        }
        return ok("friends", out);
    }

    private Response incoming(User me) {
        JsonArray out = new JsonArray();
        for (Map.Entry<Long, String[]> e : requests.entrySet()) {
            if (e.getValue()[1].equals(me.uuid)) {
                User from = server.users.get(e.getValue()[0]);
                out.add(RoomServer.obj("id", e.getKey(), "requesterUuid", from.uuid,
                        "requesterNickname", from.nickname, "country", country(from)));
            }
        }
        return ok("requests", out);
    }

    private Response putSettings(User me, JsonObject body) {
        JsonObject mine = settingsOf(me.uuid);
        for (String key : new String[] { "allowFriendRequests", "allowFriendInvites", "friendMessageToast", "presenceStatus" }) {
            if (body.has(key)) {
                mine.add(key, body.get(key));
            }
        }
        pushPresence(me.uuid);
        return ok();
    }

    private Long findRequest(String from, String to) {
        for (Map.Entry<Long, String[]> e : requests.entrySet()) {
            if (e.getValue()[0].equals(from) && e.getValue()[1].equals(to)) {
                return e.getKey();
            }
        }
        return null;
    }

    private Response search(User me, String nickname) {
        User t = server.userByNickname(nickname);
        if (t == null) {
            return ok("found", false);
        }
        return ok("found", true, "self", t == me, "allowFriendRequests", setting(t.uuid, "allowFriendRequests"),
                "hasIncomingRequest", findRequest(t.uuid, me.uuid) != null, "online", !server.sessionsOf(t.uuid).isEmpty(),
                "player", RoomServer.obj("uuid", t.uuid, "nickname", t.nickname, "country", country(t)));
    }

    private Response request(User me, String nickname) {
        User t = server.userByNickname(nickname);
        if (t == null) {
            return fail(404, "player_not_found");
        }
        if (t == me) {
            return fail(400, "cannot_add_self");
        }
        if (friendsOf(me.uuid).containsKey(t.uuid)) {
            return fail(409, "already_friends");
        }
        if (!setting(t.uuid, "allowFriendRequests")) {
            return fail(403, "requests_disabled");
        }
        if (findRequest(t.uuid, me.uuid) != null) {
            return fail(409, "incoming_request_exists");
        }
        if (findRequest(me.uuid, t.uuid) != null) {
            return fail(409, "request_pending");
        }
        long id = nextRequestId++;
        requests.put(id, new String[] { me.uuid, t.uuid });
        server.sendToUser(t.uuid, "f$request", RoomServer.obj("id", id, "requesterNickname", me.nickname, "requesterUuid", me.uuid));
        return ok("targetOnline", !server.sessionsOf(t.uuid).isEmpty());
    }

    private Response resolveRequest(User me, long id, boolean accept) {
        String[] req = requests.get(id);
        if (req == null || !req[1].equals(me.uuid)) {
            return fail(404, "request_not_found");
        }
        requests.remove(id);
        if (accept) {
            long now = System.currentTimeMillis();
            friendsOf(req[0]).put(me.uuid, now);
            friendsOf(me.uuid).put(req[0], now);
            server.sendToUser(req[0], "f$friend_added", RoomServer.obj("friendNickname", me.nickname, "friendUuid", me.uuid));
        }
        server.sendToUser(me.uuid, "f$request_resolved", RoomServer.obj("id", id));
        return ok();
    }

    private Response remove(User me, String peer) {
        friendsOf(me.uuid).remove(peer);
        friendsOf(peer).remove(me.uuid);
        server.sendToUser(peer, "f$friend_removed", RoomServer.obj("uuid", me.uuid));
        return ok();
    }

    private Response message(User me, JsonObject body) {
        String peer = RoomServer.str(body, "peerUuid");
        if (!friendsOf(me.uuid).containsKey(peer)) {
            return fail(403, "not_friends");
        }
        String id = RoomServer.str(body, "messageId");
        String error = deliver(me, peer, id.isEmpty() ? UUID.randomUUID().toString() : id, RoomServer.str(body, "body"));
        return error != null ? fail(409, error) : ok("pendingCount", heldCount(me.uuid, peer));
    }

    private Response invite(User me, JsonObject body) {
        String peer = RoomServer.str(body, "peerUuid");
        if (!friendsOf(me.uuid).containsKey(peer)) {
            return fail(403, "not_friends");
        }
        if (!setting(peer, "allowFriendInvites")) {
            return fail(403, "invites_disabled");
        }
        if (server.roomOfUser(peer) != null) {
            return fail(409, "peer_already_in_room");
        }
        Invite inv = new Invite(me.uuid, peer, RoomServer.str(body, "roomCode"));
        String messageId = UUID.randomUUID().toString();
        JsonObject payload = RoomServer.obj("type", "room_invite", "inviteId", inv.id, "roomCode", inv.roomCode,
                "inviterNickname", me.nickname, "modeLabel", RoomServer.str(body, "modeLabel"), "status", inv.status);
        String error = deliver(me, peer, messageId, payload.toString());
        if (error != null) {
            return fail(409, error);
        }
        invites.put(inv.id, inv);
        return ok("invite", RoomServer.obj("inviteId", inv.id), "message", RoomServer.obj("messageId", messageId));
    }

    private Response answerInvite(User me, String inviteId, boolean accept) {
        Invite inv = invites.get(inviteId);
        if (inv == null || !inv.to.equals(me.uuid)) {
            return fail(404, "invite_invalid");
        }
        if (!"pending".equals(inv.status)) {
            return fail(409, "invite_not_pending");
        }
        if (accept) {
            Room room = server.room(inv.roomCode);
            if (room == null) {
                inv.status = "expired";
                return fail(410, "invite_expired");
            }
            Room mine = server.roomOfUser(me.uuid);
            if (mine != null && mine != room) {
                return fail(409, "leave_room_first");
            }
            if (mine == null && !server.canJoin(room)) {
                return fail(409, room.phase == RoomServer.Phase.LOBBY ? "room_busy" : "room_in_game");
            }
            inv.status = "accepted";
        } else {
            inv.status = "rejected";
            server.sendToUser(inv.from, "f$room_invite_rejected", RoomServer.obj("inviteeNickname", me.nickname));
        }
        server.sendToUser(inv.from, "f$room_invite_status",
                RoomServer.obj("inviteId", inv.id, "peerUuid", me.uuid, "status", inv.status, "roomCode", inv.roomCode));
        return accept ? ok("roomCode", inv.roomCode) : ok();
    }
}
