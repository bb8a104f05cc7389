package com.example.mcsrranked.sim.model;

import java.util.UUID;

/**
 * One timeline row of a stored match; type is a MatchSplit type or an advancement id.
 */
public class SimMatchTimeline {
    private final UUID uuid;
    private final String type;
    private final long time;

    public SimMatchTimeline(UUID uuid, String type, long time) {
        this.uuid = uuid;
        this.type = type;
        this.time = time;
    }

    public UUID getUuid() {
        return uuid;
    }

    public String getType() {
        return type;
    }

    public long getTime() {
        return time;
    }
}
