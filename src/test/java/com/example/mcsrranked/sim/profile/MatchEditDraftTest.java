/*
 * Covers MatchEditDraft, which reads a SimMatchData into editable fields and builds a new
 * SimMatchData from them. The tests check that a round trip keeps the id, winner and Elo changes,
 * and that the local player is found by UUID, with the first listed player as fallback. They also
 * check what validate rejects, that randomize starts from the Elo left by the latest earlier match
 * with deltas that agree with the winner, and that replaceSimMatch reorders a profile's matches by
 * date. Every match built here lists the opponent first and the local player second, which is what
 * tests the lookup by UUID.
 */
package com.example.mcsrranked.sim.profile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mcsrranked.sim.local.MatchEditDraft;
import com.example.mcsrranked.sim.local.MockStatisticPlayer;
import com.example.mcsrranked.sim.model.BastionSeedType;
import com.example.mcsrranked.sim.model.MatchType;
import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.example.mcsrranked.sim.model.OverworldSeedType;
import com.example.mcsrranked.sim.model.PlayerStatus;
import com.example.mcsrranked.sim.model.PlayerTier;
import com.example.mcsrranked.sim.model.SimEloChange;
import com.example.mcsrranked.sim.model.SimMatchData;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The match editor behind the profile's add/edit match: reading a match, checking and building it, random fill. */
class MatchEditDraftTest {
    /**
     * Fixed for the class so that every match and draft refers to the same two players.
     */
    private static final UUID ME = UUID.randomUUID();
    private static final UUID OPP = UUID.randomUUID();
    /**
     * The local player at 1600 Elo, passed to fromMatch, build and validate.
     */
    private static final OnlinePlayer LOCAL = player(ME, "Me", 1600);

    @TempDir
    static Path gameDir;

    @BeforeAll
    static void isolatedGameDir() {
        FabricLoader.init(gameDir);
    }

    private static OnlinePlayer player(UUID uuid, String name, int elo) {
        return new OnlinePlayer(uuid, name, elo, "xx", PlayerTier.fromScore(elo), false, false, PlayerStatus.OFFLINE);
    }

    /**
     * Builds a ranked match between Rival at 1550 and Me at the given Elo. A decayed match gets
     * time 0, others 600000 ms, and the opponent's change is the negation of the local one.
     */
    private static SimMatchData match(int id, long date, UUID winner, boolean decayed, int eloBefore, int change) {
        return new SimMatchData(id, new Date(date), MatchType.RANKED, winner, decayed ? 0L : 600_000L, false, decayed,
                Arrays.asList(player(OPP, "Rival", 1550), player(ME, "Me", eloBefore)),
                Arrays.asList(new SimEloChange(ME, eloBefore, change), new SimEloChange(OPP, 1550, -change)),
                OverworldSeedType.VILLAGE, BastionSeedType.TREASURE, null, Collections.emptyList());
    }

    @Test
    void aMatchReadIntoADraftBuildsBackTheSameMatch() {
        SimMatchData won = match(7, 5_000L, ME, false, 1584, 16);
        SimMatchData built = MatchEditDraft.fromMatch(won, LOCAL).build(LOCAL);
        assertEquals(7, built.getId(), "saving an edit keeps the id");
        assertEquals(ME, built.getWinner());
        assertEquals(ME, built.getPlayers().get(0).getUUID(), "the local player is found by UUID, not position");
        // getEloRate keeps the Elo before the match, 1584, apart from the change of 16.
        assertEquals(1584, built.getEloChangeByUuid(ME).getEloRate());
        assertEquals(16, built.getEloChangeByUuid(ME).getChange());
        assertEquals(-16, built.getEloChangeByUuid(OPP).getChange());
        assertEquals("Rival", built.getPlayers().get(1).getNickname());

        MatchEditDraft unknownLocal = MatchEditDraft.fromMatch(won, null);
        // With no local player, Rival's 1550 is read as the local Elo because Rival is listed
        // first.
        assertEquals(1550, unknownLocal.getLocalElo(), "without the local player the first player is local");
        assertEquals(ME, unknownLocal.getOpponentUuid(), "and the second one the opponent");

        // The decayed match names OPP as winner, yet the draft reads it as a draw and builds it
        // with a null winner.
        MatchEditDraft decayed = MatchEditDraft.fromMatch(match(8, 6_000L, OPP, true, 1600, -20), LOCAL);
        assertEquals(MatchEditDraft.WinnerChoice.DRAW, decayed.getWinnerChoice(), "a decay has no winner");
        assertNull(decayed.build(LOCAL).getWinner());
    }

    @Test
    void aDraftNeedsAnOpponentAndAFinishTime() {
        MatchEditDraft d = MatchEditDraft.fromMatch(match(3, 1_000L, ME, false, 1600, 16), LOCAL);
        assertEquals(Optional.empty(), d.validate(LOCAL));
        // A nickname of only whitespace counts as missing.
        d.setOpponentNick("  ");
        assertTrue(d.validate(LOCAL).isPresent(), "blank opponent");
        d.setOpponentNick("Rival");
        d.setTimeMs(0L);
        assertTrue(d.validate(LOCAL).isPresent(), "a win needs a time");
        // Toggling forfeit lifts the time rule; toggling decay as well still builds with a result
        // time of 0.
        d.toggleForfeited();
        assertEquals(Optional.empty(), d.validate(LOCAL), "a forfeit may end at 0");
        d.toggleDecayed();
        assertEquals(0L, d.build(LOCAL).getResultTimeMs());
    }

    @Test
    void randomFillContinuesTheEloChainAndScoresTheResult() {
        List<SimMatchData> history = Arrays.asList(match(3, 3_000L, OPP, false, 1590, -12),
                match(2, 2_000L, ME, false, 1574, 16), match(5, 9_000L, ME, false, 1700, 10));
        // The draft's own match sits at 4000 ms with Elo 1000 and change 0, so anything it reports
        // afterwards comes from randomize.
        MatchEditDraft d = MatchEditDraft.fromMatch(match(4, 4_000L, ME, false, 1000, 0), LOCAL);
        // Locking ranked mode keeps randomize from changing the match type, which the loop asserts
        // each time.
        d.toggleLockRankedMode();
        // Forty fixed seeds make every run repeat the same random draws.
        for (int seed = 0; seed < 40; seed++) {
            d.randomize(new Random(seed), LOCAL, history);
            assertEquals(MatchType.RANKED, d.getType());
            // The latest history entry before 4000 ms is match 3 at 3000 ms, which started at 1590
            // and lost 12, so 1590 − 12 = 1578. Match 5 at 9000 ms is later and ignored.
            assertEquals(1578, d.getLocalElo(), "starts where the latest earlier match ended");
            if (d.isDecayed()) {
                assertEquals(0, d.getLocalDelta());
                assertEquals(MatchEditDraft.WinnerChoice.DRAW, d.getWinnerChoice());
            } else if (d.getWinnerChoice() != MatchEditDraft.WinnerChoice.DRAW) {
                boolean won = d.getWinnerChoice() == MatchEditDraft.WinnerChoice.LOCAL;
                assertEquals(won, d.getLocalDelta() > 0, "seed " + seed);
                assertEquals(won, d.getOpponentDelta() < 0, "seed " + seed);
            }
        }
    }

    @Test
    void anEditedMatchMovesToItsDatesPlace() {
        MockStatisticPlayer profile = MockStatisticPlayer.forEmptyDisplay(LOCAL, false);
        // Matches are stored newest first: ids 3, 2 and 1 at 3000, 2000 and 1000 ms.
        profile.setSimMatches(Arrays.asList(match(3, 3_000L, ME, false, 1600, 16), match(2, 2_000L, ME, false, 1584, 16),
                match(1, 1_000L, ME, false, 1568, 16)));
        MatchEditDraft d = MatchEditDraft.fromMatch(profile.getSimMatches().get(2), LOCAL);
        // Moving match 1 to 2500 ms places it between matches 3 and 2, so after replaceSimMatch
        // swaps in the built match, which keeps id 1, the order is 3, 1, 2.
        d.setDateMs(2_500L);
        profile.replaceSimMatch(d.build(LOCAL));
        assertEquals(Arrays.asList(3, 1, 2), profile.getSimMatches().stream().map(SimMatchData::getId).toList());
    }
}
