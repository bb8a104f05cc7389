/*
 * Checks that each enum's wire id or name maps back to the same constant through its lookup
 * method, and what each lookup returns for input it does not know. It also round-trips a
 * PlayerPermission through its text form and checks that an empty string grants nothing.
 */
package com.example.mcsrranked.sim.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Ids and names that travel on the wire or in saved files, read back to the same constant.
 */
class WireLookupTest {

    @Test
    void matchTypeIds() {
        // PRIVATE's id is pinned to 3 because ids are sent and saved, and the loop then covers
        // every other constant.
        assertEquals(3, MatchType.PRIVATE.getID());
        for (MatchType type : MatchType.values()) {
            assertEquals(type, MatchType.byID(type.getID()));
        }
        // An unknown id such as 99 falls back to RANKED rather than failing.
        assertEquals(MatchType.RANKED, MatchType.byID(99));
        assertEquals("projectelo.text.matchtype.private", MatchType.PRIVATE.getKey());
    }

    @Test
    void botDifficultyLevels() {
        for (BotDifficulty difficulty : BotDifficulty.values()) {
            assertEquals(difficulty, BotDifficulty.byId(difficulty.getLevel()));
            assertTrue(difficulty.getLevel() >= 0);
        }
        // A level that no constant has, here -1, falls back to RANDOM, even though the loop above
        // shows RANDOM's own level is non-negative.
        assertEquals(BotDifficulty.RANDOM, BotDifficulty.byId(-1));
    }

    @Test
    void tierIdsAndScores() {
        for (PlayerTier tier : PlayerTier.values()) {
            assertEquals(tier, PlayerTier.fromId(tier.getId()));
        }
        assertEquals(PlayerTier.UNRATED, PlayerTier.fromId(null));
        assertEquals(PlayerTier.UNRATED, PlayerTier.fromScore(null));
        // A score of 2400 gives a later constant than 1000, so tier order follows score at least
        // between these two points.
        assertTrue(PlayerTier.fromScore(2400).ordinal() > PlayerTier.fromScore(1000).ordinal());
    }

    @Test
    void seedTypeNames() {
        // UNKNOWN is the first constant in both seed enums.
        assertEquals(OverworldSeedType.UNKNOWN, OverworldSeedType.values()[0]);
        assertEquals(BastionSeedType.UNKNOWN, BastionSeedType.values()[0]);
        for (OverworldSeedType type : OverworldSeedType.values()) {
            assertEquals(type, OverworldSeedType.fromString(type.name()));
        }
        // The lowercase name still finds VILLAGE, while null or a name that is not a constant
        // gives UNKNOWN.
        assertEquals(OverworldSeedType.VILLAGE, OverworldSeedType.fromString("village"));
        assertEquals(OverworldSeedType.UNKNOWN, OverworldSeedType.fromString(null));
        assertEquals(OverworldSeedType.UNKNOWN, OverworldSeedType.fromString("nether"));
    }

    @Test
    void permissionWireForm() {
        PlayerPermission full = PlayerPermission.privateRoomFull();
        PlayerPermission read = PlayerPermission.of(full.toString());
        // A full private-room permission keeps its join-request and custom-seed-type flags and
        // both replay limits through toString and of.
        assertTrue(read.check(PlayerPermission::isJoinRequest, false));
        assertTrue(read.check(PlayerPermission::isCustomSeedType, false));
        assertEquals(full.getMinReplayLimit(), read.getMinReplayLimit());
        assertEquals(full.getMaxReplayLimit(), read.getMaxReplayLimit());
        assertFalse(PlayerPermission.of("").check(PlayerPermission::isJoinRequest, false));
    }
}
