/*
 * Checks FriendUnreadMessageTracker, whose counts are static. Unread messages are counted per
 * sender and summed into the menu badge, clear resets one sender, and badge text is null at zero
 * and capped at 99+.
 */
package com.example.mcsrranked.sim.local;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.example.mcsrranked.sim.friends.FriendMessage;

import java.util.UUID;

import org.junit.jupiter.api.Test;

class FriendUnreadMessageTrackerTest {
    /**
     * Random message id and recipient make each call a distinct message from sender.
     */
    private static FriendMessage from(UUID sender) {
        return new FriendMessage(UUID.randomUUID().toString(), sender, UUID.randomUUID(), "hi", 0L);
    }

    @Test
    void countsPerPeerAndInTotal() {
        UUID a = UUID.randomUUID();
        UUID b = UUID.randomUUID();
        // The tracker's counts are shared across tests, so the badge is checked relative to its
        // value before this test.
        int before = FriendUnreadMessageTracker.getMenuBadgeCount();
        FriendUnreadMessageTracker.onIncoming(from(a));
        FriendUnreadMessageTracker.onIncoming(from(a));
        FriendUnreadMessageTracker.onIncoming(from(b));
        assertEquals(2, FriendUnreadMessageTracker.getUnread(a));
        assertEquals(before + 3, FriendUnreadMessageTracker.getMenuBadgeCount());

        FriendUnreadMessageTracker.clear(a);
        assertEquals(0, FriendUnreadMessageTracker.getUnread(a));
        assertEquals(before + 1, FriendUnreadMessageTracker.getMenuBadgeCount());
        // Clearing b as well returns the shared counts to where they started.
        FriendUnreadMessageTracker.clear(b);
    }

    @Test
    void badgeText() {
        // Zero gives null, meaning no badge is drawn.
        assertNull(FriendUnreadMessageTracker.formatBadgeCount(0));
        assertEquals("7", FriendUnreadMessageTracker.formatBadgeCount(7));
        assertEquals("99", FriendUnreadMessageTracker.formatBadgeCount(99));
        assertEquals("99+", FriendUnreadMessageTracker.formatBadgeCount(100));
    }
}
