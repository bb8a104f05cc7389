package com.example.mcsrranked.sim.model;

/**
 * The mod's own run clock for a match or race, counted from a wall-clock start; the SpeedRunIGT
 * timer is driven beside it.
 */
public class RunTimer {
    private long startTime = System.currentTimeMillis();
    private long sessionTimeLimit;
    private boolean availableFreePause;
    private long worldLoadPauseLimitMs;
    private int worldLoadPauseCount;

    /**
     * Milliseconds since the start time (the timer's creation until one is set); 0 after a reset.
     */
    public long getIGT() {
        return startTime > 0L ? Math.max(0L, System.currentTimeMillis() - startTime) : 0L;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Clears the start time and every limit.
     */
    public void reset() {
        resetSession();
        sessionTimeLimit = 0L;
        availableFreePause = false;
        worldLoadPauseLimitMs = 0L;
        worldLoadPauseCount = 0;
    }

    /**
     * Clears the start time only, keeping the limits.
     */
    public void resetSession() {
        startTime = 0L;
    }

    public void setSessionTimeLimit(long sessionTimeLimit) {
        this.sessionTimeLimit = sessionTimeLimit;
    }

    public void setAvailableFreePause(boolean availableFreePause) {
        this.availableFreePause = availableFreePause;
    }

    public void setWorldLoadPauseLimit(long limitMs, int count) {
        this.worldLoadPauseLimitMs = limitMs;
        this.worldLoadPauseCount = count;
    }
}
