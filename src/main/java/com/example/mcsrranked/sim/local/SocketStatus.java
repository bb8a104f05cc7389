package com.example.mcsrranked.sim.local;

/**
 * Each constant's lowercased name picks the projectelo.text.socketmessage.* line shown while it is
 * not CONNECTED.
 */
public enum SocketStatus {
    CONNECTED,
    BANNED,
    OUTDATED;

    public boolean isError() {
        return this == BANNED || this == OUTDATED;
    }

    /**
     * The local simulator connects at once, so no status is a loading one.
     */
    public boolean isLoading() {
        return false;
    }
}
