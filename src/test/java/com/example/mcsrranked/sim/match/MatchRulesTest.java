/*
 * Exercises the shared LocalRankedSimulator singleton directly, with no host, covering Elo
 * arithmetic and result building, queue start and cancel through emitted events, the end event
 * sent when the opponent finishes first, and the forfeit's timeline row. Handlers registered once
 * before all tests collect the queue-cancel replies and m$end payloads in copy-on-write lists.
 * Each test sets the client's static LOCAL_PLAYER and online match, and the after-each hook clears
 * them. FabricLoader.init is given a temporary game directory before any test runs.
 */
package com.example.mcsrranked.sim.match;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.local.ActiveMatchSession;
import com.example.mcsrranked.sim.local.LocalRankedSimulator;
import com.example.mcsrranked.sim.local.MatchTimelineExporter;
import com.example.mcsrranked.sim.local.MatchmakingEloResolver;
import com.example.mcsrranked.sim.local.SocketPayload;
import com.example.mcsrranked.sim.model.MatchOption;
import com.example.mcsrranked.sim.model.MatchStatus;
import com.example.mcsrranked.sim.model.MatchType;
import com.example.mcsrranked.sim.model.OnlineEloChange;
import com.example.mcsrranked.sim.model.OnlineMatch;
import com.example.mcsrranked.sim.model.OnlineMatchResult;
import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.example.mcsrranked.sim.model.OnlineQueue;
import com.example.mcsrranked.sim.model.PlayerPermission;
import com.example.mcsrranked.sim.model.PlayerStatus;
import com.example.mcsrranked.sim.model.PlayerTier;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import net.fabricmc.loader.api.FabricLoader;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules a match rests on: the Elo change, cancelling the queue, the result when the opponent finishes first, and a
 * forfeit in the match details.
 */
class MatchRulesTest {
    @TempDir
    static Path gameDir;
    /**
     * One simulator instance serves every test, so state one test leaves behind can show up in the
     * next. That is why the after-each hook resets the static player and match.
     */
    private static final LocalRankedSimulator SIM = LocalRankedSimulator.getInstance();
    /**
     * Copy-on-write lists let the handlers add entries while a test iterates or reads them.
     */
    private static final List<String> REPLIES = new CopyOnWriteArrayList<>();
    private static final List<SocketPayload> ENDS = new CopyOnWriteArrayList<>();

    @BeforeAll
    static void isolatedGameDir() {
        FabricLoader.init(gameDir);
        // Registered once for the class; the cancel test later checks that this reply arrived.
        SIM.on("p$queue_cancel", payload -> REPLIES.add("p$queue_cancel"));
        SIM.on("m$end", ENDS::add);
    }

    @AfterEach
    void noMatch() {
        // Clears the static client state so a match or player from one test does not leak into the
        // next.
        MCSRRankedSimulatorClient.setOnlineMatch(null);
        MCSRRankedSimulatorClient.LOCAL_PLAYER = null;
    }

    /**
     * The tier is derived from the given Elo, and the country "xx" and ONLINE status are fixed.
     */
    private static OnlinePlayer player(String name, int elo) {
        return new OnlinePlayer(UUID.randomUUID(), name, elo, "xx", PlayerTier.fromScore(elo), false, false, PlayerStatus.ONLINE);
    }

    private static OnlineMatch match(MatchType type, OnlinePlayer... players) {
        OnlineMatch match = new OnlineMatch(type, "", List.of(players), players[0], Set.of(), "", 2, PlayerPermission.of(""),
                new MatchOption(), new OnlineQueue(type));
        // The status is set to RUNNING so that results and forfeits apply to a match in progress.
        match.setStatus(MatchStatus.RUNNING);
        return match;
    }

    /**
     * Finds one player's Elo delta by UUID; orElseThrow fails the test if the result lists no
     * change for that player.
     */
    private static int delta(OnlineMatchResult result, OnlinePlayer player) {
        return result.getEloChanges().stream().filter(c -> c.getUuid().equals(player.getUUID()))
                .mapToInt(OnlineEloChange::getDelta).findFirst().orElseThrow();
    }

    @Test
    void eloMovesByK32InRankedOnly() {
        // Standard Elo with K = 32. Equal ratings give an expected score of 0.5, so a win is 32 ×
        // 0.5 = 16, a loss is −16 and a 0.5 score is 0. At 1200 against 1600 the expected score is
        // 1 / (1 + 10) ≈ 0.091, so a win is 32 × 0.909 ≈ 29 and a loss is 32 × −0.091 ≈ −3.
        assertEquals(16, SIM.calculateEloChange(1500, 1500, true));
        assertEquals(-16, SIM.calculateEloChange(1500, 1500, false));
        assertEquals(0, SIM.calculateEloChange(1500, 1500, 0.5));
        assertEquals(29, SIM.calculateEloChange(1200, 1600, true));
        assertEquals(-3, SIM.calculateEloChange(1200, 1600, false));

        OnlinePlayer me = player("Me", 1500);
        OnlinePlayer opp = player("Opp", 1500);
        // buildResult also writes the new rating into the player object, as me's Elo of 1516
        // shows.
        OnlineMatchResult ranked = SIM.buildResult(match(MatchType.RANKED, me, opp), 600_000L, me);
        assertEquals(16, delta(ranked, me));
        assertEquals(-16, delta(ranked, opp));
        assertEquals(1516, me.getElo());

        OnlinePlayer me2 = player("Me", 1500);
        OnlinePlayer opp2 = player("Opp", 1700);
        // A casual match gives both players a delta of 0 despite a 200-point gap and a winner.
        OnlineMatchResult casual = SIM.buildResult(match(MatchType.CASUAL, me2, opp2), 600_000L, opp2);
        assertEquals(0, delta(casual, me2));
        assertEquals(0, delta(casual, opp2));
    }

    @Test
    void cancellingTheQueueStopsIt() {
        MCSRRankedSimulatorClient.LOCAL_PLAYER = player("Me", 1500);
        // Queue start and cancel go through emitted events, so the simulator's own handlers run
        // rather than its state being set directly.
        SIM.emit("p$queue", MatchType.RANKED.getID(), "", 0);
        assertTrue(SIM.isQueueActive());
        SIM.emit("p$queue_cancel");
        assertFalse(SIM.isQueueActive());
        // Besides stopping the queue, the cancel is answered with a p$queue_cancel event that
        // reaches the handler registered before all tests.
        assertTrue(REPLIES.contains("p$queue_cancel"));
        assertTrue(MCSRRankedSimulatorClient.getCurrentQueue().isEmpty());
    }

    @Test
    void opponentFinishingFirstWinsTheMatch() {
        // Both players take the Elo the resolver returns, so with equal ratings the ±16 from the
        // first test holds whatever that value is.
        int elo = MatchmakingEloResolver.resolveAuthoritativeElo();
        OnlinePlayer me = player("Me", elo);
        OnlinePlayer opp = player("Opp", elo);
        MCSRRankedSimulatorClient.LOCAL_PLAYER = me;
        MCSRRankedSimulatorClient.setOnlineMatch(match(MatchType.RANKED, me, opp));
        ENDS.clear();

        // With false the local player is not the finisher, so the end payload names the opponent
        // as winner with the given time of 654321 ms.
        ActiveMatchSession.finishMatch(SIM, false, 654_321L);

        assertEquals(1, ENDS.size());
        SocketPayload end = ENDS.get(0);
        JsonObject result = end.getNextJsonObject();
        assertEquals(opp.getUUID().toString(), result.get("uuid").getAsString());
        assertEquals(654_321L, result.get("time").getAsLong());
        assertFalse(result.get("forfeited").getAsBoolean());
        // Each change carries an old and a new Elo, and their difference must be +16 for the
        // opponent and −16 for the local player.
        JsonArray changes = end.getNextJsonArray();
        for (int i = 0; i < changes.size(); i++) {
            JsonObject change = changes.get(i).getAsJsonObject();
            int d = change.get("newElo").getAsInt() - change.get("oldElo").getAsInt();
            assertEquals(change.get("uuid").getAsString().equals(opp.getUUID().toString()) ? 16 : -16, d);
        }
        assertEquals(2, changes.size());
    }

    @Test
    void aForfeitIsListedOnceInTheMatchDetails() {
        OnlinePlayer me = player("Me", 1500);
        OnlineMatch match = match(MatchType.RANKED, me, player("Opp", 1500));
        MCSRRankedSimulatorClient.LOCAL_PLAYER = me;
        MCSRRankedSimulatorClient.setOnlineMatch(match);

        // The forfeit arrives as an event, marking the match and adding a timeline row that the
        // exporter must list exactly once for the local player.
        SIM.emit("p$forfeit");

        assertTrue(match.hasLocalForfeited());
        assertEquals(1, MatchTimelineExporter.fromOnlineMatch(match).stream()
                .filter(row -> row.getUuid().equals(me.getUUID()) && row.getType().equals("projectelo.timeline.forfeit")).count());
    }
}
