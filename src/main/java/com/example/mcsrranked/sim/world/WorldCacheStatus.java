package com.example.mcsrranked.sim.world;

/**
 * Where a WorldCreator's queued worlds stand: none, being built, or ready to join.
 */
public enum WorldCacheStatus {
    NONE,
    CACHING,
    READY
}
