/*
 * Builds the starting pieces of a profile: five locked placeholder achievement slots, empty
 * achievement and Elo-curve lists, and a short ranked history. createStarterMatches walks
 * backwards in time from the seed player's current Elo. It derives each match's Elo before from
 * the Elo after, using LocalRankedSimulator's change formula, so the changes chain exactly up to
 * the stored Elo. Every call returns a new ArrayList that the caller may change.
 */
package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.model.BastionSeedType;
import com.example.mcsrranked.sim.model.MatchType;
import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.example.mcsrranked.sim.model.OverworldSeedType;
import com.example.mcsrranked.sim.model.PlayerAchievement;
import com.example.mcsrranked.sim.model.PlayerStatus;
import com.example.mcsrranked.sim.model.PlayerTier;
import com.example.mcsrranked.sim.model.SimEloChange;
import com.example.mcsrranked.sim.model.SimMatchData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.UUID;

/**
 * Empty profile parts and the demo history a new profile starts with.
 */
public final class MockProfileData {
    private static final int DISPLAY_SLOTS = 5;
    private static final int STARTER_MATCHES = 5;

    /** Element type of MockStatisticPlayer's legacy match list, which is always empty. */
    public static final class MatchHistoryEntry {
        private MatchHistoryEntry() {
        }
    }

    private MockProfileData() {
    }

    public static List<PlayerAchievement> createEmptyDisplayAchievements() {
        List<PlayerAchievement> slots = new ArrayList<>();
        for (int i = 0; i < DISPLAY_SLOTS; i++) {
            slots.add(emptySlot(i));
        }
        return slots;
    }

    public static List<PlayerAchievement> createEmptyAllAchievements() {
        return new ArrayList<>();
    }

    public static List<Integer> createEmptyEloCurve() {
        return new ArrayList<>();
    }

    /** A locked placeholder; the slot index in its data keeps the keys of empty slots apart. */
    public static PlayerAchievement emptySlot(int index) {
        return new PlayerAchievement("empty", 0, Collections.singletonList(String.valueOf(index)), false, null);
    }

    /**
     * A few ranked matches over the last days, newest first, whose Elo chain ends at the seed
     * player's Elo. Must not touch LocalProfileStore, which calls this while it loads.
     */
    public static List<SimMatchData> createStarterMatches(OnlinePlayer seed) {
        List<SimMatchData> matches = new ArrayList<>();
        // With no seed player there is no Elo to anchor the chain, so the history is empty.
        if (seed == null) {
            return matches;
        }
        // The Random is unseeded, so each new profile gets a different history.
        Random random = new Random();
        LocalRankedSimulator elo = LocalRankedSimulator.getInstance();
        long date = System.currentTimeMillis();
        int eloAfter = seed.getElo();
        for (int i = 0; i < STARTER_MATCHES; i++) {
            // Each older match lies 6 to just under 24 hours before the previous one, so the first
            // match (i = 0) is the newest. For example, five gaps of 10 hours put the oldest match
            // 50 hours ago.
            date -= 6L * 3_600_000L + random.nextInt(18 * 3_600_000);
            UUID oppUuid = UUID.randomUUID();
            // nextInt(181) - 90 spreads the opponent from 90 below to 90 above the running Elo,
            // never under 100. For example, 1200 gives 1110 to 1290.
            int oppElo = Math.max(100, eloAfter + random.nextInt(181) - 90);
            // The player wins 55 of 100 draws on average.
            boolean won = random.nextInt(100) < 55;
            // The change is computed at the after-value, since the before-value is what is being
            // found. For example, after = 1200 and a change of +15 give before = 1185, and change
            // is then 15 again.
            int eloBefore = eloAfter - elo.calculateEloChange(eloAfter, oppElo, won);
            int change = eloAfter - eloBefore;
            // The opponent's change uses its own Elo against the player's before-Elo, with the
            // opposite result.
            int oppChange = elo.calculateEloChange(oppElo, eloBefore, !won);
            // The run time is 480,000 to 1,019,999 ms, that is 8 to just under 17 minutes.
            long timeMs = 480_000L + random.nextInt(540_000);

            List<OnlinePlayer> players = new ArrayList<>();
            players.add(new OnlinePlayer(seed.getUUID(), seed.getNickname(), eloBefore, seed.getCountry(),
                    PlayerTier.fromScore(eloBefore), false, false, PlayerStatus.OFFLINE));
            players.add(new OnlinePlayer(oppUuid, RandomOpponentNickGenerator.generate(random), oppElo, seed.getCountry(),
                    PlayerTier.fromScore(oppElo), false, false, PlayerStatus.OFFLINE));
            List<SimEloChange> changes = new ArrayList<>();
            changes.add(new SimEloChange(seed.getUUID(), eloBefore, change));
            changes.add(new SimEloChange(oppUuid, oppElo, oppChange));
            OverworldSeedType[] seedTypes = OverworldSeedType.values();
            BastionSeedType[] bastionTypes = BastionSeedType.values();
            // Ids run 5 down to 1, so the newest match has the highest id. The seed-type picks
            // start at index 1 and skip each enum's first constant, so both enums need at least
            // two constants or nextInt throws.
            matches.add(new SimMatchData(STARTER_MATCHES - i, new Date(date), MatchType.RANKED,
                    won ? seed.getUUID() : oppUuid, timeMs, false, false, players, changes,
                    seedTypes[1 + random.nextInt(seedTypes.length - 1)],
                    bastionTypes[1 + random.nextInt(bastionTypes.length - 1)], null,
                    TierTimelineBenchmarkService.generateFromMatchResult(seed.getUUID(), eloBefore, oppUuid, oppElo,
                            won ? MatchEditDraft.WinnerChoice.LOCAL : MatchEditDraft.WinnerChoice.OPPONENT,
                            timeMs, false, random),
                    false));
            // This match's before-Elo becomes the after-Elo of the next, older match.
            eloAfter = eloBefore;
        }
        return matches;
    }
}
