/*
 * Unit checks of PlayerBanGate's wire parsing and of the relative time text shown on the ban
 * overlay. The ban state is static, so it is cleared after each test.
 */
package com.example.mcsrranked.sim.gates;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mcsrranked.sim.gui.util.TimeFormatUtils;
import com.example.mcsrranked.sim.security.PlayerBanGate;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The ban wire message ban:end:banId:reason and the text of its end shown on the ban overlay. */
class BanRulesTest {
    @AfterEach
    void clear() {
        PlayerBanGate.clearBan();
    }

    @Test
    void wireMessageKeepsColonsInTheReasonAndPadsMissingParts() {
        // A message whose first field is not "ban" leaves the player unbanned.
        PlayerBanGate.applyBanWireMessage("kick:-1:3:x");
        assertFalse(PlayerBanGate.isBanned(), "only ban: messages ban");

        PlayerBanGate.applyBanWireMessage("ban:-1:42:spam: links");
        assertTrue(PlayerBanGate.isBanned());
        // The reason keeps its colon and space, so the message splits into at most four parts. A
        // shorter message is padded to four parts with empty strings.
        assertArrayEquals(new String[] {"ban", "-1", "42", "spam: links"}, PlayerBanGate.BAN_INFO);

        PlayerBanGate.applyBanWireMessage("ban:-1");
        assertArrayEquals(new String[] {"ban", "-1", "", ""}, PlayerBanGate.BAN_INFO);
    }

    @Test
    void banEndIsShownRelativeToNowInItsLargestWholeUnit() {
        long now = System.currentTimeMillis() / 1000;
        // An end 50 hours ahead is 2 days and 2 hours, which shows in its largest whole unit as
        // "in 2 days".
        PlayerBanGate.applyBanWireMessage("ban:" + (now + 50 * 3600) + ":7:r");
        // The wire carries seconds; the overlay passes milliseconds on.
        assertEquals("in 2 days", TimeFormatUtils.timeToDurationFormat(Long.parseLong(PlayerBanGate.BAN_INFO[1]) * 1000));
        // Three hours and one minute in the past shows as "3 hours ago".
        assertEquals("3 hours ago", TimeFormatUtils.timeToDurationFormat((now - 3 * 3600 - 60) * 1000));
    }
}
