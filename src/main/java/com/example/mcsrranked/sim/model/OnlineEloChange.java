/*
 * Immutable record of one player's Elo before and after a match, with the change derived from
 * them.
 */
package com.example.mcsrranked.sim.model;

import java.util.UUID;

public class OnlineEloChange {
    private final UUID uuid;
    private final int oldElo;
    private final int newElo;

    public OnlineEloChange(UUID uuid, int oldElo, int newElo) {
        this.uuid = uuid;
        this.oldElo = oldElo;
        this.newElo = newElo;
    }

    public UUID getUuid() {
        return uuid;
    }

    public int getOldElo() {
        return oldElo;
    }

    public int getNewElo() {
        return newElo;
    }

    /**
     * Positive for a gain: 1500 to 1520 gives 20, and 1520 to 1490 gives -30.
     */
    public int getDelta() {
        return newElo - oldElo;
    }
}
