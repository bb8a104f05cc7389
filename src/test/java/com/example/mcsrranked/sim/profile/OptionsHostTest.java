/*
 * Drives one host session through every settings page, clicking each option widget once, and
 * checks the effects while the screen is open: the background texture changes, and the HUD preview
 * moves and then disappears. The options file is read right after the ranked menu opens to capture
 * the defaults, and read again after the session closes. Every key present at first must then hold
 * a different value. A second session on the same game dir then checks that the General and Sound
 * pages show the changed values and that the blurred background is still drawn.
 */
package com.example.mcsrranked.sim.profile;

import static com.example.mcsrranked.sim.profile.ProfileFixture.read;
import static com.example.mcsrranked.sim.profile.ProfileFixture.shows;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mcsrranked.sim.host.HostSession;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Every option changed on the settings screen is saved, shown again after a restart, and read where the code
 * uses it: the background type on the ranked screens, the match HUD (shown, where) on the HUD page's preview.
 */
class OptionsHostTest {
    /** Page, then the widget indices on it (tabs are 0-4, each page's options follow). */
    private static final Map<String, int[]> PAGES = Map.of(
            "General", new int[] {5, 6, 7, 8, 9, 10, 11, 12},
            "HUD", new int[] {6, 7, 8, 9, 10, 11, 12, 13, 5},
            "Chat", new int[] {5, 6, 7},
            "Match", new int[] {5, 6, 7, 8, 9, 10, 11, 12},
            "Sound", new int[] {5, 6, 7, 8, 9});

    @Test
    @Timeout(180)
    void everyOptionIsSavedAndApplied(@TempDir Path gameDir) throws Exception {
        // The test reads the options file from this path under the temporary game dir, so it must
        // match where the host saves its options.
        Path file = gameDir.resolve("config").resolve("mcsrranked_sim").resolve("options.json");
        JsonObject defaults;
        try (HostSession host = new HostSession(gameDir)) {
            host.openRankedMenu();
            // Read before any click, so this object is the baseline that every saved value is
            // compared against.
            defaults = read(file);
            host.command("click Settings");
            // The plain background texture is drawn before any option is changed; the General
            // page's clicks later swap it for the blurred one.
            assertTrue(host.command("textures").contains("mcsrranked:textures/gui/background.png"));

            host.command("click HUD");
            // Positions of the HUD preview's strings before any click, the reference for the
            // position check after widget 13.
            String hudBefore = host.command("textat");
            assertTrue(hudBefore.contains(" Current match"), hudBefore);
            for (String page : new String[] {"General", "HUD", "Chat", "Match", "Sound"}) {
                host.command("click " + page);
                for (int index : PAGES.get(page)) {
                    host.command("click " + index);
                    // The HUD page's indices end with 5, so widget 13 is clicked while the preview
                    // still shows; once the page's last widget is clicked, the preview must be
                    // gone.
                    if (page.equals("HUD") && index == 13) {
                        String hudMoved = host.command("textat");
                        assertNotEquals(at(hudBefore, "Current match"), at(hudMoved, "Current match"), hudMoved);
                    }
                }
                if (page.equals("HUD")) {
                    assertFalse(host.command("textat").contains(" Current match"), "HUD off, no preview");
                }
                if (page.equals("General")) {
                    assertTrue(host.command("textures").contains("mcsrranked:textures/gui/background_blur.png"), "blurred background");
                }
            }
            host.command("key right");
        }

        JsonObject saved = read(file);
        for (Map.Entry<String, JsonElement> option : defaults.entrySet()) {
            // The message names the key and prints the whole saved object, to show which option
            // kept its default.
            assertNotEquals(option.getValue(), saved.get(option.getKey()), option.getKey() + " in\n" + saved);
        }
        try (HostSession host = new HostSession(gameDir)) {
            host.openRankedMenu();
            host.command("click Settings");
            String general = host.command("screen");
            // shows() requires the three lines to be drawn one right after another, in this order.
            assertTrue(shows(general, "Background: Blurred", "Transition: Monochrome", "Spectate at match end: ON"), general);
            assertTrue(host.command("textures").contains("mcsrranked:textures/gui/background_blur.png"));
            host.command("click Sound");
            // Read after the restart, so this value comes from the saved file and not from the
            // first session's state.
            assertTrue(shows(host.command("screen"), "Ghost opacity: 51%"));
        }
    }

    /** Where a string was drawn, from the host's textat output. */
    private static String at(String textat, String text) {
        // Each textat line is trimmed and split at its first space, and the part before that space
        // is taken as the position. For example, "  12,40 Current match" gives "12,40". The first
        // line ending in the text wins; null is returned if none matches.
        for (String line : textat.split("\n")) {
            if (line.endsWith(" " + text)) {
                return line.trim().split(" ", 2)[0];
            }
        }
        return null;
    }
}
