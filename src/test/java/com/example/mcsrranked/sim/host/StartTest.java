package com.example.mcsrranked.sim.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** The start: every mixin the stand-in can take applies, the mod's title-screen button opens the ranked main menu, quit ends the host. */
class StartTest {
    @Test
    @Timeout(180)
    void titleButtonOpensRankedMainMenu(@TempDir Path gameDir) throws Exception {
        try (HostSession host = new HostSession(gameDir)) {
            String audit = host.command("audit");
            // Every mixin applies but the entity tracker's, whose target the stand-in lacks (README).
            assertTrue(audit.contains(" 1 failed\n  com.example.mcsrranked.sim.mixin.replay.MixinEntityTracker: target "), audit + host.log());

            String title = host.command("screen");
            assertTrue(title.contains("screen net.minecraft.class_442"), title + host.log());
            host.command("click 3");
            // The menu builds its buttons once the local simulator has connected, a few ticks after it opens.
            String screen = host.screenWith("\"Start match\"");
            assertTrue(screen.startsWith("screen com.example.mcsrranked.sim.gui.screen.RankedMainScreen \"Ranked\""), screen + host.log());
            for (String label : List.of("\"Start match\"", "\"Settings\"", "\"Back to main menu\"")) {
                assertTrue(screen.contains("net.minecraft.class_4185 " + label), label + " in\n" + screen);
            }
            String text = HostSession.text(screen);
            for (String label : List.of("Profile", "Leaderboard", "Friends", "My replays")) {
                assertTrue(text.contains("  " + label + "\n"), label + " in\n" + screen);
            }
            assertFalse(screen.contains("projectelo.") || screen.contains("mcsrranked_simulator."), screen);

            assertTrue(host.command("quit").contains("bye"));
            assertEquals(0, host.quit(), host.log());
            assertFalse(host.isAlive());
        }
    }
}
