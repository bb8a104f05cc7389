package com.example.mcsrranked.sim.model;

public enum PlayerStatus {
    ONLINE,
    OFFLINE,
    LEAVE,
    COMPLETE,
    FORFEIT,
    SPECTATOR;

    /**
     * Still connected to the match, whether playing or watching.
     */
    public boolean isOnline() {
        return this != OFFLINE && this != LEAVE;
    }

    /**
     * Watching rather than playing: spectators and players who completed or forfeited.
     */
    public boolean isSpectate() {
        return this == SPECTATOR || this == COMPLETE || this == FORFEIT;
    }
}
