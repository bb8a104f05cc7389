package com.example.mcsrranked.sim.model;

import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * One player's Elo change in a stored match: the Elo before (eloRate) and the delta (change),
 * either of which may be unknown (null).
 */
public class SimEloChange {
    private final UUID uuid;
    @Nullable
    private final Integer eloRate;
    @Nullable
    private final Integer change;

    public SimEloChange(UUID uuid, @Nullable Integer eloRate, @Nullable Integer change) {
        this.uuid = uuid;
        this.eloRate = eloRate;
        this.change = change;
    }

    public UUID getUuid() {
        return uuid;
    }

    @Nullable
    public Integer getEloRate() {
        return eloRate;
    }

    @Nullable
    public Integer getChange() {
        return change;
    }

    /**
     * Unknown parts count as 0.
     */
    public int getEloAfter() {
        return (eloRate != null ? eloRate : 0) + (change != null ? change : 0);
    }
}
