/*
 * From the fixture profile plus a blank 64x32 skin file named after the rival's UUID, one session
 * checks the profile statistics. It then opens match 4's details and downloads its replay from a
 * local server on the CDN port. Next it compares the rank on the leaderboard, then sets the Elo to
 * 0 in edit mode and checks that the leaderboard shows the player as unranked. The rank captured
 * from the profile is reused in the leaderboard check, so these steps must stay in this order.
 */
package com.example.mcsrranked.sim.profile;

import static com.example.mcsrranked.sim.profile.ProfileFixture.shows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mcsrranked.sim.host.HostSession;
import com.example.mcsrranked.sim.host.StandInServerProcess;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The profile from the main menu shows statistics computed from the saved history; a match opens its details
 * (with a rival's head from a skin file), and its replay, once downloaded, can be watched; the leaderboard agrees on
 * the rank, and an Elo of 0 is unranked.
 */
class ProfileHostTest {
    @Test
    @Timeout(180)
    void profileShowsComputedStatistics(@TempDir Path gameDir) throws Exception {
        ProfileFixture.writeProfile(gameDir);
        Path skins = Files.createDirectories(gameDir.resolve("config").resolve("mcsrranked_skins"));
        // The file name keeps the UUID's dashes, while the texture id checked later drops them.
        ImageIO.write(new BufferedImage(64, 32, BufferedImage.TYPE_INT_ARGB), "png", skins.resolve(ProfileFixture.RIVAL + ".png").toFile());
        try (HostSession host = new HostSession(gameDir)) {
            host.openRankedMenu();
            host.command("click 3");
            String profile = host.screenWith("UserProfileScreen");
            // Traced from the fixture: ranked ids 1, 2, 4 and 5 give 4 ranked, with 3 wins and 1
            // loss. The best streak of 2 is ids 1 and 2, and the current streak of 1 is id 5 after
            // the loss at id 4. Elo ranges from 1498 to 1530. The best time, 10:10.000, is id 5's
            // 610000 ms; this is faster than the other ranked wins (11:40, 10:40), and the casual
            // 500000 ms is not counted.
            assertTrue(shows(profile, "Ranked (season)", "4", "Ranked (total)", "4", "Casual (season)", "1",
                    "Ranked W / L", "3 / 1", "Casual W / L", "1 / 0", "Win streak (now / best)", "1 / 2",
                    "Highest / lowest Elo", "1530 / 1498", "Best time", "10:10.000"), profile + host.log());
            assertTrue(shows(profile, "1530"), profile);
            assertTrue(shows(profile, "Elo history", "1530", "1498"), profile);
            // Captures the rank, drawn as "#" and digits at a three-space indent and followed by
            // the phase points line "7".
            Matcher rank = Pattern.compile("\n   #(\\d+)\n  7\n").matcher(profile);
            assertTrue(rank.find(), "rank, then phase points, in\n" + profile);

            host.command("click Matches");
            String list = host.command("screen");
            assertTrue(shows(list, "Ranked - Win", "10:10.000"), list);
            host.command("click 3");
            String info = host.screenWith("Winner:");
            assertTrue(info.contains("UserMatchInfoScreen") && info.contains("\n  Ranked #4 - "), info);
            // Match 4 is the rival's win; 900000 ms is drawn as 15:00.000.
            assertTrue(shows(info, "Winner: Rival (15:00.000)"), info);
            // The player's row shows the Elo before the match, 1530, and the change, -16.
            assertTrue(shows(info, "Player", "1530 -16"), info);
            assertTrue(host.command("textures").contains("mcsrranked-simulator:custom_skin/" + ProfileFixture.RIVAL.replace("-", "")),
                    "the rival's head from the skin file");
            try (StandInServerProcess cdn = StandInServerProcess.onCdnPort()) {
                for (int i = 0; i < 4; i++) {
                    cdn.command("match"); // the fourth is match 4, with its replay on the CDN
                }
                host.command("click Download replay");
                host.command("type fetched");
                host.command("click Download");
                // The test passes once a "Watch replay" button with a position and size appears on
                // the polled screen.
                Pattern watch = Pattern.compile("\"Watch replay\" at \\S+ \\S+\n");
                assertTrue(watch.matcher(host.until("screen", watch, 10)).find(), "watchable once downloaded\n" + host.log());
            }

            host.command("click Back");
            host.command("click Back");
            host.command("click 4");
            String board = host.screenWith("LeaderboardMenuScreen");
            // The leaderboard must show the same rank number that the profile showed.
            assertTrue(shows(board, "Player") && board.contains("\n   #" + rank.group(1) + "\n"), board);

            host.command("click Back");
            host.command("click 3");
            host.command("key g");
            host.command("click Done");
            host.command("click Edit stats");
            // Widget 2 is the Elo field; four backspaces clear 1530 so that only 0 remains.
            host.command("click 2");
            for (int i = 0; i < 4; i++) {
                host.command("key backspace");
            }
            host.command("type 0");
            host.command("click Save");
            host.command("click Back");
            host.command("click 4");
            String unranked = host.screenWith("LeaderboardMenuScreen");
            // Neither a rank nor any " #" may appear once the Elo is 0.
            assertTrue(shows(unranked, "Unranked") && !unranked.contains(" #"), "no Elo, no rank:\n" + unranked);
        }
    }
}
