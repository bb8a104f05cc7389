/*
 * Plays one ranked match, its replay and a private room in a single host session. Each rule is
 * checked through the session's text commands: world and screen dumps, game-rule and difficulty
 * queries, key presses and clicks. The until helper polls a command against a regex, so steps wait
 * for the timer to report paused (the countdown) or running (the run started) rather than sleeping
 * a fixed time. Each key press and click leads to the screen the next step expects, so the steps
 * must stay in this order.
 */
package com.example.mcsrranked.sim.gates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.example.mcsrranked.sim.host.HostSession;

import java.nio.file.Path;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The in-world rule hooks as a player meets them: a ranked match (no timer in the countdown, the match's game rules,
 * no peaceful, F3 and its combos, Ctrl+Ctrl switching the chat mode, the pause menu's bug report opening the logs
 * folder), its replay (the timer can't be completed), then
 * a private room whose rules lock the debug screen, copy location and the F3 combos (no HUD in the countdown).
 */
class InWorldHooksHostTest {
    /**
     * Matches a drawn timer line such as "  1:23.456"; finding no match during the countdown shows
     * that no timer is drawn there.
     */
    private static final Pattern DRAWN_TIME = Pattern.compile("\n  [\\d:]+\\.\\d{3}\n");
    /**
     * Chat text shown when a room rule refuses a command.
     */
    private static final String LOCKED = "Commands are not allowed in this match.";

    @Test
    @Timeout(300)
    void rulesHoldInMatchWorlds(@TempDir Path gameDir) throws Exception {
        try (HostSession host = new HostSession(gameDir)) {
            host.openRankedMenu();
            host.command("click Start match");
            host.command("click Ranked");
            until(host, "world", "timer \\S+ paused", 90);
            String countdown = host.command("screen");
            assertTrue(countdown.contains("MatchWaitingScreen") && !DRAWN_TIME.matcher(countdown).find(), countdown);

            // When the run starts, the world dump must report easy difficulty.
            assertTrue(until(host, "world", "timer \\S+ running", 60).contains("\ndifficulty easy\n"));
            for (String rule : List.of("modifiedPortalBehaviors true", "cleanSpawnBlockEntities true", "generateArtificialLavaPools true",
                    "disableMiningFatigue true", "modifyPiglinBarter true", "noMonsterSpawnInBastion true", "lowerDragonFirstNode true",
                    "replaceZombieSpawner true", "modifiedLootTables true", "standardizedDragonPath true", "doWeatherCycle false",
                    "fixOneShotVelocity true")) {
                // Each "name value" entry becomes the expected reply "name = value"; for example,
                // "doWeatherCycle false" expects "doWeatherCycle = false".
                assertEquals(rule.replace(" ", " = ") + "\n", host.command("gamerule " + rule.split(" ")[0]));
            }
            // Asking for peaceful reports hard instead, while normal is taken as asked.
            assertEquals("difficulty hard\n", host.command("difficulty peaceful"), "peaceful is refused in a match world");
            assertEquals("difficulty normal\n", host.command("difficulty normal"));

            assertTrue(DRAWN_TIME.matcher(host.command("screen")).find(), "the timer once the run starts");
            host.command("key f3");
            assertTrue(host.command("screen").contains("\n  XYZ: "), "F3 opens the debug screen");
            host.command("key f3+c");
            String copied = host.command("screen");
            // F3+C both prints the copy message in chat and leaves the debug screen open.
            assertTrue(copied.contains("\n  [Debug]: Location copied to the clipboard\n") && copied.contains("\n  XYZ: "), copied);
            host.command("key f3+d");
            assertFalse(host.command("screen").contains("[Debug]"), "F3+D clears the chat");
            host.command("key t");
            assertTrue(host.command("screen").contains("\n  Public chat (Ctrl+Ctrl)\n"));
            host.command("key lctrl+rctrl");
            assertTrue(host.command("screen").contains("\n  Private chat (Ctrl+Ctrl)\n"));
            host.command("key lctrl+rctrl");
            assertTrue(host.command("screen").contains("\n  Public chat (Ctrl+Ctrl)\n"));
            // Pasting into the chat field must yield the location copied by F3+C, as a teleport
            // command to 0.50 64.00 0.50.
            host.command("key lctrl+v");
            String pasted = host.command("screen");
            assertTrue(pasted.contains("text=\"/execute in minecraft:overworld run tp @s 0.50 64.00 0.50 0.00 0.00\""), pasted);
            host.command("key escape");
            host.command("key escape");
            host.command("click Report a bug");
            String opened = host.command("click Open logs folder");
            // The command's output names the folder it opened, which must be the game directory's
            // logs folder.
            assertTrue(opened.contains("\nopened " + gameDir.resolve("logs") + "\n"), opened);
            host.command("click Back");
            host.command("key escape");
            // finish ends the run; the result screen with its Done button is awaited before
            // leaving.
            host.command("finish");
            until(host, "screen", "\"Done\"", 60);
            host.command("click Done");
            host.screenWith("RankedMainScreen");

            // My replays (the icon at 387,70), the match just played: finishing during playback completes nothing.
            host.command("click 397 80");
            host.screenWith("ReplayListScreen");
            host.command("click 0");
            host.command("click Watch replay");
            until(host, "world", "timer \\S+ running", 30);
            // Finishing during playback must leave the timer running even after a further second.
            host.command("finish");
            host.command("wait 1");
            assertTrue(Pattern.compile("timer \\S+ running").matcher(host.command("world")).find(), "a replay never completes the timer");
            host.command("key escape");
            host.command("click Exit replay");
            host.screenWith("ReplayListScreen");
            host.command("click Done");
            host.screenWith("RankedMainScreen");

            host.command("click Start match");
            host.command("click Create room");
            host.screenWith("\"Start\"");
            host.command("click Options");
            host.command("click 9");
            host.command("type 12345");
            host.command("click Rules");
            host.command("scroll 250 120 -30");
            for (String rule : List.of("No debug screen", "No copy location", "No F3 shortcuts")) {
                host.command("click " + rule + ": OFF");
            }
            String rules = host.command("screen");
            assertTrue(rules.contains("\"No debug screen: ON\"") && rules.contains("\"No copy location: ON\"") && rules.contains("\"No F3 shortcuts: ON\""), rules);
            host.command("click Done");
            host.command("click Start");
            until(host, "world", "timer \\S+ paused", 60);
            // Checked while the timer is paused, between preparation and the start of the run.
            assertFalse(host.command("screen").contains("XYZ: "), "no HUD while the world is prepared");
            until(host, "world", "timer \\S+ running", 60);
            // Waiting for the XYZ line first shows that the HUD is back once the run starts, so
            // its absence after the F3 presses below is due to the room rule.
            until(host, "screen", "\n  XYZ: ", 10);

            host.command("key f3");
            host.command("key f3");
            assertFalse(host.command("screen").contains("XYZ: "), "F3 opens no debug screen");
            host.command("key t");
            host.command("type /difficulty peaceful");
            host.command("key enter");
            // The command is refused with the locked message instead of changing the difficulty.
            assertTrue(host.command("screen").contains("\n  " + LOCKED + "\n"));
            host.command("key f3+c");
            host.command("key f3+d");
            String locked = host.command("screen");
            // With the F3 shortcuts locked, F3+C prints no [Debug] line and F3+D does not clear
            // the locked message from chat.
            assertTrue(locked.contains("\n  " + LOCKED + "\n") && !locked.contains("[Debug]"), locked);
        }
    }

    /** Repeats the command every half second until its output matches; fails after about {@code seconds}. */
    private static String until(HostSession host, String command, String regex, int seconds) throws Exception {
        Pattern wanted = Pattern.compile(regex);
        // host.until does the polling. The extra find turns a timeout into a failure that shows
        // the last output and the session log.
        String out = host.until(command, wanted, seconds);
        if (!wanted.matcher(out).find()) {
            fail("no " + regex + " after " + command + ":\n" + out + "\nlog:\n" + host.log());
        }
        return out;
    }
}
