/*
 * Builds the starter history for a player at Elo 2000 and walks the five returned matches from
 * newest to oldest. It checks that the ids count down from 5 to 1 and that each match is ranked
 * and dated before the one listed before it. It also checks that each match ends at the Elo the
 * newer match started from, with the newest ending at 2000.
 */
package com.example.mcsrranked.sim.profile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mcsrranked.sim.local.MockProfileData;
import com.example.mcsrranked.sim.model.MatchType;
import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.example.mcsrranked.sim.model.PlayerStatus;
import com.example.mcsrranked.sim.model.PlayerTier;
import com.example.mcsrranked.sim.model.SimEloChange;
import com.example.mcsrranked.sim.model.SimMatchData;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/** A new profile's demo history: newest first, an unbroken Elo chain ending at the player's Elo. */
class StarterMatchesTest {
    @Test
    void starterHistoryEndsAtTheSeedElo() {
        UUID me = UUID.randomUUID();
        OnlinePlayer seed = new OnlinePlayer(me, "Player", 2000, "xx", PlayerTier.fromScore(2000), false, false, PlayerStatus.OFFLINE);
        List<SimMatchData> matches = MockProfileData.createStarterMatches(seed);
        assertEquals(5, matches.size());
        int eloAfter = 2000;
        for (int i = 0; i < matches.size(); i++) {
            SimMatchData m = matches.get(i);
            assertEquals(matches.size() - i, m.getId(), "newest first, ids 5..1");
            assertEquals(MatchType.RANKED, m.getType());
            if (i > 0) {
                assertTrue(m.getDate().before(matches.get(i - 1).getDate()));
            }
            SimEloChange mine = m.getEloChangeByUuid(me);
            assertEquals(eloAfter, mine.getEloAfter(), "match " + m.getId() + " ends where the next one starts");
            // A positive change must coincide with the player being the winner; a zero change
            // counts as not winning.
            assertEquals(mine.getChange() > 0, me.equals(m.getWinner()), "a win gains");
            // The Elo before this match becomes the expected end of the next, older match. For
            // example, a newest match starting at 1984 means the one before it must end at 1984.
            eloAfter = mine.getEloRate();
        }
    }
}
