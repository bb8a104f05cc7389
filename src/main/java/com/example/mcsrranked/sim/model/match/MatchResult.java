/*
 * Holds a winner id string and a time, parsing the id into a UUID only when asked and returning
 * null when no id was set.
 */
package com.example.mcsrranked.sim.model.match;

import com.example.mcsrranked.sim.util.UuidUtils;

import java.util.UUID;

import org.jetbrains.annotations.Nullable;

public class MatchResult {

    @Nullable
    private String uuid;
    private long time;

    public MatchResult() {}

    public MatchResult(@Nullable String uuid, long time) {
        this.uuid = uuid;
        this.time = time;
    }

    @Nullable
    public UUID getWinner() {
        return this.uuid == null ? null : UuidUtils.parse(this.uuid);
    }

    public long getTime() {
        return this.time;
    }

}
