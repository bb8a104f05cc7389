package com.example.mcsrranked.sim.model;

import java.util.Locale;

/**
 * The id is the wire form sent in p$queue and m$init; PRIVATE is 3.
 */
public enum MatchType {
    RANKED(1),
    CASUAL(2),
    PRIVATE(3),
    EVENT(4);

    private final int id;

    MatchType(int id) {
        this.id = id;
    }

    public int getID() {
        return id;
    }

    public String getKey() {
        return "projectelo.text.matchtype." + name().toLowerCase(Locale.ROOT);
    }

    /**
     * An unknown id gives RANKED, so callers never see null.
     */
    public static MatchType byID(int id) {
        for (MatchType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return RANKED;
    }
}
