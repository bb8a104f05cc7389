/*
 * Persists per-friend chat history as one JSON file per peer UUID under the config directory. Each
 * mutator loads the whole file, changes the list in memory and rewrites it through save. The load
 * and mutate methods are static synchronized, so these read-modify-write cycles do not interleave
 * within the process. A file holds a messages array of objects with messageId, senderUuid,
 * recipientUuid, body and createdAtMs. Invite updates parse bodies through FriendRoomInvitePayload
 * and replace matching messages with re-serialized bodies, and IO or parse failures are logged.
 */
package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.MCSRRankedSimulatorMod;
import com.example.mcsrranked.sim.friends.FriendMessage;
import com.example.mcsrranked.sim.friends.FriendRoomInvitePayload;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;

/**
 * 好友私聊持久化（config/mcsrranked_sim/friends）。
 */
public final class FriendChatStore {
    private static final Gson GSON = new Gson();
    /**
     * Per-peer history cap; append drops the oldest entries beyond it.
     */
    private static final int MAX_MESSAGES = 500;

    private FriendChatStore() {
    }

    public static Path getStorageDirectory() {
        return FabricLoader.getInstance().getConfigDir()
                .resolve("mcsrranked_sim")
                .resolve("friends");
    }

    private static Path chatDir() {
        return getStorageDirectory();
    }

    private static Path chatFile(UUID peer) {
        // Dashes are stripped, giving chat_ followed by 32 hex digits and .json.
        return chatDir().resolve("chat_" + peer.toString().replace("-", "") + ".json");
    }

    /**
     * Returns a new mutable list, empty for a null peer, a missing file or a file without
     * messages. Entries rejected by parseMessage are dropped. A parse or IO error is logged, and
     * whatever was collected so far is returned.
     */
    public static synchronized List<FriendMessage> load(UUID peer) {
        List<FriendMessage> out = new ArrayList<>();
        if (peer == null) {
            return out;
        }
        Path file = chatFile(peer);
        if (!Files.isRegularFile(file)) {
            return out;
        }
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            JsonObject root = new JsonParser().parse(reader).getAsJsonObject();
            JsonArray arr = root.getAsJsonArray("messages");
            if (arr == null) {
                return out;
            }
            for (JsonElement el : arr) {
                FriendMessage m = parseMessage(el.getAsJsonObject());
                if (m != null) {
                    out.add(m);
                }
            }
        } catch (Exception e) {
            MCSRRankedSimulatorMod.LOGGER.warn("Failed to load friend chat {}", peer, e);
        }
        return out;
    }

    /**
     * A message whose messageId already exists is not added, but the list is still trimmed and
     * saved. Trimming removes from the front, the oldest by insertion order. For example, 500
     * stored plus one new gives 501, and index 0 goes.
     */
    public static synchronized void append(UUID peer, FriendMessage message) {
        if (peer == null || message == null) {
            return;
        }
        List<FriendMessage> list = load(peer);
        boolean dup = false;
        for (FriendMessage m : list) {
            if (message.messageId.equals(m.messageId)) {
                dup = true;
                break;
            }
        }
        if (!dup) {
            list.add(message);
        }
        while (list.size() > MAX_MESSAGES) {
            list.remove(0);
        }
        save(peer, list);
    }

    /** 按 messageId 更新正文。 */
    public static synchronized boolean updateMessageBody(UUID peer, String messageId, String newBody) {
        if (peer == null || messageId == null || messageId.isEmpty() || newBody == null) {
            return false;
        }
        List<FriendMessage> list = load(peer);
        for (int i = 0; i < list.size(); i++) {
            FriendMessage m = list.get(i);
            if (messageId.equals(m.messageId)) {
                // The message is rebuilt rather than edited, keeping id, parties and timestamp.
                // Only the first matching id is updated before saving.
                list.set(i, new FriendMessage(m.messageId, m.senderUuid, m.recipientUuid, newBody, m.createdAtMs));
                save(peer, list);
                return true;
            }
        }
        return false;
    }

    /** 按 invite id 更新邀请消息的状态。 */
    public static synchronized boolean updateRoomInviteStatus(UUID peer, String inviteId, String newStatus) {
        if (peer == null || inviteId == null || inviteId.isEmpty() || newStatus == null) {
            return false;
        }
        List<FriendMessage> list = load(peer);
        boolean changed = false;
        for (int i = 0; i < list.size(); i++) {
            FriendMessage m = list.get(i);
            FriendRoomInvitePayload payload = FriendRoomInvitePayload.tryParse(m.body);
            if (payload == null || !inviteId.equals(payload.inviteId)) {
                continue;
            }
            list.set(i, new FriendMessage(
                    m.messageId,
                    m.senderUuid,
                    m.recipientUuid,
                    payload.withStatus(newStatus).toMessageBody(),
                    m.createdAtMs));
            changed = true;
        }
        if (changed) {
            save(peer, list);
        }
        return changed;
    }

    /** 将该房间下所有 pending 邀请更新为新状态。 */
    public static synchronized boolean updatePendingRoomInvitesForRoom(UUID peer, String roomCode, String newStatus) {
        if (peer == null || roomCode == null || roomCode.isEmpty() || newStatus == null) {
            return false;
        }
        // Room codes compare trimmed and upper-cased, so " ab12 " matches "AB12". A null stored
        // code becomes empty, so a blank request matches invites that have no code.
        String normalizedRoom = roomCode.trim().toUpperCase(Locale.ROOT);
        List<FriendMessage> list = load(peer);
        boolean changed = false;
        for (int i = 0; i < list.size(); i++) {
            FriendMessage m = list.get(i);
            FriendRoomInvitePayload payload = FriendRoomInvitePayload.tryParse(m.body);
            // Invites that are not pending keep their status.
            if (payload == null || !payload.isPending()) {
                continue;
            }
            String msgRoom = payload.roomCode == null ? "" : payload.roomCode.trim().toUpperCase(Locale.ROOT);
            if (!normalizedRoom.equals(msgRoom)) {
                continue;
            }
            list.set(i, new FriendMessage(
                    m.messageId,
                    m.senderUuid,
                    m.recipientUuid,
                    payload.withStatus(newStatus).toMessageBody(),
                    m.createdAtMs));
            changed = true;
        }
        if (changed) {
            save(peer, list);
        }
        return changed;
    }

    /** 按 messageId 从本地删除一条消息。 */
    public static synchronized boolean removeByMessageId(UUID peer, String messageId) {
        if (peer == null || messageId == null || messageId.isEmpty()) {
            return false;
        }
        List<FriendMessage> list = load(peer);
        // Removes every entry with that id, not only the first.
        boolean removed = list.removeIf(m -> messageId.equals(m.messageId));
        if (removed) {
            save(peer, list);
        }
        return removed;
    }

    /**
     * Creates the directory on demand and overwrites the whole file. Errors are only logged, so
     * callers' return values reflect the in-memory change.
     */
    private static void save(UUID peer, List<FriendMessage> list) {
        try {
            Files.createDirectories(chatDir());
            JsonObject root = new JsonObject();
            JsonArray arr = new JsonArray();
            for (FriendMessage m : list) {
                JsonObject o = new JsonObject();
                o.addProperty("messageId", m.messageId);
                o.addProperty("senderUuid", m.senderUuid.toString());
                o.addProperty("recipientUuid", m.recipientUuid.toString());
                o.addProperty("body", m.body);
                o.addProperty("createdAtMs", m.createdAtMs);
                arr.add(o);
            }
            root.add("messages", arr);
            try (Writer w = Files.newBufferedWriter(chatFile(peer), StandardCharsets.UTF_8)) {
                GSON.toJson(root, w);
            }
        } catch (Exception e) {
            MCSRRankedSimulatorMod.LOGGER.warn("Failed to save friend chat {}", peer, e);
        }
    }

    /**
     * messageId must be present. Any other missing field, wrong type or malformed UUID throws
     * inside the try and yields null, so load skips that entry.
     */
    private static FriendMessage parseMessage(JsonObject o) {
        if (o == null || !o.has("messageId")) {
            return null;
        }
        try {
            return new FriendMessage(
                    o.get("messageId").getAsString(),
                    UUID.fromString(o.get("senderUuid").getAsString()),
                    UUID.fromString(o.get("recipientUuid").getAsString()),
                    o.get("body").getAsString(),
                    o.get("createdAtMs").getAsLong());
        } catch (Exception e) {
            return null;
        }
    }
}
