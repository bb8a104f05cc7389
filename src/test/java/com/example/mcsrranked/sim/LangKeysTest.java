/*
 * Checks that every string literal in the main Java sources shaped like a full translation key
 * under either mod prefix has an entry in some en_us.json under the assets folder. It first
 * gathers the keys of every such language file. It then scans each source file's literals and
 * records each miss together with its file name. The paths are relative, so the test depends on
 * the working directory being the project root.
 */
package com.example.mcsrranked.sim;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/** Every full translation key written as a literal in the main sources is in a language file. */
class LangKeysTest {
    /**
     * Matches literals that start with either prefix and a dot, contain no whitespace and do not
     * end in a dot; "projectelo.menu." is therefore not checked, while "projectelo.menu.title" is.
     */
    private static final Pattern KEY = Pattern.compile("^(projectelo|mcsrranked_simulator)\\.\\S*[^.]$");

    @Test
    void everyLiteralKeyIsTranslated() throws IOException {
        Set<String> translated = new HashSet<>();
        try (Stream<Path> files = Files.walk(Paths.get("src/main/resources/assets"))) {
            for (Path p : (Iterable<Path>) files::iterator) {
                if (p.endsWith(Paths.get("lang", "en_us.json"))) {
                    try (Reader r = Files.newBufferedReader(p, StandardCharsets.UTF_8)) {
                        JsonObject o = new JsonParser().parse(r).getAsJsonObject();
                        o.entrySet().forEach(e -> translated.add(e.getKey()));
                    }
                }
            }
        }
        Set<String> missing = new TreeSet<>();
        // Counting the matches makes the test fail when the scan finds no keys at all, such as
        // when it runs from another directory, instead of passing on nothing.
        int seen = 0;
        try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
            for (Path p : (Iterable<Path>) files::iterator) {
                if (!p.toString().endsWith(".java")) {
                    continue;
                }
                for (String literal : stringLiterals(new String(Files.readAllBytes(p), StandardCharsets.UTF_8))) {
                    if (KEY.matcher(literal).matches()) {
                        seen++;
                        if (!translated.contains(literal)) {
                            // Because missing is a TreeSet, the failure message lists the misses
                            // in sorted order.
                            missing.add(literal + " (" + p.getFileName() + ")");
                        }
                    }
                }
            }
        }
        assertTrue(seen > 0, "no keys found");
        assertTrue(missing.isEmpty(), "untranslated keys: " + missing);
    }

    /** String literals outside comments; escapes are left as written. */
    private static Set<String> stringLiterals(String src) {
        Set<String> out = new HashSet<>();
        Matcher m = Pattern.compile("//[^\\n]*|/\\*.*?\\*/|'(?:\\\\.|[^'\\\\])*'|\"((?:\\\\.|[^\"\\\\])*)\"", Pattern.DOTALL).matcher(src);
        while (m.find()) {
            if (m.group(1) != null) {
                out.add(m.group(1));
            }
        }
        return out;
    }
}
