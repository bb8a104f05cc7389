/*
 * Remembers at most one room join started from a friend's invite, in a volatile static. track
 * replaces any earlier pending join. When the client reports a successful join, onJoinSucceeded
 * checks that the room code matches. It then clears the pending join, marks the invite "accepted"
 * in FriendChatStore by invite id and by room, and notifies FriendsScreen for that peer.
 * onJoinFailed only drops the pending join.
 */
package com.example.mcsrranked.sim.friends;

import com.example.mcsrranked.sim.gui.screen.friends.FriendsScreen;
import com.example.mcsrranked.sim.local.FriendChatStore;

import java.util.UUID;

/**
 * 记录通过好友邀请发起的进房请求，进房成功后再更新房间邀请状态。
 */
public final class FriendRoomInviteJoinTracker {
    private static volatile PendingJoin pending;

    private FriendRoomInviteJoinTracker() {
    }

    /**
     * Ignores the call if any argument is null, so a stored PendingJoin always has a non-null peer
     * and invite.
     */
    public static void track(UUID peer, String messageId, FriendRoomInvitePayload invite) {
        if (peer == null || messageId == null || invite == null) {
            return;
        }
        pending = new PendingJoin(peer, messageId, invite);
    }

    public static boolean hasPending() {
        return pending != null;
    }

    public static String getPendingRoomCode() {
        // Each reader copies the volatile field into a local once, so the null check and the field
        // reads see the same object even if another thread replaces it.
        PendingJoin join = pending;
        return (join == null || join.invite == null || join.invite.roomCode == null) ? "" : join.invite.roomCode.trim();
    }

    public static UUID getPendingPeer() {
        PendingJoin join = pending;
        return join == null ? null : join.peer;
    }

    public static void onJoinSucceeded(String roomCode) {
        PendingJoin join = pending;
        if (join == null || roomCode == null || roomCode.isEmpty()) {
            return;
        }
        // Room codes are compared trimmed and without regard to case, so a pending "ab12 " matches
        // "AB12". On a mismatch the pending join is kept for a later success.
        if (!join.invite.roomCode.trim().equalsIgnoreCase(roomCode.trim())) {
            return;
        }
        // The pending join is cleared before the store and screen updates, so hasPending already
        // returns false while those calls run.
        pending = null;
        FriendRoomInvitePayload accepted = join.invite.withStatus("accepted");
        if (accepted.inviteId != null && !accepted.inviteId.isEmpty()) {
            FriendChatStore.updateRoomInviteStatus(join.peer, accepted.inviteId, accepted.status);
        }
        if (accepted.roomCode != null && !accepted.roomCode.isEmpty()) {
            FriendChatStore.updatePendingRoomInvitesForRoom(join.peer, accepted.roomCode, accepted.status);
        }
        FriendsScreen.onInviteJoinCompleted(join.peer);
    }

    public static void onJoinFailed() {
        pending = null;
    }

    private static final class PendingJoin {
        final UUID peer;
        final String messageId;
        final FriendRoomInvitePayload invite;

        PendingJoin(UUID peer, String messageId, FriendRoomInvitePayload invite) {
            this.peer = peer;
            this.messageId = messageId;
            this.invite = invite;
        }
    }
}
