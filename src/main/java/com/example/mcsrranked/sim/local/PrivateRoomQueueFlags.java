package com.example.mcsrranked.sim.local;

/**
 * Flag values for private room queue requests.
 */
public final class PrivateRoomQueueFlags {

    /** Join as spectator instead of a competing player. */
    public static final int JOIN_AS_SPECTATOR = 1;

    /**
     * Holds constants only; the private constructor prevents instances.
     */
    private PrivateRoomQueueFlags() {
    }
}
