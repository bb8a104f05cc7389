/*
 * After class_531 is constructed, swaps in a different root command group. A replay spectator,
 * meaning the processor stops ticking or is active in ghost-only mode, gets
 * RootReplayCommandGroup, told whether an online match is playing. Otherwise, on a qualifying
 * integrated server, RootSplitTeleportCommandGroup is set up for the stored run splits. That
 * server needs a single world, an empty method_14571 list and an empty method_14580 array. In
 * every other case the constructor's own group stays.
 */
package com.example.mcsrranked.sim.mixin.replay;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.gui.widget.replay.RootReplayCommandGroup;
import com.example.mcsrranked.sim.gui.widget.spectator.RootSplitTeleportCommandGroup;
import com.example.mcsrranked.sim.mixin.access.SpectatorMenuAccessor;
import com.example.mcsrranked.sim.world.RunSplitState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(net.minecraft.class_531.class)
public class MixinSpectatorMenu {

    /**
     * Counts by iterating method_3738; a server with exactly one world returns 1, which is the
     * only count the split menu accepts.
     */
    private static int countServerWorlds(net.minecraft.class_1132 server) {
        int count = 0;
        for (net.minecraft.class_3218 ignored : server.method_3738()) {
            count++;
        }
        return count;
    }

    @Inject(method = "<init>", at = @At("TAIL"))
    private void redirectInitCommandGroup(net.minecraft.class_536 closeCallback, CallbackInfo ci) {
        boolean replaySpectator = MCSRRankedSimulatorClient.getReplayProcessor()
                .map(processor -> processor.shouldStopTick() || (processor.isActive() && processor.isGhostModeOnly()))
                .orElse(false);
        if (replaySpectator) {
            boolean playing = MCSRRankedSimulatorClient.getOnlineMatch()
                    .map(match -> match.getStatus().isPlaying())
                    .orElse(false);
            ((SpectatorMenuAccessor) this).mcsrranked$setCurrentGroup(new RootReplayCommandGroup(playing));
            // Returning here keeps the split menu from replacing the replay group.
            return;
        }

        net.minecraft.class_310 client = net.minecraft.class_310.method_1551();
        net.minecraft.class_1132 server = client.method_1576();
        // The split menu is only considered when method_18854 and method_1496 are true and
        // method_3806 is false.
        if (server != null && server.method_18854() && !server.method_3806() && client.method_1496()) {
            if (!server.method_3760().method_14571().isEmpty()
                    || server.method_3760().method_14580().length != 0
                    || countServerWorlds(server) != 1) {
                return;
            }

            // Looks up the "run_splits" entry through method_30002's method_17983 storage, with
            // RunSplitState::new passed as the factory. A null result leaves the constructor's
            // group in place.
            RunSplitState splits = server.method_30002().method_17983()
                    .method_17924(RunSplitState::new, "run_splits");
            if (splits != null) {
                ((SpectatorMenuAccessor) this).mcsrranked$setCurrentGroup(new RootSplitTeleportCommandGroup(splits));
            }
        }
    }
}
