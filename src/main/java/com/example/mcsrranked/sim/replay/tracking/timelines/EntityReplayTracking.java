package com.example.mcsrranked.sim.replay.tracking.timelines;

/**
 * True while the entity is near the recording player and its movement is being recorded.
 */
public interface EntityReplayTracking {
    boolean ranked$isTracking();
}
