package com.example.mcsrranked.sim.model.gamemode;

/**
 * The plain race: no extra settings.
 */
public final class DefaultGameMode extends GameMode {

    public DefaultGameMode() {
        super("default");
    }

}
