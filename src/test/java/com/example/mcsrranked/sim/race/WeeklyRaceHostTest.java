package com.example.mcsrranked.sim.race;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mcsrranked.sim.host.HostSession;
import com.example.mcsrranked.sim.local.MockWeeklyRaceData;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The weekly race as a player runs it: the week's race from the match menu, a live run left through the
 * pause menu (nothing recorded), a live run in a world with the week's seeds and rules, finished (result screen, then
 * the time on the leaderboard), then raced as a ghost.
 */
class WeeklyRaceHostTest {
    @Test
    @Timeout(240)
    void raceIsPlayedAndItsTimeShownOnTheLeaderboard(@TempDir Path gameDir) throws Exception {
        try (HostSession host = new HostSession(gameDir)) {
            host.openRankedMenu();
            host.command("click Start match");
            host.command("click Weekly race");
            String info = host.until("screen", "Seed: ", 30);
            assertTrue(info.contains("RaceInfoScreen \"Weekly race #" + MockWeeklyRaceData.currentWeekId() + "\""), info);
            assertTrue(info.contains("  Rules: clean spawn, lava pools, no bastion monsters, lower first dragon node, ranked loot\n")
                    && info.contains("  No time yet\n") && info.contains("  #10 "), info);
            assertFalse(info.contains("\"Play\" at 59,212 100x20 inactive"), info);

            host.command("click Play");
            assertTrue(host.until("world", " running\n", 30).contains("player Player survival"), host.log());
            host.command("key escape");
            host.command("click Save and go to the title screen");
            assertTrue(host.command("screen").contains("LeaveRaceConfirmScreen"), host.log());
            host.command("click Yes");
            String left = host.until("screen", "Seed: ", 30);
            assertTrue(left.contains("RaceInfoScreen") && left.contains("  No time yet\n"), left);
            assertTrue(host.command("world").contains("world none"));

            host.command("click Play");
            String world = host.until("world", " running\n", 30);
            // Each dimension generates from the week's own seed for it, not from the overworld's.
            MockWeeklyRaceData.Seeds seeds = MockWeeklyRaceData.create(MockWeeklyRaceData.currentWeekId()).seeds;
            assertTrue(world.contains("\nseeds overworld " + seeds.overworldSeed + " nether " + seeds.netherSeed + " end " + seeds.theEndSeed + "\n"), world);
            // The week's rules (the flags shown above) are the world's game rules; later weeks keep the standardized fortress spawn.
            for (String rule : List.of("cleanSpawnBlockEntities true", "generateArtificialLavaPools true", "noMonsterSpawnInBastion true",
                    "standardizedDragonPath false", "lowerDragonFirstNode true", "modifiedLootTables true", "immediatelyDragonPerch false",
                    "updatedRngVersion false", "standardizedFortressSpawn true")) {
                assertEquals(rule.replace(" ", " = ") + "\n", host.command("gamerule " + rule.split(" ")[0]));
            }
            host.command("advance minecraft:story/mine_stone");
            host.command("wait 1");
            assertTrue(host.command("finish").startsWith("finished 0:0"), host.log());
            String result = host.until("screen", "RaceResultScreen", 30);
            assertTrue(result.contains("\"Done\"") && result.contains(" inactive") && result.contains("  Final time: 0:0"), result);
            assertTrue(result.contains("  Your best: 0:0") && result.contains("  Place 1 of 11\n"), result);
            String ended = host.until("screen", "\"Done\" at 113,200 200x20\n", 30);
            assertTrue(ended.contains("\"Done\" at 113,200 200x20\n"), ended);
            host.command("click Done");
            String after = host.until("screen", "Your best", 30);
            assertTrue(after.contains("RaceInfoScreen") && after.contains("  #1 Player\n"), after);
            assertTrue(host.command("world").contains("world none"));

            // The finished run is kept as the ghost of the player's record: picked, it runs beside the next live run.
            host.command("click 213 76");
            assertTrue(host.command("screen").contains("  Ghost: Player\n"), host.log());
            host.command("click Play");
            String ghost = host.until("world", "\nnamed Player\n", 30);
            assertTrue(ghost.contains(" running\n") && ghost.contains("\nnamed Player\n"), ghost + host.log());
        }
    }
}
