/*
 * Measures a friend message in half-width units and checks it against a limit of 200 units (100
 * full-width × 2). Counting goes by Unicode code point, so a surrogate pair counts as one
 * character.
 */
package com.example.mcsrranked.sim.friends;

/**
 * 好友消息按字符权重计算长度：1 全角 = 2 半角，上限 200 半角单位（约 100 全角 / 200 半角字符）。
 */
public final class FriendMessageWeight {

    public static final int MAX_FULL_WIDTH_UNITS = 100;
    public static final int MAX_HALF_UNITS = MAX_FULL_WIDTH_UNITS * 2;
    public static final int MAX_CHAR_COUNT = 200;

    private FriendMessageWeight() {
    }

    public static boolean fits(String text) {
        return measureHalfUnits(text) <= MAX_HALF_UNITS;
    }

    /**
     * Walks the string one code point at a time and adds each weight. For example, "ab" plus one
     * character in 0x4E00–0x9FFF gives 1 + 1 + 2 = 4. Null or empty text gives 0, which always
     * fits.
     */
    public static int measureHalfUnits(String text) {
        if (text == null || text.isEmpty()) {
            return 0;
        }
        int total = 0;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            total += halfUnitsForCodePoint(cp);
            // The index advances by charCount so that a supplementary code point (two chars) is
            // weighed once and not split into lone surrogates.
            i += Character.charCount(cp);
        }
        return total;
    }

    /**
     * Only code points up to 0x7F and those in 0xFF61–0xFF9F cost 1. Every other code point
     * returns 2, whether or not the script check matches, so an accented Latin letter also counts
     * 2.
     */
    private static int halfUnitsForCodePoint(int cp) {
        if (cp <= 0x7F) {
            return 1;
        }
        if (cp >= 0xFF61 && cp <= 0xFF9F) {
            return 1;
        }
        if (cp >= 0xFF01 && cp <= 0xFF5E) {
            return 2;
        }
        if (isCjkOrWideScript(cp)) {
            return 2;
        }
        return 2;
    }

    /**
     * Checks fixed code point ranges first and then falls back to Character.UnicodeBlock lookups
     * for the listed CJK, kana and Hangul blocks.
     */
    private static boolean isCjkOrWideScript(int cp) {
        if (cp >= 0x3000 && cp <= 0x303F) {
            return true;
        }
        if (cp >= 0x3040 && cp <= 0x30FF) {
            return true;
        }
        if (cp >= 0x3400 && cp <= 0x4DBF) {
            return true;
        }
        if (cp >= 0x4E00 && cp <= 0x9FFF) {
            return true;
        }
        if (cp >= 0xAC00 && cp <= 0xD7AF) {
            return true;
        }
        if (cp >= 0xF900 && cp <= 0xFAFF) {
            return true;
        }
        if (cp >= 0x20000 && cp <= 0x2CEAF) {
            return true;
        }
        Character.UnicodeBlock block = Character.UnicodeBlock.of(cp);
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || block == Character.UnicodeBlock.HIRAGANA
                || block == Character.UnicodeBlock.KATAKANA
                || block == Character.UnicodeBlock.HANGUL_SYLLABLES
                || block == Character.UnicodeBlock.HANGUL_JAMO
                || block == Character.UnicodeBlock.HANGUL_COMPATIBILITY_JAMO;
    }
}
