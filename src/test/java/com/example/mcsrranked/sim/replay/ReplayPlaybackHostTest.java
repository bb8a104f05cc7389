/*
 * Watches a 400-tick replay in a host session and checks playback through the on-screen timer.
 * replayMs reads the timer's second line and only accepts a screen with nothing open, so each
 * check first closes the controls with Escape. The test pauses and expects the time to hold still,
 * skips 5 s forward and back, and jumps to the slider's middle. It then resumes and speeds the
 * replay up through the spectator hotbar, changes two replay settings and exits to the list.
 */
package com.example.mcsrranked.sim.replay;

import static com.example.mcsrranked.sim.host.HostSession.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mcsrranked.sim.host.HostSession;

import java.io.IOException;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * "Watch" plays a saved replay in a local world: the timer follows the replay; Esc opens the controls (pause,
 * +/-5 s, time slider, replay settings), the spectator hotbar menu the speed; exit returns to the list.
 */
class ReplayPlaybackHostTest {
    /**
     * The first line may show any minutes; the second must be under a minute, and its seconds and
     * milliseconds are captured, e.g. 0:12.345 gives 12 and 345.
     */
    private static final Pattern TIME = Pattern.compile("\n {2}\\d+:\\d\\d\\.\\d{3}\n {2}0:(\\d\\d)\\.(\\d{3})\n");

    @Test
    @Timeout(180)
    void watchWithControls(@TempDir Path gameDir) throws Exception {
        ReplayFixtures.recordInto(gameDir, 601, "Runner", 400);
        try (HostSession host = new HostSession(gameDir)) {
            ReplayHost.openMyReplays(host);
            host.command("click 0");
            host.command("click Watch replay");
            String world = host.screenWith("screen none");
            host.command("wait 1");
            long playing = replayMs(host);
            // After one real second of playback the replay should be between half a second and
            // five seconds in.
            assertTrue(playing >= 500 && playing < 5000, world + host.log());

            host.command("key escape");
            String controls = host.command("screen");
            assertTrue(controls.contains("LiveReplayTimeOffsetScreen") && text(controls).contains("Exit replay"), controls + host.log());
            // Space in the controls toggles pause; Escape then closes them so the timer can be
            // read.
            host.command("key space");
            host.command("key escape");
            long paused = replayMs(host);
            host.command("wait 1");
            assertEquals(paused, replayMs(host));

            host.command("key escape");
            // Right arrow in the controls skips 5 s forward; the short wait comes before the
            // controls are closed and the time read.
            host.command("key right");
            host.command("wait 0.2");
            host.command("key escape");
            assertEquals(paused + 5000, replayMs(host));
            host.command("key escape");
            host.command("key left");
            host.command("wait 0.2");
            host.command("key escape");
            assertEquals(paused, replayMs(host));
            host.command("key escape");
            // Widget 1 is the time slider; 400 ticks at 20 a second last 20 s, so its middle is 10
            // 000 ms.
            host.command("click 1");
            host.command("wait 0.2");
            host.command("key escape");
            assertEquals(10_000, replayMs(host), "the middle of the time slider");

            // Resumed, then the spectator hotbar menu's second page: its fourth slot speeds the replay up.
            host.command("key escape");
            host.command("key space");
            host.command("key escape");
            for (String key : new String[] {"1", "8", "8", "4", "4", "4"}) {
                host.command("key " + key);
            }
            long fast = replayMs(host);
            // The speed line shows x3 now, with x4 as the next step.
            assertTrue(host.command("screen").contains("\n  Speed: x3 \u25b6 x4\n"), host.log());
            host.command("wait 1");
            // At x3, one real second should add about 3 s of replay time; the bound of 2000 leaves
            // slack for timing.
            assertTrue(replayMs(host) - fast >= 2000, "three replay seconds a second");

            host.command("key escape");
            host.command("click Replay settings");
            // Left arrow lowers the Ghost opacity slider by one step, to the 49% checked below.
            host.command("click Ghost opacity");
            host.command("key left");
            host.command("click Cinematic camera");
            String settings = host.command("screen");
            assertTrue(text(settings).contains("  Runner\n") && settings.contains("\"Cinematic camera: ON\"") && settings.contains("\"Ghost opacity: 49%\""), settings);
            host.command("click Done");
            host.command("click Exit replay");
            String list = host.screenWith("ReplayListScreen");
            assertTrue(list.contains("ReplayListScreen") && text(list).contains("  601\n"), list + host.log());
        }
    }

    /** The replay time (the timer's real-time line, below its in-game time), with no screen open. */
    private static long replayMs(HostSession host) throws IOException {
        String screen = host.command("screen");
        Matcher m = TIME.matcher(screen);
        assertTrue(screen.startsWith("screen none") && m.find(), screen);
        // Combines into milliseconds: 0:12.345 gives 12 * 1000 + 345 = 12345; minutes need no
        // reading because the pattern only accepts 0.
        return Long.parseLong(m.group(1)) * 1000 + Long.parseLong(m.group(2));
    }
}
