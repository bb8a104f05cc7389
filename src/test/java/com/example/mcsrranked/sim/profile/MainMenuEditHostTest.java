/*
 * Drives the ranked main menu in a host session over the five-match profile written by
 * ProfileFixture, checking each step both in the screen text and in files under the game's config
 * folder. The background steps run only when the host answers file dialogs, and the texture list
 * from Settings confirms which background is bound after each change. The New player part then
 * checks the wiped profile on the profile screen and in the saved JSON.
 */
package com.example.mcsrranked.sim.profile;

import static com.example.mcsrranked.sim.profile.ProfileFixture.read;
import static com.example.mcsrranked.sim.profile.ProfileFixture.shows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mcsrranked.sim.host.HostSession;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Main menu edit mode (G): a picked image becomes a type's background (a file that is no image is refused)
 * and reset removes it; "New player" wipes the local profile only once confirmed.
 */
class MainMenuEditHostTest {
    @Test
    @Timeout(180)
    void backgroundPickerAndNewPlayer(@TempDir Path gameDir, @TempDir Path files) throws Exception {
        ProfileFixture.writeProfile(gameDir);
        Path image = files.resolve("bg.png");
        // A blank 320×180 RGB PNG is accepted, while notes.png has the same extension but text
        // inside, so the refusal depends on content rather than the file name.
        ImageIO.write(new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB), "png", image.toFile());
        Path notImage = Files.writeString(files.resolve("notes.png"), "not an image");
        Path stored = gameDir.resolve("config").resolve("mcsrranked_backgrounds").resolve("default.png");
        Path profile = gameDir.resolve("config").resolve("mcsrranked_sim_profile.json");
        try (HostSession host = new HostSession(gameDir)) {
            host.openRankedMenu();
            host.command("key g");
            // Without dialog support in the host, the background steps are skipped and only the
            // New player part runs.
            if (ProfileFixture.dialogsAnswered(host)) {
                host.command("click Change background");
                host.command("pick " + notImage);
                host.command("click Default");
                // A one-second wait after the click comes before each file check.
                host.command("wait 1");
                assertFalse(Files.exists(stored), "not an image: refused");
                host.command("pick " + image);
                host.command("click Default");
                host.command("wait 1");
                assertTrue(Files.exists(stored));
                host.command("click Settings");
                // Once the file exists, the texture list shown under Settings must name the custom
                // default background.
                assertTrue(host.command("textures").contains("mcsrranked-simulator:custom_background/default"));
                host.command("click Done");
                host.command("click Reset");
                assertFalse(Files.exists(stored));
                host.command("click Settings");
                String textures = host.command("textures");
                assertTrue(textures.contains("mcsrranked:textures/gui/background.png") && !textures.contains("custom_background"), textures);
                host.command("click Done");
            }

            // Buttons are clicked by number, and the next assertion confirms that button 5 opens
            // the New player prompt.
            host.command("click 5");
            assertTrue(shows(host.command("screen"), "New player", "This wipes your local profile: Elo, match history and achievements."));
            host.command("click No");
            assertTrue(host.command("screen").contains("RankedMainScreen"));
            // After No, the fixture's five matches are still in the saved file.
            assertEquals(5, read(profile).getAsJsonArray("matches").size(), "kept without confirmation");
            host.command("click 5");
            host.command("click Yes");
            // screenWith returns the screen once it shows the Start match label, and button 3 then
            // opens UserProfileScreen.
            host.screenWith("\"Start match\"");
            host.command("click 3");
            String wiped = host.screenWith("UserProfileScreen");
            // The wiped profile screen must show 2000, zero ranked games for season and total, and
            // "-" as best time, and the host log is appended on failure.
            assertTrue(shows(wiped, "2000") && shows(wiped, "Ranked (season)", "0", "Ranked (total)", "0")
                    && shows(wiped, "Best time", "-"), wiped + host.log());
            JsonObject saved = read(profile);
            // The saved file agrees with the screen: no matches and zero phase points.
            assertEquals(0, saved.getAsJsonArray("matches").size(), saved.toString());
            assertEquals(0, saved.get("phasePoints").getAsInt());
        }
    }
}
