/*
 * Holds a profile's online times; only the first-online time has a getter here, and defaults gives
 * zero for both online times and no last-ranked time.
 */
package com.example.mcsrranked.sim.model;

import org.jetbrains.annotations.Nullable;

/**
 * When a profile was first and last online (epoch ms, 0 = unknown).
 */
public class ProfileTimestamps {
    private final long firstOnlineMs;
    private final long lastOnlineMs;
    /**
     * Null when no ranked time is known.
     */
    @Nullable
    private final Long lastRankedMs;

    public ProfileTimestamps(long firstOnlineMs, long lastOnlineMs, @Nullable Long lastRankedMs) {
        this.firstOnlineMs = firstOnlineMs;
        this.lastOnlineMs = lastOnlineMs;
        this.lastRankedMs = lastRankedMs;
    }

    public static ProfileTimestamps defaults() {
        return new ProfileTimestamps(0L, 0L, null);
    }

    public long getFirstOnlineMs() {
        return firstOnlineMs;
    }
}
