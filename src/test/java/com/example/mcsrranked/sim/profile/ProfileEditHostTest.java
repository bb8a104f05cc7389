/*
 * Writes the fixture profile, then uses one session to enter edit mode with G and change the Elo,
 * country, role, an achievement, optionally the custom skin, and the match list. A second session
 * on the same game dir then checks each change on the profile screen and in edit mode. The skin
 * steps run only when dialogsAnswered reports that the host answers file dialogs. The recorded
 * flag is compared with the texture after the restart, so without dialogs the skin texture must be
 * absent. Numbers after "click" pick widgets by their index on the current screen, so they depend
 * on each screen's layout.
 */
package com.example.mcsrranked.sim.profile;

import static com.example.mcsrranked.sim.profile.ProfileFixture.shows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mcsrranked.sim.host.HostSession;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Profile edit mode (G): statistics, country, role, an achievement, a custom skin and an added then edited
 * match are saved, and a second start on the same game dir shows them again.
 */
class ProfileEditHostTest {
    @Test
    @Timeout(240)
    void editsAreSavedAcrossARestart(@TempDir Path gameDir, @TempDir Path files) throws Exception {
        // The fixture has five matches with ids 1 to 5 and Elo 1530, which sets the numbers
        // checked below: the added match becomes Ranked #6, and the field starts at 1530.
        ProfileFixture.writeProfile(gameDir);
        Path goodSkin = png(files.resolve("skin.png"), 64, 64);
        // 100x50 matches neither 64x64 nor the 64x32 skin file used in ProfileHostTest; the loop
        // below expects this image to be refused and the 64x64 one applied.
        Path badSkin = png(files.resolve("wide.png"), 100, 50);
        boolean skins;
        try (HostSession host = new HostSession(gameDir)) {
            host.openRankedMenu();
            host.command("click 3");
            host.command("key g");
            // The first G press opens a welcome page, and Done must dismiss it before the edit
            // buttons can be reached.
            assertTrue(shows(host.command("screen"), "Edit mode"), "welcome page");
            host.command("click Done");

            host.command("click Edit stats");
            host.command("click 2");
            host.command("type x");
            String stats = host.command("screen");
            // After typing x into the Elo field (widget 2), the field must still read the
            // fixture's 1530, because letters are refused.
            assertTrue(stats.contains("text=\"1530\""), "letters are refused:\n" + stats);
            // Four backspaces clear the four digits of 1530, so the field holds only the newly
            // typed 1650.
            for (int i = 0; i < 4; i++) {
                host.command("key backspace");
            }
            host.command("type 1650");
            host.command("click 11");
            // Widget 11 gets "se"; after the restart the same field reads "SE".
            host.command("type se");
            host.command("click Save");
            // One Role click; after the restart edit mode shows "Role: Stone Pickaxe".
            host.command("click Role");

            host.command("click Achievements");
            host.command("click 7");
            // The achievement typed here and granted is what makes the profile read "Achievements
            // 1/5 (+0)" after the restart.
            host.command("type bestTime");
            host.command("click Grant");
            host.command("click bestTime 1");
            host.command("click Done");

            skins = ProfileFixture.dialogsAnswered(host);
            if (skins) {
                // a later pick loads its own file: refused, applied, refused again, applied again;
                // the last refusal leaves the applied skin stored
                for (Path skin : List.of(badSkin, goodSkin, badSkin, goodSkin, badSkin)) {
                    // pick sets the file that the next file dialog returns; the Custom skin click
                    // then opens that dialog and loads the file.
                    host.command("pick " + skin);
                    host.command("click Custom skin");
                    String message = skin == goodSkin ? "Custom skin applied" : "Custom skin not applied";
                    String shown = host.screenWith(message);
                    assertTrue(shown.contains(message), shown);
                }
                String textures = host.command("textures");
                assertTrue(textures.contains("mcsrranked-simulator:custom_skin/local"), "the stored skin still shows:\n" + textures);
            }

            host.command("click Matches");
            host.command("click Add match");
            // Widget 8 is the opponent nickname field; eight backspaces empty it, so Save is
            // refused with "opponent nickname required" and no match is added.
            host.command("click 8");
            for (int i = 0; i < 8; i++) {
                host.command("key backspace");
            }
            host.command("click Save");
            assertTrue(shows(host.command("screen"), "opponent nickname required"));
            host.command("click 8");
            host.command("type Newcomer");
            host.command("click Save");
            String list = host.command("screen");
            // Splitting on "MatchEntry" gives one more part than there are occurrences; 6 entries
            // means the 5 fixture matches plus the added one.
            assertEquals(6, list.split("MatchEntry").length - 1, list);
            host.command("click 2");
            host.command("click Edit match");
            host.command("click Winner");
            host.command("click 8");
            // Typing after the Winner cycle button appends to the nickname field, turning Newcomer
            // into Newcomers, the name the info screen must show as winner.
            host.command("type s");
            host.command("click Save");
        }

        try (HostSession host = new HostSession(gameDir)) {
            host.openRankedMenu();
            host.command("click 3");
            String profile = host.screenWith("UserProfileScreen");
            assertTrue(shows(profile, "1650"), profile + host.log());
            assertTrue(shows(profile, "Achievements 1/5 (+0)"), profile);
            // The fixture has 4 ranked matches; the added one makes the season count 5, while the
            // total count still reads 4.
            assertTrue(shows(profile, "Ranked (season)", "5", "Ranked (total)", "4"), "the added match counts, the edited total stays:\n" + profile);
            String textures = host.command("textures");
            // The custom skin texture is present after the restart exactly when the skin steps ran
            // in the first session.
            assertEquals(skins, textures.contains("mcsrranked-simulator:custom_skin/local"), textures);

            host.command("key g");
            assertTrue(host.command("screen").contains("\"Role: Stone Pickaxe\""));
            host.command("click Edit stats");
            String stats = host.command("screen");
            assertTrue(stats.contains("text=\"1650\"") && stats.contains("text=\"SE\""), stats);
            host.command("click Cancel");

            host.command("click Matches");
            host.command("key g");
            host.command("click 2");
            String info = host.screenWith("Newcomers");
            // The added match is numbered 6, after fixture ids 1 to 5, and its winner is the
            // edited nickname with a 10:00.000 time.
            assertTrue(info.contains("\n  Ranked #6 - ") && shows(info, "Winner: Newcomers (10:00.000)"), "typed after a cycle button:\n" + info);
            assertFalse(info.contains("Winner: Player"), info);
        }
    }

    private static Path png(Path file, int width, int height) throws Exception {
        // Writes a blank, transparent ARGB image; only its width and height matter to the tests.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB), "png", file.toFile());
        return file;
    }
}
