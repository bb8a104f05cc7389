/*
 * Lists the presence states a friend can show. fromString parses a raw value without regard to
 * case.
 */
package com.example.mcsrranked.sim.friends;

import java.util.Locale;

public enum FriendPresence {
    ONLINE,
    OFFLINE,
    DND,
    IN_RANKED,
    IN_PRIVATE,
    AFK;

    /**
     * Upper-cases with Locale.ROOT so parsing does not depend on the default locale. "dnd" gives
     * DND, while null or an unknown value such as "busy" gives OFFLINE.
     */
    public static FriendPresence fromString(String raw) {
        if (raw == null) return OFFLINE;
        try {
            return FriendPresence.valueOf(raw.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return OFFLINE;
        }
    }
}
