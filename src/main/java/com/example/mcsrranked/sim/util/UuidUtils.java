package com.example.mcsrranked.sim.util;

import java.util.UUID;

/**
 * Parses UUIDs in the dashed form and in the 32-hex form without dashes.
 */
public final class UuidUtils {
    private UuidUtils() {
    }

    /**
     * Throws IllegalArgumentException for null or malformed input.
     */
    public static UUID parse(String raw) {
        if (raw == null) {
            throw new IllegalArgumentException("null uuid");
        }
        String s = raw.trim();
        if (s.length() == 32 && s.indexOf('-') < 0) {
            s = s.substring(0, 8) + "-" + s.substring(8, 12) + "-" + s.substring(12, 16) + "-"
                    + s.substring(16, 20) + "-" + s.substring(20);
        }
        return UUID.fromString(s);
    }
}
