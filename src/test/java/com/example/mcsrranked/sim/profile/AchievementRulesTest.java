/*
 * Tests the achievement bookkeeping on MockStatisticPlayer. Owned achievements live either in the
 * display list of five slots or in the backpack list from getAllAchievements, and
 * syncAchievementState takes a placed achievement out of the backpack and clears a second
 * placement of the same one. The first test walks through grant, equip, unequip and revoke in
 * order. The second saves achievements to MockAchievementStorage and checks that a profile built
 * with its local flag loads them.
 */
package com.example.mcsrranked.sim.profile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mcsrranked.sim.local.MockAchievementStorage;
import com.example.mcsrranked.sim.local.MockProfileData;
import com.example.mcsrranked.sim.local.MockStatisticPlayer;
import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.example.mcsrranked.sim.model.PlayerAchievement;
import com.example.mcsrranked.sim.model.PlayerStatus;
import com.example.mcsrranked.sim.model.PlayerTier;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The achievement editor's rules: an owned achievement sits in a display slot or the backpack, never both. */
class AchievementRulesTest {
    @TempDir
    static Path gameDir;

    @BeforeAll
    static void isolatedGameDir() {
        FabricLoader.init(gameDir);
    }

    /**
     * Builds an owned achievement with an empty list and the given time in milliseconds as its
     * date.
     */
    private static PlayerAchievement owned(String id, int level, long date) {
        return new PlayerAchievement(id, level, new ArrayList<>(), true, new Date(date));
    }

    @Test
    void grantEquipUnequipRevoke() {
        MockStatisticPlayer p = MockStatisticPlayer.forEmptyDisplay(
                new OnlinePlayer(UUID.randomUUID(), "Me", 1500, "xx", PlayerTier.fromScore(1500), false, false, PlayerStatus.OFFLINE), false);
        // The dates rise from 1000 to 4000 ms, so each grant is newer than the last, and the
        // regrant of bestTime at 3000 puts it at the head of the list.
        MockStatisticPlayer.grantOwnedAchievement(p, owned("bestTime", 2, 1_000L));
        MockStatisticPlayer.grantOwnedAchievement(p, owned("highestElo", 1, 2_000L));
        MockStatisticPlayer.grantOwnedAchievement(p, owned("bestTime", 2, 3_000L));
        MockStatisticPlayer.grantOwnedAchievement(p, owned(" ", 1, 4_000L));
        assertEquals(2, p.getAllAchievements().size(), "a second grant replaces, a blank id is no achievement");
        assertEquals("bestTime", p.getAllAchievements().get(0).getID(), "newest first");

        PlayerAchievement best = p.getAllAchievements().get(0);
        // The same object is placed directly in slots 2 and 4. Sync then keeps slot 2 and empties
        // slot 4.
        p.getDisplayAchievements().set(2, best);
        p.getDisplayAchievements().set(4, best);
        MockStatisticPlayer.syncAchievementState(p);
        assertEquals(1, MockStatisticPlayer.countUnlockedDisplay(p.getDisplayAchievements()), "equipped once");
        assertTrue(MockStatisticPlayer.isUnlockedAchievement(p.getDisplayAchievements().get(2)), "keeps its slot");
        assertEquals(1, p.getAllAchievements().size(), "no longer in the backpack");
        assertEquals(5, p.getDisplayAchievements().size());

        // Unequipping slot 2 empties it and puts the achievement back, bringing the backpack count
        // back to 2.
        MockStatisticPlayer.unequipDisplaySlot(p, 2);
        assertEquals(0, MockStatisticPlayer.countUnlockedDisplay(p.getDisplayAchievements()));
        assertEquals(2, p.getAllAchievements().size(), "back in the backpack");

        // Index 1 must be highestElo for the counts below to hold: equipping it leaves bestTime
        // alone in the backpack.
        p.getDisplayAchievements().set(0, p.getAllAchievements().get(1));
        MockStatisticPlayer.syncAchievementState(p);
        // The revoked object is a new one dated 0, so revoke matches by id, not by identity or
        // date, and it also clears the display slot.
        MockStatisticPlayer.revokeOwnedAchievement(p, owned("highestElo", 1, 0L));
        assertEquals(0, MockStatisticPlayer.countUnlockedDisplay(p.getDisplayAchievements()), "revoked from its slot");
        assertFalse(p.getAllAchievements().stream().anyMatch(a -> a.getID().equals("highestElo")));
        assertEquals(1, p.getAllAchievements().size());
    }

    @Test
    void aProfileFlaggedLocalLoadsTheStoredAchievements() {
        // Stores one owned achievement with empty display slots before the profile is built, so
        // the constructor has something to load.
        MockAchievementStorage.save(MockProfileData.createEmptyDisplayAchievements(),
                Collections.singletonList(owned("bestTime", 2, 1_000L)));
        OnlinePlayer base = new OnlinePlayer(UUID.randomUUID(), "Me", 1500, "xx", PlayerTier.fromScore(1500), false, false, PlayerStatus.OFFLINE);
        // true in the last position flags the profile as local.
        MockStatisticPlayer p = new MockStatisticPlayer(base, 0, 0, 1500, 1500, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0L, null, true);
        assertEquals(1, p.getOwnedAchievements().size(), "the base player is not flagged, the profile is");
        // Clears the stored achievements so that later tests sharing the static game directory
        // start without them.
        MockAchievementStorage.clear();
    }
}
