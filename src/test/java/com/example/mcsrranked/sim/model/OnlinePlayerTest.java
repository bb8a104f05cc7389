/*
 * Round-trips OnlinePlayer through its JSON text: toString produces the form that of reads back,
 * with every field and the bot marker kept. It also checks what of does with partial input.
 * Missing keys fall back to defaults, a UUID without dashes is accepted, a missing uuid gives
 * IllegalArgumentException, and text that is not JSON throws.
 */
package com.example.mcsrranked.sim.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import org.junit.jupiter.api.Test;

class OnlinePlayerTest {

    @Test
    void jsonFormReadsBackThroughOf() {
        // Uses the constructor that also takes Elo rank and role type, so the round trip covers
        // those two fields.
        OnlinePlayer sent = new OnlinePlayer(UUID.randomUUID(), "Spec", 1650, 12, "jp", PlayerTier.IRON_3,
                true, false, PlayerStatus.COMPLETE, 2);
        OnlinePlayer read = OnlinePlayer.of(sent.toString());
        assertEquals(sent.getUUID(), read.getUUID());
        assertEquals("Spec", read.getNickname());
        assertEquals(1650, read.getElo());
        assertEquals(12, read.getEloRank());
        assertEquals("jp", read.getCountry());
        assertEquals(PlayerTier.IRON_3, read.getTier());
        assertTrue(read.isSpectator());
        assertFalse(read.isBot());
        assertEquals(PlayerStatus.COMPLETE, read.getStatus());
        assertEquals(2, read.getRoleType());
        // Identical text after the round trip shows that of and toString neither drop nor add
        // anything.
        assertEquals(sent.toString(), read.toString());

        OnlinePlayer bot = OnlinePlayer.of(OnlinePlayer.BOT_PLAYER.toJson().toString());
        assertTrue(bot.isBot());
        assertEquals(OnlinePlayer.BOT_PLAYER.getUUID(), bot.getUUID());
    }

    @Test
    void ofFillsDefaultsAndRejectsPlayersWithoutUuid() {
        // A server may send only part of the keys, and UUIDs without dashes.
        OnlinePlayer p = OnlinePlayer.of("{\"uuid\":\"00000000000000000000000000000001\",\"nickname\":\"N\",\"elo\":1850}");
        // The 32 hex digits without dashes parse to most-significant bits 0 and least-significant
        // bits 1.
        assertEquals(new UUID(0L, 1L), p.getUUID());
        // With tier, status and country absent, the tier comes from the 1850 Elo, and status and
        // country fall back to ONLINE and "xx".
        assertEquals(PlayerTier.fromScore(1850), p.getTier());
        assertEquals(PlayerStatus.ONLINE, p.getStatus());
        assertEquals("xx", p.getCountry());
        assertFalse(p.isSpectator());

        OnlinePlayer unnamed = new OnlinePlayer(UUID.randomUUID(), null, 0, null, PlayerTier.UNRATED, false, false, PlayerStatus.ONLINE);
        // A null nickname and a null country still serialise and read back to the same UUID.
        assertEquals(unnamed.getUUID(), OnlinePlayer.of(unnamed.toString()).getUUID());

        assertThrows(IllegalArgumentException.class, () -> OnlinePlayer.of("{\"nickname\":\"N\"}"));
        assertThrows(RuntimeException.class, () -> OnlinePlayer.of("not json"));
    }
}
