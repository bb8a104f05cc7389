/*
 * Tests LocalMatchmaker.pickOpponent by repeated sampling. With the casual bot queue off, ranked
 * and casual picks are other non-bot players within 50 Elo of the local player and never below 100
 * Elo. With the bot queue on, a casual pick returns null. SimulatorOptions is shared, so each test
 * sets the flag it relies on.
 */
package com.example.mcsrranked.sim.local;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mcsrranked.sim.config.SimulatorOptions;
import com.example.mcsrranked.sim.model.MatchType;
import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.example.mcsrranked.sim.model.PlayerStatus;
import com.example.mcsrranked.sim.model.PlayerTier;

import java.nio.file.Path;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LocalMatchmakerTest {
    @TempDir
    static Path gameDir;

    @BeforeAll
    static void isolatedGameDir() {
        FabricLoader.init(gameDir);
    }

    private static OnlinePlayer local(int elo) {
        return new OnlinePlayer(UUID.randomUUID(), "Me", elo, "xx", PlayerTier.fromScore(elo), false, false, PlayerStatus.ONLINE);
    }

    @Test
    void opponentIsWithin50EloOfTheLocalPlayer() {
        // Set explicitly, because test order is not fixed and the other test changes this option.
        SimulatorOptions.get().setBotQueueCasual(false);
        OnlinePlayer me = local(1500);
        for (MatchType type : new MatchType[]{MatchType.RANKED, MatchType.CASUAL}) {
            // Many draws per type, since the pick can vary between calls and a single draw could
            // miss an opponent outside the range.
            for (int i = 0; i < 200; i++) {
                OnlinePlayer opp = LocalMatchmaker.pickOpponent(type, me);
                assertTrue(opp.getElo() >= 1450 && opp.getElo() <= 1550, "elo " + opp.getElo());
                assertFalse(opp.isBot());
                assertNotEquals(me.getUUID(), opp.getUUID());
            }
        }
        for (int i = 0; i < 100; i++) {
            // At 120 Elo the 50-Elo window would reach down to 70, so this shows the floor of 100
            // takes precedence.
            assertTrue(LocalMatchmaker.pickOpponent(MatchType.CASUAL, local(120)).getElo() >= 100, "Elo floor");
        }
    }

    @Test
    void casualBotQueueLeavesTheOpponentToTheBot() {
        SimulatorOptions.get().setBotQueueCasual(true);
        try {
            assertNull(LocalMatchmaker.pickOpponent(MatchType.CASUAL, local(1500)));
        } finally {
            // Reset in finally so a failed assertion does not leave the bot queue on for other
            // tests.
            SimulatorOptions.get().setBotQueueCasual(false);
        }
    }
}
