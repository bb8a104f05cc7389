package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.config.SimulatorOptions;
import com.example.mcsrranked.sim.model.MatchType;
import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.example.mcsrranked.sim.model.PlayerPermission;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;

/**
 * Turns a ranked or casual queue into a match: after a simulated wait it picks the opponent and
 * sends the queue ack and m$init. The seed is resolved while the queue waits.
 */
public final class LocalMatchmaker {
    private static final long MIN_QUEUE_WAIT_MS = 4_000L;
    private static final long MAX_QUEUE_WAIT_MS = 15_000L;

    private LocalMatchmaker() {
    }

    /** A queue cancelled or replaced before the wait ends drops out through its generation. */
    public static void scheduleQueueMatch(LocalRankedSimulator sim, MatchType type, int generation) {
        sim.beginQueueSeedResolve(type);
        long waitMs = ThreadLocalRandom.current().nextLong(MIN_QUEUE_WAIT_MS, MAX_QUEUE_WAIT_MS + 1);
        sim.scheduleWhen(generation, () -> matchFound(sim, type), waitMs, TimeUnit.MILLISECONDS);
    }

    private static void matchFound(LocalRankedSimulator sim, MatchType type) {
        OnlinePlayer local = MCSRRankedSimulatorClient.LOCAL_PLAYER;
        if (local == null || !sim.isQueueActive()) {
            return;
        }
        OnlinePlayer opponent = pickOpponent(type, local);
        List<OnlinePlayer> players = new ArrayList<>();
        players.add(local);
        if (opponent != null) {
            players.add(opponent);
        }
        sim.reply("p$queue", type.getID(), opponent != null ? opponent.toString() : "");
        // The room's host is drawn between the two, as a server would assign it: the host may pause, the other may
        // ask for a draw.
        OnlinePlayer host = opponent != null && ThreadLocalRandom.current().nextBoolean() ? opponent : local;
        sim.reply("m$init", RankedMatchInitBuilder.buildInit(type, MockPlayerFactory.randomRoomCode(), players, host,
                PlayerPermission.of(""), RankedMatchInitBuilder.defaultQueueOption(type)));
    }

    /**
     * A negative stored Elo meets the Outer End opponent in ranked. With the casual bot queue the
     * bot joins at the countdown, so there is no opponent here. Otherwise a mock player within 50
     * Elo of the local player (MockPlayerFactory).
     */
    static OnlinePlayer pickOpponent(MatchType type, OnlinePlayer local) {
        if (type == MatchType.RANKED && OuterEndEasterEgg.shouldTrigger(local)) {
            return OuterEndEasterEgg.createRankedOpponent();
        }
        if (type == MatchType.CASUAL && SimulatorOptions.get().isBotQueueCasual()) {
            return null;
        }
        return MockPlayerFactory.createOpponent(local);
    }
}
