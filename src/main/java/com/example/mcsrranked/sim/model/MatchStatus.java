package com.example.mcsrranked.sim.model;

/**
 * Declaration order is the life cycle of a match; callers compare ordinals against RUNNING.
 */
public enum MatchStatus {
    NONE,
    QUEUE,
    IDLE,
    COUNTDOWN,
    START_GEN,
    RUNNING,
    END,
    FINISHED;

    public boolean isPlaying() {
        return this == RUNNING;
    }

    public boolean isPreparing() {
        return this == COUNTDOWN || this == START_GEN;
    }
}
