// Stand-in for the ranked room server's WebSocket side: sessions and auth, private rooms from
// create and join to the match end, friend pushes, bans and the newer-version notice; and, on its
// HTTP API, /api/ban-status. Everything is kept in memory.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

final class RoomServer extends WebSocketServer implements HttpFront.Handler {
    static final int PRIVATE = 3;
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final String COMPLETE = "projectelo.timeline.complete";
    private static final String FORFEIT = "projectelo.timeline.forfeit";
    private static final int START_COOLDOWN_SEC = 5;
    private static final long DROP_GRACE_SEC = 30;

    enum Phase { LOBBY, RESOLVING, COUNTDOWN, GENERATING, PLAYING }

    static final class User {
        final String uuid;
        String nickname = "";
        JsonObject profile = new JsonObject();

        User(String uuid) {
            this.uuid = uuid;
        }
    }

    static final class Session {
        final String id = UUID.randomUUID().toString();
        final WebSocket conn;
        User user;
        boolean online;
        String activity = "CLEAR";
        Room room;

        Session(WebSocket conn) {
            this.conn = conn;
        }
    }

    static final class Member {
        final User user;
        final boolean spectator;
        Session session;
        boolean ready;
        boolean preReady;
        boolean forfeited;
        boolean drawVote;
        long completeTime = -1;

        Member(User user, boolean spectator, Session session) {
            this.user = user;
            this.spectator = spectator;
            this.session = session;
        }

        JsonObject player() {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> e : user.profile.entrySet()) {
                o.add(e.getKey(), e.getValue());
            }
            o.addProperty("spectator", spectator);
            o.addProperty("bot", false);
            o.addProperty("status", session != null ? "ONLINE" : "OFFLINE");
            return o;
        }
    }

    static final class Room {
        final String code;
        String host;
        final Map<String, Member> members = new LinkedHashMap<>();
        JsonArray option;
        boolean chatDisabled;
        Phase phase = Phase.LOBBY;
        int generation;
        long runStartsAt;
        JsonArray startArgs;
        ScheduledFuture<?> timeLimit;

        Room(String code) {
            this.code = code;
        }
    }

    final Map<String, User> users = new HashMap<>();
    private final Map<WebSocket, Session> sessions = new HashMap<>();
    private final Map<String, Room> rooms = new HashMap<>();
    /** Key: lower-case nickname or UUID; value: {banId, reason, end in epoch seconds or -1 for permanent}. */
    private final Map<String, String[]> bans = new HashMap<>();
    private int nextBanId = 1;
    private final SecureRandom random = new SecureRandom();
    private final ScheduledExecutorService timers = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "standin-room-timers");
        t.setDaemon(true);
        return t;
    });
    final CountDownLatch started = new CountDownLatch(1);
    FriendApi friends;
    UpdateService updates;

    RoomServer() {
        super(new InetSocketAddress("127.0.0.1", 0));
        setReuseAddr(true);
    }

    // ---- sending ----

    static JsonArray args(Object... values) {
        JsonArray a = new JsonArray();
        for (Object v : values) {
            if (v == null) {
                a.add(JsonNull.INSTANCE);
            } else if (v instanceof JsonElement e) {
                a.add(e);
            } else if (v instanceof Boolean b) {
                a.add(new JsonPrimitive(b));
            } else if (v instanceof Number n) {
                a.add(new JsonPrimitive(n));
            } else {
                a.add(new JsonPrimitive(String.valueOf(v)));
            }
        }
        return a;
    }

    static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            o.add((String) keyValues[i], args(keyValues[i + 1]).get(0));
        }
        return o;
    }

    void sendArgs(Session s, String event, JsonArray args) {
        if (s != null && s.conn.isOpen()) {
            JsonObject msg = new JsonObject();
            msg.addProperty("event", event);
            msg.add("args", args);
            s.conn.send(msg.toString());
        }
    }

    void send(Session s, String event, Object... values) {
        sendArgs(s, event, args(values));
    }

    void sendToUser(String uuid, String event, Object... values) {
        for (Session s : sessionsOf(uuid)) {
            send(s, event, values);
        }
    }

    private void broadcastArgs(Room room, String exceptUuid, String event, JsonArray args) {
        for (Member m : room.members.values()) {
            if (!m.user.uuid.equals(exceptUuid)) {
                sendArgs(m.session, event, args);
            }
        }
    }

    private void broadcast(Room room, String exceptUuid, String event, Object... values) {
        broadcastArgs(room, exceptUuid, event, args(values));
    }

    // ---- lookups for the HTTP side (callers hold this object's lock) ----

    List<Session> sessionsOf(String uuid) {
        List<Session> out = new ArrayList<>();
        for (Session s : sessions.values()) {
            if (s.user != null && s.user.uuid.equals(uuid)) {
                out.add(s);
            }
        }
        return out;
    }

    Session sessionById(String id) {
        for (Session s : sessions.values()) {
            if (s.id.equals(id)) {
                return s;
            }
        }
        return null;
    }

    User userByNickname(String nickname) {
        for (User u : users.values()) {
            if (u.nickname.equalsIgnoreCase(nickname.trim())) {
                return u;
            }
        }
        return null;
    }

    Room room(String code) {
        return code == null ? null : rooms.get(code.trim().toUpperCase(Locale.ROOT));
    }

    Room roomOfUser(String uuid) {
        for (Room room : rooms.values()) {
            Member m = room.members.get(uuid);
            if (m != null && m.session != null) {
                return room;
            }
        }
        return null;
    }

    boolean canJoin(Room room) {
        return room.phase == Phase.LOBBY && players(room, false).size() < maxPlayers(room);
    }

    // ---- WebSocket ----

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public synchronized void onOpen(WebSocket conn, ClientHandshake handshake) {
        Session s = new Session(conn);
        sessions.put(conn, s);
        send(s, "connected", obj("sessionId", s.id));
    }

    @Override
    public synchronized void onClose(WebSocket conn, int code, String reason, boolean remote) {
        Session s = sessions.remove(conn);
        if (s == null || s.user == null) {
            return;
        }
        if (s.room != null) {
            dropFromRoom(s);
        }
        friends.pushPresence(s.user.uuid);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        System.err.println("standin room server: " + ex);
    }

    @Override
    public synchronized void onMessage(WebSocket conn, String text) {
        Session s = sessions.get(conn);
        if (s == null) {
            return;
        }
        JsonObject msg = new JsonParser().parse(text).getAsJsonObject();
        String event = msg.get("event").getAsString();
        JsonArray args = msg.has("args") && msg.get("args").isJsonArray() ? msg.getAsJsonArray("args") : new JsonArray();
        if ("auth".equals(event)) {
            auth(s, args.get(0).getAsJsonObject());
            return;
        }
        if (s.user == null) {
            send(s, "error", "not_authed");
            return;
        }
        String me = s.user.uuid;
        switch (event) {
            case "f$activity" -> {
                s.activity = str(args, 0);
                friends.pushPresence(me);
            }
            case "p$queue" -> queue(s, str(args, 1), args.size() > 2 ? args.get(2).getAsInt() : 0);
            case "p$queue_cancel", "p$req_cancel" -> {
                if (s.room != null && s.room.phase == Phase.LOBBY) {
                    removeMember(s.room, me, false);
                }
                send(s, event);
            }
            case "p$leave" -> {
                if (s.room != null) {
                    removeMember(s.room, me, false);
                }
                send(s, "p$leave");
            }
            default -> {
                if (s.room != null) {
                    roomEvent(s, s.room, event, args);
                }
            }
        }
    }

    private void auth(Session s, JsonObject a) {
        String uuid;
        try {
            uuid = UUID.fromString(str(a, "mcUuid")).toString();
        } catch (IllegalArgumentException e) {
            send(s, "error", "online_uuid_required");
            return;
        }
        String name = str(a, "playerName");
        String[] ban = banOf(uuid, name);
        if (ban != null) {
            send(s, "error", banWire(ban));
            return;
        }
        User u = users.computeIfAbsent(uuid, User::new);
        u.nickname = name;
        u.profile = obj("uuid", uuid, "nickname", name);
        for (String key : new String[] { "elo", "eloRank", "country", "tier", "roleType" }) {
            if (a.has(key)) {
                u.profile.add(key, a.get(key));
            }
        }
        s.user = u;
        s.online = "ONLINE".equals(str(a, "sessionMode"));
        send(s, "auth_ok", obj("sessionId", s.id, "isOnline", s.online));
        String[] latest = updates.latest();
        if (latest != null) {
            send(s, "update", latest[0], latest[1]);
        }
        if (s.online) {
            friends.deliverQueued(s);
        }
        friends.pushPresence(uuid);
        // A member whose connection dropped comes back into his room when he authenticates within the grace.
        for (Room room : rooms.values()) {
            Member m = room.members.get(uuid);
            if (m != null && m.session == null) {
                rejoin(s, room, m, room.phase == Phase.LOBBY);
                break;
            }
        }
    }

    // ---- rooms ----

    private void queue(Session s, String code, int flag) {
        boolean spectator = (flag & 1) != 0;
        String me = s.user.uuid;
        if (code.isEmpty()) {
            if (s.room != null) {
                send(s, "error", "already_in_room");
            } else if (spectator) {
                send(s, "error", "spectator_cannot_create");
            } else {
                Room room = new Room(newCode());
                room.host = me;
                rooms.put(room.code, room);
                Member m = addMember(room, s, false);
                send(s, "p$pending");
                sendInit(room, m);
            }
            return;
        }
        Room room = room(code);
        if (room == null) {
            send(s, "error", "room_not_found");
            return;
        }
        if (s.room != null && s.room != room) {
            send(s, "error", "already_in_room");
            return;
        }
        Member m = room.members.get(me);
        if (m != null) {
            rejoin(s, room, m, true);
            return;
        }
        if (room.phase != Phase.LOBBY) {
            send(s, "error", "room_in_game");
        } else if (!spectator && players(room, false).size() >= maxPlayers(room)) {
            send(s, "error", "room_full");
        } else {
            m = addMember(room, s, spectator);
            sendInit(room, m);
            broadcast(room, me, "m$join", m.player());
        }
    }

    /**
     * The member's client gets m$reconnect (it restores his room code) and, with init, the room again (a re-queue
     * waits for it; in a match it would replace his match); the others, who dropped him from the lobby's list on
     * m$disconnect, get him back with m$join, and m$reconnect.
     */
    private void rejoin(Session s, Room room, Member m, boolean init) {
        String me = m.user.uuid;
        m.session = s;
        s.room = room;
        send(s, "m$reconnect", me);
        if (init) {
            sendInit(room, m);
        }
        if (room.phase == Phase.LOBBY) {
            broadcast(room, me, "m$join", m.player());
        }
        broadcast(room, me, "m$reconnect", me);
        friends.pushPresence(me);
    }

    private Member addMember(Room room, Session s, boolean spectator) {
        Member m = new Member(s.user, spectator, s);
        room.members.put(s.user.uuid, m);
        s.room = room;
        friends.pushPresence(s.user.uuid);
        return m;
    }

    private String newCode() {
        String code;
        do {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 6; i++) {
                sb.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
            }
            code = sb.toString();
        } while (rooms.containsKey(code));
        return code;
    }

    private void sendInit(Room room, Member to) {
        JsonArray players = new JsonArray();
        JsonArray ready = new JsonArray();
        for (Member m : room.members.values()) {
            players.add(m.player());
            ready.add(new JsonPrimitive(m.ready));
        }
        JsonArray a = args(PRIVATE, room.code, players, room.host, "", "", maxPlayers(room), "", ready);
        if (room.option != null) {
            // Init layout: the edit layout's trailing bot level moves behind the seeds, after a bot flag.
            int bot = optionInt(room, 16, -1);
            for (int i = 0; i < 4; i++) {
                a.add(at(room.option, i));
            }
            a.add(new JsonPrimitive(bot >= 0));
            a.add(new JsonPrimitive(bot));
            for (int i = 4; i < Math.min(16, room.option.size()); i++) {
                a.add(room.option.get(i));
            }
            a.add(new JsonPrimitive(room.chatDisabled));
        }
        sendArgs(to.session, "m$init", a);
    }

    private int optionInt(Room room, int index, int fallback) {
        JsonElement e = room.option == null ? JsonNull.INSTANCE : at(room.option, index);
        return e.isJsonNull() ? fallback : e.getAsInt();
    }

    private int maxPlayers(Room room) {
        int manual = optionInt(room, 10, 0);
        return manual > 0 ? Math.min(manual, 16) : 16;
    }

    private List<Member> players(Room room, boolean connectedOnly) {
        List<Member> out = new ArrayList<>();
        for (Member m : room.members.values()) {
            if (!m.spectator && (!connectedOnly || m.session != null)) {
                out.add(m);
            }
        }
        return out;
    }

    private void removeMember(Room room, String uuid, boolean kicked) {
        Member m = room.members.get(uuid);
        if (m == null) {
            return;
        }
        if (kicked) {
            broadcast(room, null, "m$leave", uuid, true);
        }
        room.members.remove(uuid);
        if (m.session != null) {
            m.session.room = null;
            if (kicked) {
                send(m.session, "p$leave");
            }
        }
        if (!kicked) {
            broadcast(room, null, "m$leave", uuid, false);
        }
        friends.pushPresence(uuid);
        if (room.members.isEmpty()) {
            rooms.remove(room.code);
            cancelTimeLimit(room);
            return;
        }
        if (uuid.equals(room.host)) {
            room.host = room.members.values().stream()
                    .filter(x -> !x.spectator && x.session != null).findFirst()
                    .orElse(room.members.values().iterator().next()).user.uuid;
            for (Member x : room.members.values()) {
                if (x.session != null) {
                    sendInit(room, x);
                }
            }
        }
        checkEnd(room);
    }

    private void dropFromRoom(Session s) {
        Room room = s.room;
        String uuid = s.user.uuid;
        Member m = room.members.get(uuid);
        if (m == null || m.session != s) {
            return;
        }
        m.session = null;
        broadcast(room, uuid, "m$disconnect", uuid);
        timers.schedule(() -> {
            synchronized (this) {
                if (m.session == null && room.members.get(uuid) == m) {
                    removeMember(room, uuid, false);
                }
            }
        }, DROP_GRACE_SEC, TimeUnit.SECONDS);
    }

    private void roomEvent(Session s, Room room, String event, JsonArray args) {
        String me = s.user.uuid;
        Member m = room.members.get(me);
        boolean host = me.equals(room.host);
        switch (event) {
            case "p$edit_room" -> {
                if (host) {
                    room.option = args;
                    if (room.phase == Phase.LOBBY) {
                        room.members.values().forEach(x -> x.ready = false);
                    }
                    broadcastArgs(room, null, "m$update", args);
                }
            }
            case "p$ready" -> {
                m.ready = at(args, 0).getAsBoolean();
                broadcast(room, null, "p$ready", me, m.ready);
            }
            case "p$chat" -> broadcast(room, me, "p$chat", me, str(args, 0));
            case "p$chat_toggle" -> {
                if (host) {
                    room.chatDisabled = at(args, 0).getAsBoolean();
                    broadcast(room, null, "m$chat_toggle", room.chatDisabled);
                }
            }
            case "p$kick" -> {
                if (host && !me.equals(str(args, 0))) {
                    removeMember(room, str(args, 0), true);
                }
            }
            case "p$start" -> start(s, room, host);
            case "p$seed_resolve_done" -> {
                if (room.phase == Phase.RESOLVING) {
                    room.phase = Phase.COUNTDOWN;
                    broadcast(room, null, "m$countdown", 3);
                }
            }
            case "p$seed_resolve_fail" -> {
                if (room.phase == Phase.RESOLVING) {
                    room.phase = Phase.LOBBY;
                    broadcast(room, null, "m$seed_resolve_abort", "failed");
                }
            }
            case "p$match_seed" -> {
                if (room.phase == Phase.LOBBY) {
                    return;
                }
                cancelTimeLimit(room);
                resetRun(room);
                room.generation++;
                room.phase = Phase.GENERATING;
                JsonArray seed = new JsonArray();
                seed.addAll(args);
                seed.add(new JsonPrimitive(room.generation));
                broadcastArgs(room, null, "m$seed", seed);
            }
            case "p$worldgen" -> broadcast(room, me, "p$worldgen", me, at(args, 0));
            case "p$pre_match_ready" -> preMatchReady(s, room, m);
            case "p$timeline" -> broadcast(room, null, "m$timeline", me, at(args, 0), at(args, 1), at(args, 2), true);
            case "p$complete" -> {
                if (room.phase == Phase.PLAYING && !m.spectator && m.completeTime < 0 && !m.forfeited) {
                    m.completeTime = at(args, 0).getAsLong();
                    broadcast(room, null, "m$timeline", me, COMPLETE, m.completeTime, -1, true);
                    checkEnd(room);
                }
            }
            case "p$forfeit" -> {
                boolean ok = room.phase == Phase.PLAYING && !m.spectator && m.completeTime < 0 && !m.forfeited;
                send(s, "p$forfeit", ok);
                if (ok) {
                    m.forfeited = true;
                    broadcast(room, null, "m$timeline", me, FORFEIT, elapsed(room), -1, true);
                    checkEnd(room);
                }
            }
            case "p$force_end" -> {
                if (host && room.phase == Phase.PLAYING) {
                    end(room, false);
                }
            }
            case "p$vote" -> vote(room, m, host, at(args, 0).getAsInt());
            case "p$inventory" -> broadcast(room, me, "m$inv_update", me, at(args, 0));
            case "p$stats" -> broadcast(room, me, "m$stat_update", me, at(args, 0));
            default -> {
            }
        }
    }

    private void start(Session s, Room room, boolean host) {
        if (!host) {
            send(s, "error", "not_host");
            return;
        }
        if (room.phase != Phase.LOBBY) {
            return;
        }
        for (Member m : players(room, true)) {
            if (!m.user.uuid.equals(room.host) && !m.ready) {
                send(s, "error", "not_all_ready");
                return;
            }
        }
        room.phase = Phase.RESOLVING;
        broadcast(room, null, "m$ready", true);
        broadcast(room, null, "m$seed_resolve");
    }

    private void preMatchReady(Session s, Room room, Member m) {
        m.preReady = true;
        if (room.phase == Phase.PLAYING) {
            sendArgs(s, "m$start", room.startArgs);
            return;
        }
        if (room.phase != Phase.GENERATING || players(room, true).stream().anyMatch(x -> !x.preReady)) {
            return;
        }
        long now = System.currentTimeMillis();
        room.phase = Phase.PLAYING;
        room.runStartsAt = now + START_COOLDOWN_SEC * 1000L;
        room.startArgs = args(START_COOLDOWN_SEC, room.runStartsAt, now, room.generation);
        broadcastArgs(room, null, "m$start", room.startArgs);
        int limitSec = optionInt(room, 12, 0);
        if (limitSec > 0) {
            int generation = room.generation;
            room.timeLimit = timers.schedule(() -> {
                synchronized (this) {
                    if (room.phase == Phase.PLAYING && room.generation == generation) {
                        end(room, false);
                    }
                }
            }, START_COOLDOWN_SEC + limitSec, TimeUnit.SECONDS);
        }
    }

    private void vote(Room room, Member m, boolean host, int type) {
        if (type == 0) {
            if (host) {
                broadcast(room, null, "m$vote_confirm", 0);
            }
            return;
        }
        if (room.phase != Phase.PLAYING || m.spectator) {
            return;
        }
        m.drawVote = true;
        if (players(room, false).stream().allMatch(x -> x.drawVote || x.forfeited)) {
            broadcast(room, null, "m$vote_confirm", type);
            end(room, true);
        } else {
            broadcast(room, m.user.uuid, "m$vote", type);
        }
    }

    private long elapsed(Room room) {
        return Math.max(0L, System.currentTimeMillis() - room.runStartsAt);
    }

    /** Ends when the completion slots are filled (0 = every player) or every player has finished or forfeited. */
    private void checkEnd(Room room) {
        if (room.phase != Phase.PLAYING) {
            return;
        }
        List<Member> players = players(room, false);
        long completed = players.stream().filter(x -> x.completeTime >= 0).count();
        long done = players.stream().filter(x -> x.completeTime >= 0 || x.forfeited).count();
        int target = optionInt(room, 11, 0);
        target = target <= 0 ? players.size() : Math.min(target, players.size());
        if (completed >= target || done >= players.size()) {
            end(room, false);
        }
    }

    private void end(Room room, boolean draw) {
        List<Member> players = players(room, false);
        Member winner = null;
        boolean forfeitWin = false;
        if (!draw) {
            for (Member m : players) {
                if (m.completeTime >= 0 && (winner == null || m.completeTime < winner.completeTime)) {
                    winner = m;
                }
            }
            List<Member> standing = players.stream().filter(x -> !x.forfeited).toList();
            if (winner == null && players.size() > 1 && standing.size() == 1) {
                winner = standing.get(0);
                forfeitWin = true;
            }
        }
        JsonObject result = obj("uuid", winner != null ? winner.user.uuid : null,
                "time", winner != null && !forfeitWin ? winner.completeTime : elapsed(room),
                "forfeited", forfeitWin);
        broadcast(room, null, "m$end", result, new JsonArray());
        cancelTimeLimit(room);
        resetRun(room);
        room.members.values().forEach(x -> x.ready = false);
        room.phase = Phase.LOBBY;
        room.startArgs = null;
    }

    private static void resetRun(Room room) {
        for (Member m : room.members.values()) {
            m.preReady = false;
            m.forfeited = false;
            m.drawVote = false;
            m.completeTime = -1;
        }
    }

    private static void cancelTimeLimit(Room room) {
        if (room.timeLimit != null) {
            room.timeLimit.cancel(false);
            room.timeLimit = null;
        }
    }

    // ---- bans ----

    synchronized String ban(String who, String reason) {
        return ban(who, reason, -1);
    }

    synchronized String ban(String who, String reason, long endEpochSecond) {
        String[] ban = { String.valueOf(nextBanId++), reason, String.valueOf(endEpochSecond) };
        bans.put(who.toLowerCase(Locale.ROOT), ban);
        for (Session s : sessions.values()) {
            if (s.user != null && banOf(s.user.uuid, s.user.nickname) == ban) {
                send(s, "error", banWire(ban));
            }
        }
        return banWire(ban);
    }

    /** Closes the player's connections abnormally, without a leave, as a network fault would. */
    synchronized boolean drop(String who) {
        User u = users.getOrDefault(who.toLowerCase(Locale.ROOT), userByNickname(who));
        List<Session> dropped = u == null ? List.of() : sessionsOf(u.uuid);
        dropped.forEach(s -> s.conn.closeConnection(CloseFrame.ABNORMAL_CLOSE, "dropped"));
        return !dropped.isEmpty();
    }

    synchronized boolean unban(String who) {
        return bans.remove(who.toLowerCase(Locale.ROOT)) != null;
    }

    private String[] banOf(String uuid, String name) {
        String[] ban = uuid == null ? null : bans.get(uuid.toLowerCase(Locale.ROOT));
        return ban != null || name == null ? ban : bans.get(name.toLowerCase(Locale.ROOT));
    }

    /** ban:end:banId:reason, end -1 for a permanent ban. */
    private static String banWire(String[] ban) {
        return "ban:" + ban[2] + ":" + ban[0] + ":" + ban[1];
    }

    @Override
    public synchronized HttpFront.Response handle(HttpFront.Request request) {
        if (!request.path().equals("/api/ban-status")) {
            return null;
        }
        String[] ban = banOf(request.query().get("uuid"), request.query().get("offlineName"));
        JsonObject o = obj("ok", true, "banned", ban != null);
        if (ban != null) {
            long end = Long.parseLong(ban[2]);
            JsonObject info = obj("banId", ban[0], "reason", ban[1], "banType", end < 0 ? "PERMANENT" : "TEMPORARY");
            if (end >= 0) {
                info.addProperty("expiresAt", java.time.Instant.ofEpochSecond(end).toString());
            }
            o.add("banInfo", info);
        }
        return HttpFront.Response.json(200, o);
    }

    // ---- JSON helpers ----

    static JsonElement at(JsonArray a, int i) {
        return i < a.size() ? a.get(i) : JsonNull.INSTANCE;
    }

    static String str(JsonArray a, int i) {
        JsonElement e = at(a, i);
        return e.isJsonNull() ? "" : e.getAsString();
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
