/*
 * Drives a full ranked match through a HostSession that takes text commands and answers with
 * screen, world and log text. Each step waits by polling a command until its output matches a
 * pattern. Once the run is finished, the test reads the saved profile JSON to check that the match
 * was recorded with the local player as winner. It then leaves the kept world through the pause
 * menu.
 */
package com.example.mcsrranked.sim.match;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.example.mcsrranked.sim.host.HostSession;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** A ranked match as a player plays it in the stand-in host: queue, opponent found, world joined, run finished, result. */
class MatchHostTest {
    /**
     * JUnit creates a fresh directory for each run, and the host uses it as its game directory.
     */
    @TempDir
    Path gameDir;

    @Test
    @Timeout(300)
    void rankedMatchFromQueueToEloChange() throws Exception {
        try (HostSession host = new HostSession(gameDir)) {
            host.openRankedMenu();
            host.command("click Start match");
            host.command("click Ranked");
            until(host, "screen", "Looking for an opponent");
            until(host, "screen", "VS");
            // The world output is polled until the timer shows as running, and only then are the
            // world name and player mode checked.
            String world = until(host, "world", Pattern.compile("timer \\S+ running"));
            assertTrue(world.contains("world \"mcsrranked #") && world.contains("player Player survival"), world);

            assertTrue(host.command("finish").startsWith("finished"));
            // The quoted pattern matches the literal "(+" on the result screen, so the parenthesis
            // and plus are not read as regex syntax.
            String result = until(host, "screen", "(+");
            assertTrue(result.contains("MatchBattleScreen") && result.contains("Winner: Player"), result);

            // Reads the saved profile, takes the first entry of matches as the latest, and
            // requires that its result uuid equals the profile's own playerUuid.
            JsonObject profile = new JsonParser().parse(Files.readString(gameDir.resolve("config/mcsrranked_sim_profile.json"))).getAsJsonObject();
            JsonObject latest = profile.getAsJsonArray("matches").get(0).getAsJsonObject();
            assertTrue(latest.getAsJsonObject("result").get("uuid").getAsString().equals(profile.get("playerUuid").getAsString()), latest.toString());

            // "Continue world" leaves the player playing on in the match world.
            host.command("click Continue world");
            host.command("wait 2");
            String kept = host.command("world");
            assertTrue(kept.contains("world \"mcsrranked #") && kept.contains("player Player survival"), kept);
            host.command("key escape");
            host.command("click Save and go to the title screen");
            // Polls the world command with a 10-second limit, and the output must start with
            // "world none" once the pause menu has saved and quit.
            assertTrue(host.until("world", "world none", 10).startsWith("world none"), "the pause menu still ends the kept world");
        }
    }

    private static String until(HostSession host, String command, String wanted) throws Exception {
        // Quotes the text so it is matched literally; for example, "(+" would otherwise be an
        // unbalanced regex group.
        return until(host, command, Pattern.compile(Pattern.quote(wanted)));
    }

    /** Repeats the command until its output matches; fails after about 90 s. */
    private static String until(HostSession host, String command, Pattern wanted) throws Exception {
        // The output is matched again so that a miss fails with the command name, the last output
        // and the host log in one message.
        String out = host.until(command, wanted, 90);
        if (!wanted.matcher(out).find()) {
            fail("no " + wanted + " after " + command + ":\n" + out + "\nlog:\n" + host.log());
        }
        return out;
    }
}
