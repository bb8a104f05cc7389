/*
 * Records match 701 twice, as Runner in the host's game folder and as Served in a folder that a
 * local server process on the CDN port serves. The host then opens the local replay's match info,
 * which lists Served, downloads that replay under a typed name and watches it. The name a/b leaves
 * Download inactive, and the valid name fetched must give a file equal byte for byte to the served
 * one.
 */
package com.example.mcsrranked.sim.replay;

import static com.example.mcsrranked.sim.host.HostSession.text;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mcsrranked.sim.host.HostSession;
import com.example.mcsrranked.sim.host.StandInServerProcess;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * From a replay's match info (details from the ranked API stand-in), a replay is downloaded by match id from
 * the replay CDN stand-in under a valid name, and the match is watched.
 */
class ReplayDownloadHostTest {
    @Test
    @Timeout(180)
    void downloadAndWatchFromMatchInfo(@TempDir Path gameDir, @TempDir Path serverDir) throws Exception {
        ReplayFixtures.recordInto(gameDir, 701, "Runner", 40);
        // A different nickname lets the info screen show that the match details come from the
        // server side, not from the local file whose player is Runner.
        Path served = ReplayFixtures.recordInto(serverDir, 701, "Served", 40);
        try (StandInServerProcess server = StandInServerProcess.onCdnPort("--replays", served.getParent().toString());
             HostSession host = new HostSession(gameDir, Map.of("mcsr.rankedApiUrl", "http://127.0.0.1:17432/ranked-api/"), Map.of())) {
            ReplayHost.openMyReplays(host);
            host.command("click 0");
            host.command("click Edit");
            host.command("click Match info");
            String info = host.screenWith("Winner:");
            assertTrue(info.contains("UserMatchInfoScreen") && text(info).contains("  Casual #701 - ") && text(info).contains("  Served\n"), info + host.log());

            host.command("click Download replay");
            host.command("type a/b");
            assertTrue(host.command("screen").contains("\"Download\" at 153,120 120x20 inactive"), host.log());
            // Three backspaces remove the three characters of a/b.
            for (int i = 0; i < 3; i++) {
                host.command("key backspace");
            }
            host.command("type fetched");
            host.command("click Download");
            info = host.screenWith("Replay downloaded.");
            assertTrue(info.contains("UserMatchInfoScreen") && text(info).contains("  Replay downloaded.\n"), info + host.log());
            Path fetched = gameDir.resolve("mcsrranked/replay/fetched.rrf");
            assertArrayEquals(Files.readAllBytes(served), Files.readAllBytes(fetched));

            host.command("click Watch replay");
            host.screenWith("screen none");
            host.command("key escape");
            host.command("click Exit replay");
            // Exit replay returns to the match info screen where watching began, not to the replay
            // list.
            assertTrue(host.screenWith("UserMatchInfoScreen").contains("UserMatchInfoScreen"), host.log());
            // The download sits beside 701.rrf instead of replacing the local replay of the same
            // match.
            List<String> names = List.of(gameDir.resolve("mcsrranked/replay").toFile().list());
            assertTrue(names.containsAll(List.of("701.rrf", "fetched.rrf")), names.toString());
        }
    }
}
