/*
 * Drives two host sessions through friending and chat with text commands, reading each screen as
 * text and waiting for expected strings. Alice first requests a name nobody has, then requests
 * Bob. Bob accepts in the requests popup by clicking a point worked out from where Alice's name is
 * drawn. Each side then sends one message, and Bob's list shows one unread before he opens the
 * chat. Finally, Alice's friends folder must hold exactly one chat_ file containing both message
 * bodies.
 */
package com.example.mcsrranked.sim.friends;

import static com.example.mcsrranked.sim.host.HostSession.widget;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mcsrranked.sim.host.HostSession;
import com.example.mcsrranked.sim.rooms.RoomServers;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Two online accounts on the room server stand-in: a request by nickname (after one for a name nobody has), accepted
 * from the requests popup, then chat both ways with an unread badge and the history on disk.
 */
class FriendsHostTest {
    @Test
    @Timeout(300)
    void requestAcceptAndChat(@TempDir Path dir) throws Exception {
        try (RoomServers servers = new RoomServers();
             HostSession alice = servers.host(dir.resolve("alice"), "Alice", true);
             HostSession bob = servers.host(dir.resolve("bob"), "Bob", true)) {
            openFriends(alice);
            openFriends(bob);

            alice.command("click 0");
            alice.command("type Nobody");
            alice.command("click 1");
            String notFound = alice.screenWith("Player not found.");
            assertTrue(notFound.contains("Player not found."), notFound);
            alice.command("click 0");
            // Six backspaces erase the six letters of "Nobody" before Bob is typed.
            for (int i = 0; i < 6; i++) {
                alice.command("key backspace");
            }
            alice.command("type Bob");
            alice.command("click 1");
            String sent = alice.screenWith("Request sent.");
            assertTrue(sent.contains("Request sent."), sent);

            bob.screenWith("Friend request from Alice");
            bob.command("click Requests");
            bob.screenWith("Friend requests");
            // The accept icon sits right of the requester's name: x 437 - name x, y name y + 8 (screen 427 wide).
            String name = bob.command("textat").lines().filter(l -> l.endsWith(" Alice")).findFirst().orElseThrow().trim();
            int x = Integer.parseInt(name.substring(0, name.indexOf(',')));
            int y = Integer.parseInt(name.substring(name.indexOf(',') + 1, name.indexOf(' ')));
            // For example, a name at 120,60 leads to a click at 317,68.
            bob.command("click " + (437 - x) + " " + (y + 8));
            bob.command("click Done");
            // Waiting for an Online line ensures the list has refreshed after the accept before it
            // is checked for Alice.
            String bobList = bob.screenWith("  Online\n");
            assertTrue(bobList.contains("  Alice\n  Online\n"), bobList + bob.log());

            String aliceList = alice.screenWith("  Bob\n  Online\n");
            assertTrue(aliceList.contains("  Bob\n  Online\n"), aliceList + alice.log());
            alice.command("click " + widget(aliceList, "FriendListWidget$Entry"));
            alice.command("click " + widget(alice.command("screen"), "at 162,208"));
            alice.command("type hi bob");
            alice.command("key enter");

            // The trailing 1 under Alice is the unread count for Alice's single message.
            String unread = bob.screenWith("  Alice\n  Online\n  1\n");
            assertTrue(unread.contains("  Alice\n  Online\n  1\n"), unread);
            bob.command("click " + widget(unread, "FriendListWidget$Entry"));
            assertTrue(bob.screenWith("hi bob").contains("hi bob"));
            bob.command("click " + widget(bob.command("screen"), "at 162,208"));
            bob.command("type hi alice");
            bob.command("key enter");
            assertTrue(alice.screenWith("hi alice").contains("hi alice"), alice.command("screen"));

            List<Path> chats;
            // Only Alice's folder is read; finding a single file there means both directions of
            // the chat share one history file.
            try (Stream<Path> files = Files.list(dir.resolve("alice/config/mcsrranked_sim/friends"))) {
                chats = files.filter(f -> f.getFileName().toString().startsWith("chat_")).toList();
            }
            assertEquals(1, chats.size(), chats.toString());
            String history = Files.readString(chats.get(0));
            // The bodies are matched as JSON fields, so each message must be stored with exactly
            // the text that was typed.
            assertTrue(history.contains("\"body\":\"hi bob\"") && history.contains("\"body\":\"hi alice\""), history);
        }
    }

    /** From the title screen to the friends screen, through the ranked menu's friends icon. */
    private static void openFriends(HostSession host) throws Exception {
        String menu = host.openRankedMenu();
        host.command("click " + widget(menu, "at 387,118 "));
        String friends = host.screenWith("FriendsScreen");
        assertTrue(friends.contains("Requests"), friends + host.log());
    }
}
