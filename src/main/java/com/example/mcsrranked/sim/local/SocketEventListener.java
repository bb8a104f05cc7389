/*
 * A callback that receives one event's arguments and may throw any exception.
 */
package com.example.mcsrranked.sim.local;

@FunctionalInterface
public interface SocketEventListener {
    void onEvent(SocketPayload payload) throws Exception;
}
