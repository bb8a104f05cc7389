package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.friends.FriendMessage;
import com.example.mcsrranked.sim.gui.screen.friends.FriendsScreen;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Unread friend messages per sender, for this session only.
 */
public final class FriendUnreadMessageTracker {
    private static final ConcurrentHashMap<UUID, Integer> UNREAD_BY_PEER = new ConcurrentHashMap<>();

    private FriendUnreadMessageTracker() {
    }

    /** A message from the peer whose chat is open on the friends screen is read at once. */
    public static void onIncoming(FriendMessage message) {
        if (message == null || message.senderUuid == null || FriendsScreen.isViewingPeer(message.senderUuid)) {
            return;
        }
        UNREAD_BY_PEER.merge(message.senderUuid, 1, Integer::sum);
    }

    public static int getUnread(UUID peer) {
        return peer == null ? 0 : UNREAD_BY_PEER.getOrDefault(peer, 0);
    }

    public static void clear(UUID peer) {
        if (peer != null) {
            UNREAD_BY_PEER.remove(peer);
        }
    }

    /** Unread messages over all peers. */
    public static int getMenuBadgeCount() {
        int total = 0;
        for (int count : UNREAD_BY_PEER.values()) {
            total += count;
        }
        return total;
    }

    /** Null when there is nothing to show; above 99 shows "99+". */
    public static String formatBadgeCount(int count) {
        if (count <= 0) {
            return null;
        }
        return count > 99 ? "99+" : String.valueOf(count);
    }
}
