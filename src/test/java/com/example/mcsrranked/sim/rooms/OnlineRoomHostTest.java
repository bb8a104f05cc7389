/*
 * Runs two client sessions, alice and bob, on one RoomServers and interleaves their commands; each
 * action by one side is confirmed by waiting on the other side's screen, so the order of the steps
 * carries the test. The server side can also be told to drop a connection, which checks that a
 * member survives a reconnect. A second test starts a local WebSocket server that accepts
 * connections but never answers, points the client's config file at it, and checks that an emit
 * before sign-in returns within five seconds.
 */
package com.example.mcsrranked.sim.rooms;

import static com.example.mcsrranked.sim.host.HostSession.widget;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.example.mcsrranked.sim.config.RankedNetworkConfig;
import com.example.mcsrranked.sim.host.HostSession;
import com.example.mcsrranked.sim.network.RemoteRankedSocketClient;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.loader.api.FabricLoader;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Two clients on the room server stand-in: one creates a room, the other joins it by code (after a wrong code), is
 * back in it after his connection drops, readies, chats both ways and gets the host's option change; the host kicks,
 * the other comes back as a spectator, and the host's start brings both to the countdown.
 */
class OnlineRoomHostTest {
    @Test
    @Timeout(300)
    void createJoinByCodeAndStart(@TempDir Path dir) throws Exception {
        try (RoomServers servers = new RoomServers()) {
            // Only alice's directory gets seeds; she is the one who creates and starts the room.
            servers.seedsFor(dir.resolve("alice"), 3);
            // Both sessions close before the servers, bob first, in reverse declaration order.
            try (HostSession alice = servers.host(dir.resolve("alice"), "Alice", true);
                 HostSession bob = servers.host(dir.resolve("bob"), "Bob", true)) {
                alice.openRankedMenu();
                alice.command("click Start match");
                alice.screenWith("MatchMenuScreen");
                alice.command("click Create room");
                alice.screenWith("\"Start\"");
                alice.command("click Show");
                // The capture group holds the six-character code that bob types later.
                Matcher code = Pattern.compile("Room code: ([A-Z2-9]{6})\n").matcher(alice.screenWith("Room code: "));
                assertTrue(code.find(), alice.command("screen") + alice.log());

                bob.openRankedMenu();
                bob.command("click Start match");
                bob.screenWith("MatchMenuScreen");
                bob.command("click Join room");
                bob.screenWith("InsertMatchCodeScreen");
                bob.command("type ZZZZZZ");
                bob.command("click Join");
                String wrong = bob.screenWith("Room not found.");
                assertTrue(wrong.contains("InsertMatchCodeScreen") && wrong.contains("Room not found."), wrong + bob.log());
                // Widget 0 is focused, then six backspaces clear the six letters of the wrong
                // code.
                bob.command("click 0");
                for (int i = 0; i < 6; i++) {
                    bob.command("key backspace");
                }
                // The code is typed in lowercase, so the join must match codes regardless of case.
                bob.command("type " + code.group(1).toLowerCase());
                bob.command("click Join");
                String joined = bob.screenWith("  Alice\n");
                assertTrue(joined.contains("  Alice\n") && joined.contains("  Bob\n"), joined + bob.log());
                assertTrue(alice.screenWith("  Bob\n").contains("  Bob\n"));

                // The server drops bob's connection and answers with a reply that starts with
                // "dropped".
                assertTrue(servers.command("drop Bob").startsWith("dropped"));
                bob.command("wait 4");
                // After the wait alice still lists Bob, so the dropped member is back in the room
                // rather than removed.
                assertTrue(alice.screenWith("  Bob\n").contains("  Bob\n"), alice.command("screen") + bob.log());
                bob.command("click Ready");
                bob.command("click " + widget(joined, "MatchChatWidget"));
                bob.command("type hi from bob");
                bob.command("key enter");
                String hostView = alice.screenWith("<Bob> hi from bob");
                // Bob is the only member besides the host, so his ready makes 1/1.
                assertTrue(hostView.contains("<Bob> hi from bob") && hostView.contains("Ready: 1/1"), hostView);
                alice.command("click " + widget(hostView, "MatchChatWidget"));
                alice.command("type hi from alice");
                alice.command("key enter");
                assertTrue(bob.screenWith("<Alice> hi from alice").contains("<Alice> hi from alice"));

                alice.command("click Options");
                alice.command("click Miscellaneous");
                alice.command("click 2");
                alice.command("type Duel");
                alice.command("click Done");
                String renamed = bob.screenWith("Duel match");
                // The host's option change resets readiness, so the count falls back to 0/1.
                assertTrue(renamed.contains("Duel match") && renamed.contains("Ready: 0/1"), renamed);

                // The host's own row has a hidden Kick button, so visibleKick finds Bob's.
                alice.command("click " + visibleKick(alice.screenWith("Duel match")));
                String kicked = bob.screenWith("InsertMatchCodeScreen");
                assertTrue(kicked.contains("InsertMatchCodeScreen"), kicked);
                // After the kick bob lands on the code screen; Spectate brings him back into the
                // same room.
                bob.command("click Spectate");
                bob.screenWith("  Alice\n");
                assertTrue(alice.screenWith("  Bob\n").contains("  Bob\n"));

                alice.command("click Start");
                // The spectator reaches the countdown as well as the host.
                for (HostSession host : new HostSession[] {alice, bob}) {
                    String countdown = host.screenWith("Starting in");
                    assertTrue(countdown.contains("Starting in"), countdown + host.log());
                }
            }
        }
    }

    /** The index of the member row's Kick button that is shown (the host's own row has none). */
    private static int visibleKick(String screen) {
        // Expects rows in the form "[index] … \"Kick\" …"; the index is the text between the first
        // '[' and the first ']'.
        for (String line : screen.split("\n")) {
            if (line.contains("\"Kick\"") && !line.contains("hidden")) {
                return Integer.parseInt(line.substring(line.indexOf('[') + 1, line.indexOf(']')));
            }
        }
        // With no visible Kick button the test fails and shows the whole dump.
        throw new AssertionError("no kick button in\n" + screen);
    }

    /** An event sent while the room socket is open but not yet signed in is queued, and the call returns. */
    @Test
    void anEventBeforeSignInDoesNotHang(@TempDir Path gameDir) throws Exception {
        // The test is skipped if a room URL is set through the environment or a system property.
        assumeTrue(System.getenv("MCSR_RANKED_ROOM_WS_URL") == null && System.getProperty("mcsr.rankedRoomWsUrl") == null);
        CountDownLatch opened = new CountDownLatch(1);
        // Port 0 lets the system pick a free port; the server counts down the latch on open and
        // never sends anything, so the client never gets past connecting.
        WebSocketServer silent = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            @Override public void onOpen(WebSocket conn, ClientHandshake handshake) { opened.countDown(); }
            @Override public void onClose(WebSocket conn, int code, String reason, boolean remote) { }
            @Override public void onMessage(WebSocket conn, String message) { }
            @Override public void onError(WebSocket conn, Exception ex) { }
            @Override public void onStart() { }
        };
        silent.start();
        try {
            while (silent.getPort() == 0) Thread.sleep(10);
            // Initialised before configPath is read, so the config is written under the temporary
            // game directory.
            FabricLoader.init(gameDir);
            Files.createDirectories(RankedNetworkConfig.configPath().getParent());
            // Turns online private rooms on and points the room URL at the silent server's actual
            // port.
            Files.write(RankedNetworkConfig.configPath(), ("{\"configVersion\":2,\"onlinePrivateRoomEnabled\":true,"
                    + "\"rankedRoomWsUrl\":\"ws://127.0.0.1:" + silent.getPort() + "/ws/ranked-private\"}").getBytes(StandardCharsets.UTF_8));
            // reload makes the client see the file just written before getInstance connects.
            RankedNetworkConfig.reload();
            RemoteRankedSocketClient client = RemoteRankedSocketClient.getInstance();
            client.ensureConnected();
            assertTrue(opened.await(5, TimeUnit.SECONDS));
            // Gives the client a moment to finish its own open handling before the emit.
            Thread.sleep(200);
            // assertTimeoutPreemptively aborts the call if it takes more than five seconds; the
            // emit must return false, since nothing was signed in.
            assertFalse(assertTimeoutPreemptively(Duration.ofSeconds(5), () -> client.emitToServer("f$activity", "CLEAR")));
        } finally {
            // The client is a singleton, so it is disconnected here even on failure to keep later
            // tests off this connection; stop waits up to a second.
            RemoteRankedSocketClient.getInstance().disconnect();
            silent.stop(1000);
        }
    }
}
