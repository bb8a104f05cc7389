package com.example.mcsrranked.sim.replay.tracking.timelines;

/**
 * Queues work to run once right after the client world has ticked its entities.
 */
public interface AfterWorldTick {
    void ranked$addRunnableAfterWorldTick(Runnable runnable);
}
