package com.example.mcsrranked.sim.gates;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mcsrranked.sim.host.HostSession;
import com.example.mcsrranked.sim.host.StandInServerProcess;

import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Ban gate: without a ban (and with no newer version offered) the ranked menu opens as usual; a ban the room
 * server pushes drops the player's requests (a queue is never made) and the menu shows only the ban overlay.
 */
class BanGateHostTest {
    private static final String MAIN = "screen com.example.mcsrranked.sim.gui.screen.RankedMainScreen";

    @Test
    @Timeout(180)
    void serverBanDropsRequestsAndShowsTheBanOverlay(@TempDir Path gameDir) throws Exception {
        try (StandInServerProcess servers = new StandInServerProcess();
             HostSession host = new HostSession(gameDir, Map.of(), servers.env())) {
            host.command("wait 1");
            host.command("click 3");
            String screen = host.screenWith("\"Start match\"");
            assertTrue(screen.startsWith(MAIN) && screen.contains("\"Start match\""), screen + host.log());
            host.command("click Start match");

            assertTrue(servers.command("tempban Player 50 cheating").startsWith("banned Player"));
            // The server pushes the ban to the connected client at once.
            host.command("wait 3");
            host.command("click Ranked");
            host.command("wait 3");
            screen = host.command("screen");
            assertTrue(screen.contains("MatchBattleScreen"), screen);
            assertFalse(screen.contains("\"Cancel\""), "no queue while banned:\n" + screen);

            host.command("key escape");
            host.command("click Back");
            screen = host.screenWith("Ban ID");
            assertTrue(screen.startsWith(MAIN), screen);
            for (String line : new String[] {"Banned", "Reason: cheating", "Until: in 2 days", "Ban ID: 1"}) {
                assertTrue(screen.contains("  " + line + "\n"), line + " in\n" + screen);
            }
            assertFalse(screen.contains("\"Start match\""), screen);
        }
    }
}
