package com.example.mcsrranked.sim.model;

import org.jetbrains.annotations.Nullable;

/**
 * The local player's queue for one match type, from the moment it starts until an opponent is
 * found.
 */
public class OnlineQueue {
    private final MatchType matchType;
    private final long startTimeMs = System.currentTimeMillis();
    @Nullable
    private OnlinePlayer opponent;

    public OnlineQueue(MatchType matchType) {
        this.matchType = matchType;
    }

    public MatchType getMatchType() {
        return matchType;
    }

    @Nullable
    public OnlinePlayer getOpponent() {
        return opponent;
    }

    public void setOpponent(@Nullable OnlinePlayer opponent) {
        this.opponent = opponent;
    }

    /**
     * True once a real opponent is set (not null, not DUMMY_PLAYER).
     */
    public boolean hasQueued() {
        return opponent != null && opponent != OnlinePlayer.DUMMY_PLAYER;
    }

    public long getQueueDuration() {
        return System.currentTimeMillis() - startTimeMs;
    }
}
