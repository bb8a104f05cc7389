/*
 * Turns a room invite sent in friend chat into a one-line JSON message body and back. The
 * constructor replaces null fields with "" and a null or empty status with "pending". Gson's
 * JsonObject.toString writes compact JSON, which keeps the body on one line. tryParse returns null
 * for any body that is not such an invite. withStatus makes a changed copy rather than mutating.
 */
package com.example.mcsrranked.sim.friends;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * 好友私聊中的联机房间邀请，消息正文为单行 JSON。
 */
public final class FriendRoomInvitePayload {
    public static final String TYPE = "room_invite";

    public final String inviteId;
    public final String roomCode;
    public final String inviterNickname;
    public final String modeLabel;
    public final String status;

    public FriendRoomInvitePayload(String inviteId, String roomCode, String inviterNickname, String modeLabel, String status) {
        this.inviteId = inviteId == null ? "" : inviteId;
        this.roomCode = roomCode == null ? "" : roomCode;
        this.inviterNickname = inviterNickname == null ? "" : inviterNickname;
        this.modeLabel = modeLabel == null ? "" : modeLabel;
        this.status = status == null || status.isEmpty() ? "pending" : status;
    }

    /**
     * Compares without regard to case, so "PENDING" also counts as pending.
     */
    public boolean isPending() {
        return "pending".equalsIgnoreCase(status);
    }

    public String toMessageBody() {
        JsonObject o = new JsonObject();
        o.addProperty("type", TYPE);
        o.addProperty("inviteId", inviteId);
        o.addProperty("roomCode", roomCode);
        o.addProperty("inviterNickname", inviterNickname);
        o.addProperty("modeLabel", modeLabel);
        o.addProperty("status", status);
        return o.toString();
    }

    /**
     * Returns null for null or empty text, for text that does not start with "{" after trimming,
     * for an object whose "type" is not "room_invite", and for any exception thrown while parsing
     * or reading fields. For example, {"type":"room_invite","roomCode":"X1"} gives inviteId "" and
     * status "pending".
     */
    public static FriendRoomInvitePayload tryParse(String body) {
        if (body == null || body.isEmpty()) return null;
        String trimmed = body.trim();
        if (!trimmed.startsWith("{")) return null;
        try {
            JsonObject o = new JsonParser().parse(trimmed).getAsJsonObject();
            if (!o.has("type") || !TYPE.equals(o.get("type").getAsString())) {
                return null;
            }
            return new FriendRoomInvitePayload(
                    o.has("inviteId") ? o.get("inviteId").getAsString() : "",
                    o.has("roomCode") ? o.get("roomCode").getAsString() : "",
                    o.has("inviterNickname") ? o.get("inviterNickname").getAsString() : "",
                    o.has("modeLabel") ? o.get("modeLabel").getAsString() : "",
                    o.has("status") ? o.get("status").getAsString() : "pending"
            );
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Used by the join tracker to produce the "accepted" copy. A null or empty newStatus falls
     * back to "pending".
     */
    public FriendRoomInvitePayload withStatus(String newStatus) {
        return new FriendRoomInvitePayload(inviteId, roomCode, inviterNickname, modeLabel, newStatus);
    }
}
