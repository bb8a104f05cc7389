package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.model.OnlinePlayer;

/**
 * What a profile screen is opened for: a player, whose statistics MockStatisticPlayer.fromPlayer
 * then loads (the local account from the local profile store).
 */
public final class ProfileLoader {
    private ProfileLoader() {
    }

    public static OnlinePlayer localProfileQuery() {
        OnlinePlayer local = MCSRRankedSimulatorClient.LOCAL_PLAYER;
        return local != null ? local : MockPlayerFactory.createLocalPlayer();
    }
}
