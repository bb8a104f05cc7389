/*
 * Collects the texture identifiers the main code can ask for, from four sources. These are every
 * static identifier field of GuiIdentifiers, the rank and seed-background helpers applied to each
 * enum value, and flags for two-letter codes quoted in MockPlayerFactory. The fourth is literal
 * new class_2960("mcsrranked…", "….png") calls in any main source. Each collected id whose
 * namespace starts with mcsrranked and whose path ends in .png must exist as a regular file at
 * assets/<namespace>/<path>.
 */
package com.example.mcsrranked.sim;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mcsrranked.sim.gui.GuiIdentifiers;
import com.example.mcsrranked.sim.model.OverworldSeedType;
import com.example.mcsrranked.sim.model.PlayerTier;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.class_2960;

import org.junit.jupiter.api.Test;

/** Every PNG the main code names under the mod's namespaces is in the assets folder. */
class TexturePathsTest {
    /**
     * Only constructor calls whose two arguments are both plain string literals match; identifiers
     * built from variables are covered only through the GuiIdentifiers sources above.
     */
    private static final Pattern LITERAL_ID =
            Pattern.compile("new class_2960\\(\\s*\"(mcsrranked[^\"]*)\"\\s*,\\s*\"([^\"]+\\.png)\"\\s*\\)");

    @Test
    void everyNamedTextureExists() throws Exception {
        Set<class_2960> ids = new HashSet<>();
        for (Field f : GuiIdentifiers.class.getDeclaredFields()) {
            // f.get(null) needs a static field, which is why non-static fields are filtered out
            // here.
            if (Modifier.isStatic(f.getModifiers()) && f.getType() == class_2960.class) {
                ids.add((class_2960) f.get(null));
            }
        }
        for (PlayerTier tier : PlayerTier.values()) {
            ids.add(GuiIdentifiers.rank(tier.getId()));
        }
        for (OverworldSeedType type : OverworldSeedType.values()) {
            // UNKNOWN is skipped, so no background image is required for it.
            if (type != OverworldSeedType.UNKNOWN) {
                ids.add(GuiIdentifiers.seedBackground(type.name().toLowerCase(Locale.ROOT)));
            }
        }
        // The country codes the simulator gives players (the demo account, previews, random opponents).
        Matcher code = Pattern.compile("\"([a-z]{2})\"").matcher(read(Paths.get(
                "src/main/java/com/example/mcsrranked/sim/local/MockPlayerFactory.java")));
        while (code.find()) {
            // The code "xx" is excluded from the flag check.
            if (!"xx".equals(code.group(1))) {
                ids.add(GuiIdentifiers.flag(code.group(1)));
            }
        }
        try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
            for (Path p : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java"))::iterator) {
                Matcher m = LITERAL_ID.matcher(read(p));
                while (m.find()) {
                    ids.add(new class_2960(m.group(1), m.group(2)));
                }
            }
        }
        Set<String> missing = new TreeSet<>();
        int seen = 0;
        for (class_2960 id : ids) {
            // Ids outside the mod's namespaces, or with paths not ending in .png, are neither
            // counted nor checked.
            if (id.method_12836().startsWith("mcsrranked") && id.method_12832().endsWith(".png")) {
                seen++;
                if (!Files.isRegularFile(Paths.get("src/main/resources/assets", id.method_12836(), id.method_12832()))) {
                    missing.add(id.toString());
                }
            }
        }
        // Requiring more than 40 checked paths makes a scan that quietly found almost nothing
        // fail, such as after a source file moves.
        assertTrue(seen > 40, "too few texture paths found: " + seen);
        assertTrue(missing.isEmpty(), "missing textures: " + missing);
    }

    private static String read(Path p) throws IOException {
        return new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
    }
}
