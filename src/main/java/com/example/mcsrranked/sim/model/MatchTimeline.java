/*
 * Immutable record of which player reached which split and at what time in milliseconds.
 */
package com.example.mcsrranked.sim.model;

import java.util.UUID;

/**
 * One split of one player in a live match.
 */
public class MatchTimeline {
    private final UUID playerUuid;
    private final MatchSplit split;
    private final long timeMs;

    /**
     * Stores the values as given; null arguments are not rejected.
     */
    public MatchTimeline(UUID playerUuid, MatchSplit split, long timeMs) {
        this.playerUuid = playerUuid;
        this.split = split;
        this.timeMs = timeMs;
    }

    public UUID getPlayerUuid() {
        return playerUuid;
    }

    public MatchSplit getSplit() {
        return split;
    }

    public long getTimeMs() {
        return timeMs;
    }
}
