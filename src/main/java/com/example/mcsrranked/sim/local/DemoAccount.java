package com.example.mcsrranked.sim.local;

import java.nio.charset.StandardCharsets;

/**
 * Identity of the built-in "Simulator" demo player. Matches stored under it belong to whoever
 * plays on this machine and are moved to the real player's UUID.
 */
public final class DemoAccount {
    public static final java.util.UUID UUID =
            java.util.UUID.nameUUIDFromBytes("mcsrranked-simulator:demo-account".getBytes(StandardCharsets.UTF_8));

    private DemoAccount() {
    }
}
