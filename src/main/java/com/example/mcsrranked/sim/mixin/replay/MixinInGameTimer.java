/*
 * Replaces InGameTimer.getRealTimeAttack with a time derived from the replay position. This
 * happens only while a replay processor stops ticking, is not ghost-only, and no online match is
 * playing; otherwise the timer's own value is returned.
 */
package com.example.mcsrranked.sim.mixin.replay;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.replay.ReplayProcessor;
import com.redlimerl.speedrunigt.timer.InGameTimer;

import java.util.Optional;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(InGameTimer.class)
public class MixinInGameTimer {
    /**
     * remap is false because InGameTimer sits outside the game's mapped names, so the method name
     * is matched as written.
     */
    @Inject(method = "getRealTimeAttack", at = @At("HEAD"), cancellable = true, remap = false)
    public void modifySmooth(CallbackInfoReturnable<Long> cir) {
        Optional<ReplayProcessor> replayProcessor = MCSRRankedSimulatorClient.getReplayProcessor();
        if (replayProcessor.isPresent() && replayProcessor.map(p -> p.shouldStopTick() && !p.isGhostModeOnly()).orElse(false) && !MCSRRankedSimulatorClient.getOnlineMatch().map(matchInfo -> matchInfo.getStatus().isPlaying()).orElse(false)) {
            ReplayProcessor replay = replayProcessor.get();
            // File replays multiply ticks by their own milliseconds per tick and truncate to long;
            // live replays use 50 ms per tick, so 1200 ticks show as 60000 ms.
            long displayMs = replay.isFromReplayFile()
                    ? (long) (replay.getCurrentTicks() * replay.getFileReplayMsPerTick())
                    : replay.getCurrentTicks() * 50L;
            cir.setReturnValue(displayMs);
        }
    }
}
