/*
 * Checks the seed pool's two sources and its type filter. Seeds from createFallbackSeed carry
 * source match 0 and an UNKNOWN type, so isOfficialApiSeed tells them apart from API-shaped seeds,
 * and a filtered private room gets null from consumeFilteredSeed rather than such a seed. The
 * second test builds single-type masks from seedTypeBit and runs them through
 * validateResolvedSeed, validateWireSeedType and poolAccepts.
 */
package com.example.mcsrranked.sim.local;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mcsrranked.sim.model.BastionSeedType;
import com.example.mcsrranked.sim.model.MatchOption;
import com.example.mcsrranked.sim.model.MatchType;
import com.example.mcsrranked.sim.model.OverworldSeedType;

import org.junit.jupiter.api.Test;

/** Without a configured ranked API only generated seeds exist. */
class RankedSeedPoolServiceTest {
    /**
     * Builds a seed shaped like one from the ranked API, with source match 7, the caller's
     * overworld seed and type, fixed values for the other numeric fields, a TREASURE bastion and
     * two null trailing fields.
     */
    private static RankedMatchSeed official(OverworldSeedType type, long overworld) {
        return new RankedMatchSeed("match-7", 7, overworld, 2L, 3L, 4L, type, BastionSeedType.TREASURE, null, null);
    }

    /**
     * The mask is set after applyPrivateRoomDefaults so that applying the defaults cannot replace
     * it.
     */
    private static MatchOption privateRoom(int seedTypeMask) {
        MatchOption opt = new MatchOption();
        opt.applyPrivateRoomDefaults();
        opt.getSeedType().setFlagValue(seedTypeMask);
        return opt;
    }

    @Test
    void generatedSeedsAreUsableButNotOfficial() {
        RankedMatchSeed seed = RankedSeedPoolService.createFallbackSeed(MatchType.RANKED);
        // A usable generated seed is non-zero, and its source match 0 and UNKNOWN type are what
        // keep it from counting as an API seed.
        assertNotEquals(0L, seed.getOverworldSeed());
        assertEquals(0, seed.getSourceMatchId());
        assertEquals(OverworldSeedType.UNKNOWN, seed.getOverworldType());
        assertFalse(RankedSeedPoolService.isOfficialApiSeed(seed));
        assertTrue(RankedSeedPoolService.isOfficialApiSeed(official(OverworldSeedType.VILLAGE, 1L)));

        // With nothing staged, CASUAL still gets a generated seed.
        assertNotEquals(0L, RankedSeedPoolService.consumeStagedOrFallback(MatchType.CASUAL).getOverworldSeed());
        // Even the all-types mask counts as a filter here, so the room gets null.
        assertNull(RankedSeedPoolService.consumeFilteredSeed(privateRoom(MatchOption.ALL_SEED_TYPE_FLAG)),
                "a filtered private room never gets a generated seed");
    }

    @Test
    void filteredRoomsAcceptOnlyTheirSeedTypes() {
        // Shifting 1 left by the type's bit index gives a mask with only VILLAGE set.
        int villageOnly = 1 << RankedSeedPoolService.seedTypeBit(OverworldSeedType.VILLAGE);
        MatchOption room = privateRoom(villageOnly);
        assertTrue(RankedSeedPoolService.validateResolvedSeed(official(OverworldSeedType.VILLAGE, 1L), room));
        assertFalse(RankedSeedPoolService.validateResolvedSeed(official(OverworldSeedType.SHIPWRECK, 1L), room));
        assertFalse(RankedSeedPoolService.validateWireSeedType(OverworldSeedType.DESERT_TEMPLE, room));
        // The type matches but the overworld seed is 0, so validation checks the seed value as
        // well as the type.
        assertFalse(RankedSeedPoolService.validateResolvedSeed(official(OverworldSeedType.VILLAGE, 0L), room), "no overworld seed");
        assertTrue(RankedSeedPoolService.validateResolvedSeed(official(OverworldSeedType.SHIPWRECK, 1L), new MatchOption()),
                "unfiltered options take any type");

        // UNKNOWN passes only under ALL_SEED_TYPE_FLAG, so generated seeds fit an unfiltered pool
        // but not a single-type one.
        assertTrue(RankedSeedPoolService.poolAccepts(OverworldSeedType.VILLAGE, villageOnly));
        assertFalse(RankedSeedPoolService.poolAccepts(OverworldSeedType.UNKNOWN, villageOnly));
        assertTrue(RankedSeedPoolService.poolAccepts(OverworldSeedType.UNKNOWN, MatchOption.ALL_SEED_TYPE_FLAG));
    }
}
