/*
 * Calls the local simulator's rule classes directly and checks what they emit: @BeforeAll
 * registers listeners on "m$end" and "m$leave" that collect payloads into the static lists ENDS
 * and KICKED, and each check clears the list, runs the resolver or enforcer, then reads it. Rooms
 * are built by room() with the first player as host and status RUNNING. Options are sent through
 * MatchOptionWireCodec in both layouts, passed through a JSON conversion that imitates the socket,
 * and compared as JSON. Join failures are checked by the text key of the class_2588 that
 * PrivateRoomJoinMessages builds.
 */
package com.example.mcsrranked.sim.rooms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mcsrranked.sim.gui.PrivateRoomJoinMessages;
import com.example.mcsrranked.sim.local.LocalRankedSimulator;
import com.example.mcsrranked.sim.local.MatchOptionWireCodec;
import com.example.mcsrranked.sim.local.PrivateMatchEndResolver;
import com.example.mcsrranked.sim.local.PrivateRoomCapacityEnforcer;
import com.example.mcsrranked.sim.local.SocketPayload;
import com.example.mcsrranked.sim.model.BotDifficulty;
import com.example.mcsrranked.sim.model.MatchOption;
import com.example.mcsrranked.sim.model.MatchStatus;
import com.example.mcsrranked.sim.model.MatchType;
import com.example.mcsrranked.sim.model.OnlineMatch;
import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.example.mcsrranked.sim.model.OnlineQueue;
import com.example.mcsrranked.sim.model.PlayerPermission;
import com.example.mcsrranked.sim.model.PlayerStatus;
import com.example.mcsrranked.sim.model.PlayerTier;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2588;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The local private room's rules: match end, capacity after an option change, option wire form, join-failure text. */
class PrivateRoomRulesTest {
    @TempDir
    static Path gameDir;
    /**
     * Shared by every test and not synchronised, so tests relying on these lists must not run at
     * the same time.
     */
    private static final List<JsonObject> ENDS = new ArrayList<>();
    private static final List<String> KICKED = new ArrayList<>();

    @BeforeAll
    static void localSimulator() {
        FabricLoader.init(gameDir);
        // Only the first payload argument is kept, a JSON object for m$end and a string for
        // m$leave.
        LocalRankedSimulator.getInstance().on("m$end", p -> ENDS.add(p.getNextJsonObject()));
        LocalRankedSimulator.getInstance().on("m$leave", p -> KICKED.add(p.getNextString()));
    }

    private static OnlinePlayer player(String name) {
        // The argument set to true for the Bot player below stays false here, so these are
        // ordinary players.
        return new OnlinePlayer(UUID.randomUUID(), name, 1500, "xx", PlayerTier.fromScore(1500), false, false, PlayerStatus.ONLINE);
    }

    private static OnlineMatch room(List<OnlinePlayer> players, int completions) {
        MatchOption option = new MatchOption();
        option.setCompletions(completions);
        // The first player is passed as the host; the status is set to RUNNING so that the end
        // rules apply.
        OnlineMatch match = new OnlineMatch(MatchType.PRIVATE, "ABCDEF", players, players.get(0), Set.of(), "", 16,
                PlayerPermission.privateRoomFull(), option, new OnlineQueue(MatchType.PRIVATE));
        match.setStatus(MatchStatus.RUNNING);
        return match;
    }

    /** The m$end the resolver sends for this state, or null when the match goes on. */
    private static JsonObject end(OnlineMatch match, String reason) {
        // Cleared first, so only what this single call emits is seen; null means nothing was sent.
        ENDS.clear();
        PrivateMatchEndResolver.tryResolveEnd(LocalRankedSimulator.getInstance(), match, reason);
        return ENDS.isEmpty() ? null : ENDS.get(0);
    }

    @Test
    void matchEndsWhenTheCompletionSlotsFillAndTheFastestFinisherWins() {
        OnlinePlayer a = player("A");
        OnlinePlayer b = player("B");
        OnlinePlayer c = player("C");

        OnlineMatch twoSlots = room(List.of(a, b, c), 2);
        PrivateMatchEndResolver.markPlayerComplete(twoSlots, b, 90_000L);
        assertNull(end(twoSlots, "COMPLETE"), "one of two slots filled");
        // The second finisher fills the second slot and, at 80,000 against 90,000, is also the
        // fastest, so C wins with that time while A never finished.
        PrivateMatchEndResolver.markPlayerComplete(twoSlots, c, 80_000L);
        JsonObject result = end(twoSlots, "COMPLETE");
        assertEquals(c.getUUID().toString(), result.get("uuid").getAsString());
        assertEquals(80_000L, result.get("time").getAsLong());
        assertFalse(result.get("forfeited").getAsBoolean());

        // 0 completions: everyone must be done; a forfeit counts as done, and the finisher still wins.
        OnlineMatch everyone = room(List.of(a, b), 0);
        PrivateMatchEndResolver.markPlayerComplete(everyone, b, 70_000L);
        // With 0 completions one finisher out of two is not enough.
        assertNull(end(everyone, "COMPLETE"));
        PrivateMatchEndResolver.markPlayerForfeit(everyone, a);
        // A's forfeit counts as done, so the match ends and B, the only finisher, wins.
        assertEquals(b.getUUID().toString(), end(everyone, "FORFEIT").get("uuid").getAsString());
    }

    @Test
    void timedAndForfeitEndsWaitForEveryoneUnlessForced() {
        OnlinePlayer a = player("A");
        OnlinePlayer b = player("B");
        OnlinePlayer c = player("C");
        OnlineMatch match = room(List.of(a, b, c), 1);
        PrivateMatchEndResolver.markPlayerForfeit(match, a);
        PrivateMatchEndResolver.markPlayerForfeit(match, b);
        // C neither finished nor forfeited, so neither a forfeit nor a time limit ends the match.
        assertNull(end(match, "FORFEIT"), "C still runs");
        assertNull(end(match, "TIME_LIMIT"));
        JsonObject forced = end(match, "FORCE_END");
        // FORCE_END ends it anyway, and C, the only one not forfeited, wins.
        assertEquals(c.getUUID().toString(), forced.get("uuid").getAsString(), "the lone survivor wins");

        OnlineMatch allOut = room(List.of(a, b), 0);
        PrivateMatchEndResolver.markPlayerForfeit(allOut, a);
        PrivateMatchEndResolver.markPlayerForfeit(allOut, b);
        JsonObject noWinner = end(allOut, "FORFEIT");
        // Everyone forfeited, so there is no winner and the result is marked as forfeited.
        assertTrue(noWinner.get("uuid").isJsonNull());
        assertTrue(noWinner.get("forfeited").getAsBoolean());

        // Forcing the end with two players still running gives no winner.
        assertTrue(end(room(List.of(player("D"), player("E")), 0), "FORCE_END").get("uuid").isJsonNull(), "two standing: no winner");
    }

    @Test
    void loweringMaxPlayersEvictsTheNewestGuestsButNeverTheHostOrABot() {
        OnlinePlayer host = player("Host");
        OnlineMatch match = room(new ArrayList<>(List.of(host)), 0);
        // IDLE, because eviction applies only before the start, as the second half shows.
        match.setStatus(MatchStatus.IDLE);
        OnlinePlayer first = player("First");
        OnlinePlayer bot = new OnlinePlayer(UUID.randomUUID(), "Bot", 1500, "xx", PlayerTier.fromScore(1500), false, true, PlayerStatus.ONLINE);
        OnlinePlayer second = player("Second");
        OnlinePlayer third = player("Third");
        for (OnlinePlayer p : List.of(first, bot, second, third)) {
            match.addPlayer(p);
        }
        // Host and bot alone make two, so all three guests go, newest first: Third, Second, First;
        // the bot stays although it joined before two of them.
        match.getOption().setManualMaxPlayers(2);
        KICKED.clear();
        PrivateRoomCapacityEnforcer.enforceAfterOptionChange(match, LocalRankedSimulator.getInstance());
        assertEquals(List.of(third.getUUID().toString(), second.getUUID().toString(), first.getUUID().toString()), KICKED);
        assertEquals(List.of(host, bot), match.getPlayers());

        // Once the countdown has begun, a room over its limit again evicts nobody.
        match.setStatus(MatchStatus.COUNTDOWN);
        match.addPlayer(first);
        KICKED.clear();
        PrivateRoomCapacityEnforcer.enforceAfterOptionChange(match, LocalRankedSimulator.getInstance());
        assertTrue(KICKED.isEmpty(), "nobody is evicted once the start began");
    }

    @Test
    void optionSurvivesBothWireLayoutsThroughJson() {
        MatchOption option = new MatchOption();
        // Each field gets a distinct value, so a field lost by either layout shows up as a
        // difference in the JSON string.
        option.setOverworldSeed("123");
        option.setNetherSeed("-456");
        option.setRngSeed("789");
        option.getFlag().setFlagValue(5, 9);
        option.setCategoryId("any");
        option.setCommand("/say go");
        option.setRoomName("Room");
        option.setWaitingImageUrl("http://127.0.0.1/wait.png");
        option.setManualMaxPlayers(6);
        option.setCompletions(2);
        option.setTimeLimit(600);
        option.setTimeAttack(300);
        option.getSeedType().setFlagValue(0b10101);
        option.applyGameModePayload("scout:900:3");
        option.setAvailableFakePlayer(true);
        option.setFakePlayerLevel(BotDifficulty.HARD);
        // The reference JSON; the decoded options are compared only through encode, so fields that
        // encode leaves out are not checked.
        String sent = new Gson().toJson(MatchOptionWireCodec.encode(option));

        // Both the normal layout and the edit-room layout must decode to the same option.
        for (Object[] wire : new Object[][] {MatchOptionWireCodec.encode(option), MatchOptionWireCodec.encodeEditRoom(option)}) {
            MatchOption received = new MatchOption();
            MatchOptionWireCodec.decodeInto(received, new SocketPayload(overTheSocket(wire)));
            assertEquals(sent, new Gson().toJson(MatchOptionWireCodec.encode(received)));
        }
    }

    /** What the socket client hands the listeners for these args: JSON, then primitives as Boolean, Number or String. */
    private static Object[] overTheSocket(Object[] args) {
        // The args go through Gson to a JSON array, as they would over the socket.
        JsonArray json = new JsonParser().parse(new Gson().toJson(args)).getAsJsonArray();
        Object[] out = new Object[json.size()];
        for (int i = 0; i < out.length; i++) {
            JsonElement e = json.get(i);
            if (e.isJsonPrimitive()) {
                JsonPrimitive p = e.getAsJsonPrimitive();
                // Numbers come back as a Gson Number whose class may differ from the one sent, so
                // decodeInto must read them through Number.
                out[i] = p.isBoolean() ? (Object) p.getAsBoolean() : p.isNumber() ? p.getAsNumber() : p.getAsString();
            } else {
                // JSON null becomes Java null; objects and arrays stay as JsonElement.
                out[i] = e.isJsonNull() ? null : e;
            }
        }
        return out;
    }

    @Test
    void joinFailuresReadAsTheirOwnHint() {
        // Each known failure code maps to its own key; room_full uses a key from another
        // namespace.
        assertEquals("mcsrranked_simulator.private_room.join.not_found", key(PrivateRoomJoinMessages.build("room_not_found", "", "")));
        assertEquals("projectelo.text.failed_find_match.max_players", key(PrivateRoomJoinMessages.build("room_full", "", "")));
        assertEquals("mcsrranked_simulator.private_room.join.timeout", key(PrivateRoomJoinMessages.build("join_timeout", "", "")));
        // An unknown code falls back to the generic key.
        assertEquals("mcsrranked_simulator.private_room.join.generic", key(PrivateRoomJoinMessages.build("no_such_code", "", "")));
        // room_in_game takes a stage and a padded count: "worldgen" picks the progress key, and "
        // 42 " must come out as the Integer 42, so the padding is trimmed before parsing.
        class_2588 inGame = (class_2588) PrivateRoomJoinMessages.build("room_in_game", "worldgen", " 42 ");
        assertEquals("mcsrranked_simulator.private_room.join.in_game", inGame.method_11022());
        // The progress text is the first element of the list that method_10855 returns.
        class_2588 progress = (class_2588) inGame.method_10855().get(0);
        assertEquals("mcsrranked_simulator.private_room.join.progress_worldgen", progress.method_11022());
        assertEquals(42, progress.method_11023()[0]);
    }

    private static String key(Object text) {
        // The cast makes any result that is not a class_2588 fail with ClassCastException.
        return ((class_2588) text).method_11022();
    }
}
