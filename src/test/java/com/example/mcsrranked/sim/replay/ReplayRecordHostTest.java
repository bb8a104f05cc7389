/*
 * Plays a casual match to its end in a host session and checks that exactly one replay, named by a
 * numeric match id, is saved. My replays must then list it as Casual, and watching it must reach
 * the finish time that the finish command reported.
 */
package com.example.mcsrranked.sim.replay;

import static com.example.mcsrranked.sim.host.HostSession.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mcsrranked.sim.host.HostSession;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** A casual match played to its end saves {@code <matchId>.rrf}; "My replays" lists it and plays it back. */
class ReplayRecordHostTest {
    @Test
    @Timeout(240)
    void playedMatchIsRecordedAndListed(@TempDir Path gameDir) throws Exception {
        try (HostSession host = new HostSession(gameDir)) {
            host.openRankedMenu();
            host.command("click Start match");
            host.command("click Casual");
            String world = "";
            // Polls once a second for up to 60 s until the world shows with no screen open and the
            // Started split is on screen.
            for (int i = 0; i < 60 && !(world.startsWith("screen none") && text(world).contains("  Started\n")); i++) {
                host.command("wait 1");
                world = host.command("screen");
            }
            assertTrue(world.startsWith("screen none"), world + host.log());
            // Grants the enter-the-nether advancement so the run reaches a split before it
            // finishes.
            host.command("advance minecraft:story/enter_the_nether");
            host.command("wait 2");
            String finished = host.command("finish");
            // The finish reply carries the time after finished; playback is later expected to show
            // this same time.
            String time = finished.substring(finished.indexOf("finished ") + "finished ".length()).trim();
            String result = host.until("screen", "\"Done\"", 20);
            host.command("click Done");
            // Exactly one file: the match was saved once, named by its numeric match id plus .rrf.
            String[] saved = gameDir.resolve("mcsrranked/replay").toFile().list();
            assertEquals(1, saved.length, result + host.log());
            String id = saved[0].substring(0, saved[0].length() - ".rrf".length());
            assertTrue(id.matches("\\d+"), id);

            String menu = host.screenWith("\"Start match\"");
            assertTrue(menu.contains("RankedMainScreen"), menu);
            ReplayHost.openMyReplays(host);
            String list = host.screenWith("\n  " + id + "\n");
            assertTrue(text(list).contains("  " + id + "\n") && text(list).contains(" - Casual\n"), list + host.log());

            host.command("click 0");
            host.command("click Watch replay");
            host.screenWith("screen none");
            // Four seconds of playback should reach the end of this short run, where the timer
            // shows the finish time.
            host.command("wait 4");
            String end = host.command("screen");
            assertTrue(end.startsWith("screen none") && text(end).contains("\n  " + time + "\n"), time + " at the end of\n" + end + host.log());
            host.command("key escape");
            host.command("click Exit replay");
            assertTrue(host.screenWith("ReplayListScreen").contains("ReplayListScreen"), host.log());
        }
    }
}
