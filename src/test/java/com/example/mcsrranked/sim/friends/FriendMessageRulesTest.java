/*
 * Unit checks of two friend-chat limits: the weight of a message in half units, and how many
 * messages may wait for an offline peer.
 */
package com.example.mcsrranked.sim.friends;

import com.example.mcsrranked.sim.local.FriendOfflineMessageTracker;
import org.junit.jupiter.api.Test;

import java.util.UUID;

import static org.junit.jupiter.api.Assertions.*;

class FriendMessageRulesTest {

    @Test
    void weightCountsWideCharactersTwiceAndStopsAtTheLimit() {
        // "a" and "b" count 1 each and the wide character counts 2, for 4; the supplementary
        // character below also weighs 2.
        assertEquals(4, FriendMessageWeight.measureHalfUnits("ab\u4e2d"));
        assertEquals(2, FriendMessageWeight.measureHalfUnits(new String(Character.toChars(0x20000))));
        // 100 wide characters weigh 200 half units and fit, while 101 weigh 202 and do not; a null
        // message fits.
        assertTrue(FriendMessageWeight.fits("\u4e2d".repeat(100)));
        assertFalse(FriendMessageWeight.fits("\u4e2d".repeat(101)));
        assertTrue(FriendMessageWeight.fits(null));
    }

    @Test
    void offlineMessagesStopAtTheLimitUntilThePeerComesOnline() {
        UUID peer = UUID.randomUUID();
        FriendOfflineMessageTracker.setPending(peer, 2);
        assertTrue(FriendOfflineMessageTracker.canSendToOffline(peer));
        // A pending count of 9 reads back as 3, and at 3 no more offline messages are allowed.
        FriendOfflineMessageTracker.setPending(peer, 9);
        assertEquals(3, FriendOfflineMessageTracker.getPending(peer));
        assertFalse(FriendOfflineMessageTracker.canSendToOffline(peer));
        // Going offline keeps the block, while the peer coming back in ranked lifts it.
        FriendOfflineMessageTracker.onPresenceChanged(peer, FriendPresence.OFFLINE);
        assertFalse(FriendOfflineMessageTracker.canSendToOffline(peer));
        FriendOfflineMessageTracker.onPresenceChanged(peer, FriendPresence.IN_RANKED);
        assertTrue(FriendOfflineMessageTracker.canSendToOffline(peer));
    }
}
