/*
 * Pushes the match's current room options to the local simulator as a p$edit_room event, built
 * from the option's wire arguments.
 */
package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.model.MatchOption;
import com.example.mcsrranked.sim.model.OnlineMatch;

/**
 * Sends private room option changes to the simulator.
 */
public final class PrivateRoomSync {

    private PrivateRoomSync() {
    }

    public static void emitEditRoom(OnlineMatch match) {
        if (match == null) {
            return;
        }
        MatchOption opt = match.getOption();
        LocalRankedSimulator.getInstance()
                .emit("p$edit_room", opt.toEditRoomWireArgs());
    }
}
