/*
 * Masks listed words in chat text. A static initializer reads a UTF-8 word list resource once,
 * when the class loads, and compiles one case-insensitive whole-word pattern for each non-blank
 * line. mask then runs the patterns in file order over the message and replaces each hit with as
 * many asterisks as it has characters. Any load failure is logged instead of thrown, and while the
 * list is empty mask returns its input unchanged.
 */
package com.example.mcsrranked.sim.util;

import com.example.mcsrranked.sim.MCSRRankedSimulatorMod;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;

public final class ChatFilterUtils {
    private static final List<Pattern> FILTER_PATTERNS = new ArrayList<>();

    static {
        // Throwing on a null stream sends a missing resource into the same catch below, so the
        // problem is logged and class loading still succeeds.
        try (InputStream is = ChatFilterUtils.class.getResourceAsStream("/assets/mcsrranked/filter/en_us.txt")) {
            if (is == null) {
                throw new IllegalStateException("Missing /assets/mcsrranked/filter/en_us.txt");
            }
            String words = IOUtils.toString(is, StandardCharsets.UTF_8);
            // \R matches any line break, including \r\n. Trimming then drops stray spaces, and
            // blank lines are skipped.
            for (String line : words.split("\\R")) {
                String word = line.trim();
                if (word.isEmpty()) {
                    continue;
                }
                // Pattern.quote makes regex characters in a word literal, so no entry can fail to
                // compile. The \b anchors stop a word matching inside a longer one, so "cat"
                // leaves "concatenate" alone.
                FILTER_PATTERNS.add(Pattern.compile("(?i)\\b" + Pattern.quote(word) + "\\b"));
            }
        } catch (Exception e) {
            MCSRRankedSimulatorMod.LOGGER.error("[ChatFilter] Failed to load filter list", e);
        }
    }

    private ChatFilterUtils() {
    }

    public static String mask(String message) {
        if (message == null || message.isEmpty() || FILTER_PATTERNS.isEmpty()) {
            return message;
        }
        String masked = message;
        // Each pattern runs on the previous pass's output. Asterisks are not word characters, so a
        // masked word still leaves a boundary for the next pattern.
        for (Pattern pattern : FILTER_PATTERNS) {
            Matcher matcher = pattern.matcher(masked);
            StringBuffer sb = new StringBuffer();
            while (matcher.find()) {
                // The replacement holds only asterisks, so the $ and \ handling of
                // appendReplacement never applies. The length is kept, so "heck" becomes "****".
                matcher.appendReplacement(sb, repeat('*', matcher.group().length()));
            }
            matcher.appendTail(sb);
            masked = sb.toString();
        }
        return masked;
    }

    /**
     * Reached from mask only with the length of a match. That match holds a whole non-empty word,
     * so count is at least 1 there.
     */
    private static String repeat(char c, int count) {
        if (count <= 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder(count);
        for (int i = 0; i < count; i++) {
            sb.append(c);
        }
        return sb.toString();
    }
}
