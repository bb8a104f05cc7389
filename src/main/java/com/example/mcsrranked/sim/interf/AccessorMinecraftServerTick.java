/*
 * Exposes a last-tick time accessor whose default implementation returns zero.
 */
package com.example.mcsrranked.sim.interf;

public interface AccessorMinecraftServerTick {
    default long ranked$getLastTickTime() {
        return 0L;
    }
}
