/*
 * Tests LeaderboardRankService in an isolated game dir. rankIn gives one plus the number of
 * strictly higher Elos in a field. resolveRank fills a cache that resolveRankFromCache reads. A
 * local player's Elo change shifts other players' ranks.
 */
package com.example.mcsrranked.sim.local;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.example.mcsrranked.sim.model.PlayerStatus;
import com.example.mcsrranked.sim.model.PlayerTier;

import java.nio.file.Path;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LeaderboardRankServiceTest {
    @TempDir
    static Path gameDir;

    @BeforeAll
    static void isolatedGameDir() {
        FabricLoader.init(gameDir);
    }

    @Test
    void rankCountsStrictlyHigherElos() {
        // Rank is 1 plus the count of higher values: 950 has 1000, 1000 and 1200 above it, giving
        // 4; 1000 has only 1200 above, giving 2, so tied players share a rank.
        int[] field = {900, 1000, 1000, 1200};
        assertEquals(1, LeaderboardRankService.rankIn(field, 1300));
        assertEquals(1, LeaderboardRankService.rankIn(field, 1200), "a tie shares the rank");
        assertEquals(2, LeaderboardRankService.rankIn(field, 1100));
        assertEquals(2, LeaderboardRankService.rankIn(field, 1000));
        assertEquals(4, LeaderboardRankService.rankIn(field, 950));
        assertEquals(5, LeaderboardRankService.rankIn(field, 100));
        // Elo 0 gives rank 0 rather than the 5 the counting rule would give.
        assertEquals(0, LeaderboardRankService.rankIn(field, 0), "no Elo, no rank");
    }

    @Test
    void cacheAndLocalPlayer() {
        LeaderboardRankService.invalidate();
        // Right after invalidate the cache is empty, and a lookup from it returns -1.
        assertEquals(-1, LeaderboardRankService.resolveRankFromCache(1500));
        int rank = LeaderboardRankService.resolveRank(1500);
        assertTrue(LeaderboardRankService.isCacheReady());
        assertEquals(rank, LeaderboardRankService.resolveRankFromCache(1500));
        // A higher Elo gives a smaller rank number.
        assertTrue(LeaderboardRankService.resolveRank(2000) < rank && rank < LeaderboardRankService.resolveRank(1000));

        // The local player at 1600 is now above the other player's 1500, pushing that player one
        // place down.
        LeaderboardRankService.onLocalEloChanged(1600);
        OnlinePlayer other = new OnlinePlayer(UUID.randomUUID(), "Other", 1500, "xx", PlayerTier.fromScore(1500),
                false, false, PlayerStatus.ONLINE);
        assertEquals(rank + 1, LeaderboardRankService.resolveRankForPlayer(other), "the local player above counts");
        LeaderboardRankService.syncPlayerRank(other);
        // syncPlayerRank stores the resolved rank on the player object.
        assertEquals(rank + 1, other.getEloRank());
    }
}
