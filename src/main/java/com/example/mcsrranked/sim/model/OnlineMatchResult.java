/*
 * Holds the outcome fixed at construction, plus forfeit, peak and rank details that setters fill
 * in later.
 */
package com.example.mcsrranked.sim.model;

import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * The end of a match: winner (null for a draw), final time and Elo changes. Peak and rank are -1
 * until set; they belong to the local player.
 */
public class OnlineMatchResult {
    private final UUID id;
    @Nullable
    private final UUID winner;
    private final long time;
    private final List<OnlineEloChange> eloChanges;
    /**
     * False until setForfeited is called; the constructor does not take it.
     */
    private boolean forfeited;
    /**
     * -1 means not set; setUpdatedPeak and setUpdatedRank each set both values of their pair
     * together.
     */
    private int beforePeak = -1;
    private int afterPeak = -1;
    private int beforeRank = -1;
    private int afterRank = -1;

    public OnlineMatchResult(UUID id, @Nullable UUID winner, long time, List<OnlineEloChange> eloChanges) {
        this.id = id;
        this.winner = winner;
        this.time = time;
        // The list is kept by reference, so later changes by the caller show through
        // getEloChanges.
        this.eloChanges = eloChanges;
    }

    @Nullable
    public UUID getWinner() {
        return winner;
    }

    public long getTime() {
        return time;
    }

    /**
     * Returns the same field as getTime.
     */
    public long getFinalTime() {
        return time;
    }

    public List<OnlineEloChange> getEloChanges() {
        return eloChanges;
    }

    public boolean isForfeited() {
        return forfeited;
    }

    public void setForfeited(boolean forfeited) {
        this.forfeited = forfeited;
    }

    public void setUpdatedPeak(int beforePeak, int afterPeak) {
        this.beforePeak = beforePeak;
        this.afterPeak = afterPeak;
    }

    public int getBeforePeak() {
        return beforePeak;
    }

    public int getAfterPeak() {
        return afterPeak;
    }

    public void setUpdatedRank(int beforeRank, int afterRank) {
        this.beforeRank = beforeRank;
        this.afterRank = afterRank;
    }

    public int getBeforeRank() {
        return beforeRank;
    }

    public int getAfterRank() {
        return afterRank;
    }
}
