/*
 * Counts, per peer, messages sent while that friend is offline, capped at LIMIT in a concurrent
 * map. Callers set the count, canSendToOffline allows sending while it is below the cap, and any
 * presence other than OFFLINE clears the entry.
 */
package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.friends.FriendPresence;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 会话内统计「发给离线好友」的未回复条数；对方上线后清零。
 */
public final class FriendOfflineMessageTracker {
    private static final int LIMIT = 3;
    private static final ConcurrentHashMap<UUID, Integer> PENDING_BY_PEER = new ConcurrentHashMap<>();

    private FriendOfflineMessageTracker() {
    }

    public static int getPending(UUID peer) {
        if (peer == null) {
            return 0;
        }
        return PENDING_BY_PEER.getOrDefault(peer, 0);
    }

    /** 设置计数，上限为 LIMIT；非正数则清除。 */
    public static void setPending(UUID peer, int count) {
        if (peer == null) {
            return;
        }
        if (count <= 0) {
            PENDING_BY_PEER.remove(peer);
        } else {
            // Stored values stay within 1..LIMIT. For example, setPending(p, 7) stores 3, which
            // makes canSendToOffline false.
            PENDING_BY_PEER.put(peer, Math.min(count, LIMIT));
        }
    }

    public static boolean canSendToOffline(UUID peer) {
        return getPending(peer) < LIMIT;
    }

    /**
     * A null presence is ignored rather than treated as offline; an OFFLINE presence keeps the
     * count.
     */
    public static void onPresenceChanged(UUID peer, FriendPresence presence) {
        if (peer == null || presence == null) {
            return;
        }
        if (presence != FriendPresence.OFFLINE) {
            PENDING_BY_PEER.remove(peer);
        }
    }
}
