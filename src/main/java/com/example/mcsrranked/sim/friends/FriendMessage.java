/*
 * Holds one immutable private chat message between two UUIDs, with its id, body and creation time
 * in milliseconds.
 */
package com.example.mcsrranked.sim.friends;

import java.util.UUID;

public final class FriendMessage {
    public final String messageId;
    public final UUID senderUuid;
    public final UUID recipientUuid;
    public final String body;
    public final long createdAtMs;

    public FriendMessage(String messageId, UUID senderUuid, UUID recipientUuid, String body, long createdAtMs) {
        this.messageId = messageId;
        this.senderUuid = senderUuid;
        this.recipientUuid = recipientUuid;
        this.body = body;
        this.createdAtMs = createdAtMs;
    }

    /**
     * Returns false when self is null, so a message is never treated as one's own before the local
     * UUID is known.
     */
    public boolean isMine(UUID self) {
        return self != null && self.equals(senderUuid);
    }
}
