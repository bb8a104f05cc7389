/*
 * Drives one client session through text commands ("click", "type", "key", "finish") and waits on
 * screen and world dumps through screenWith and until, asserting on the text each dump contains.
 * Each step waits for the screen the previous click should open before the next step starts, so
 * the order of the commands is the flow under test. The session is nested inside RoomServers, so
 * it closes first.
 */
package com.example.mcsrranked.sim.rooms;

import static com.example.mcsrranked.sim.host.HostSession.widget;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mcsrranked.sim.host.HostSession;

import java.nio.file.Path;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * A private room with online rooms off: joining a code gives a practice bot; a created room shows its code, keeps
 * its options, chats, starts into the match world; the finished run ends the match with its result, then the room
 * comes back and leaving it returns to the ranked menu.
 */
class LocalRoomHostTest {
    @Test
    @Timeout(240)
    void localRoomFromLobbyToResult(@TempDir Path gameDir) throws Exception {
        try (RoomServers servers = new RoomServers()) {
            // Seeds are prepared in the game directory before the host session starts on it.
            servers.seedsFor(gameDir, 3);
            try (HostSession host = servers.host(gameDir, null, false)) {
                host.openRankedMenu();
                host.command("click Start match");
                host.screenWith("MatchMenuScreen");
                host.command("click Join room");
                host.screenWith("InsertMatchCodeScreen");
                host.command("type abc123");
                host.command("click Join");
                String joined = host.screenWith("[Practice]");
                // The two-space indent and the trailing newline match whole member rows, not the
                // words elsewhere in the dump; the log is appended to make a failure readable.
                assertTrue(joined.contains("  Player\n") && joined.contains("  [Practice]\n"), joined + host.log());

                host.command("click Leave room");
                host.screenWith("InsertMatchCodeScreen");
                host.command("click Back");
                host.screenWith("MatchMenuScreen");
                host.command("click Create room");
                // The quotes match the Start button's label, which "Starting in" would not.
                host.screenWith("\"Start\"");
                host.command("click Show");
                String lobby = host.screenWith("Room code: ");
                // The code must be exactly six characters from A–Z and 2–9, ended by a newline.
                assertTrue(Pattern.compile("Room code: [A-Z2-9]{6}\n").matcher(lobby).find(), lobby);

                host.command("click Options");
                host.command("click Miscellaneous");
                // A number after click picks a widget by its index in the dump, as visibleKick in
                // the online test relies on; here it is the field the next command types into.
                host.command("click 2");
                host.command("type Lobby test");
                host.command("click Done");
                // The room name entered above shows up with " match" appended.
                String named = host.screenWith("Lobby test match");
                assertTrue(named.contains("Lobby test match"), named);

                // widget looks up the chat widget's reference in the current dump so that the
                // click lands on it.
                host.command("click " + widget(named, "MatchChatWidget"));
                host.command("type hello room");
                host.command("key enter");
                String chat = host.screenWith("<Player> hello room");
                assertTrue(chat.contains("<Player> hello room"), chat);

                host.command("click Start");
                String countdown = host.screenWith("Starting in");
                assertTrue(countdown.contains("Starting in"), countdown + host.log());

                // The run starts after the world loads and the pre-match countdown ends.
                Pattern timerRunning = Pattern.compile("timer \\S+ running");
                // Polls the world dump until the timer reads as running, giving up after the
                // stated limit.
                String world = host.until("world", timerRunning, 30);
                assertTrue(timerRunning.matcher(world).find(), world + host.log());
                host.command("finish");
                String result = host.until("screen", "Final time: ", 20);
                assertTrue(result.contains("MatchResultScreen") && result.contains("Final time: "), result + host.log());
                host.command("click Done");
                // Done leads back to the room screen, recognised by its Start button.
                assertTrue(host.screenWith("\"Start\"").contains("MatchRoomScreen"), "back in the room");
                host.command("click Leave room");
                assertTrue(host.screenWith("RankedMainScreen").contains("RankedMainScreen"));
            }
        }
    }
}
