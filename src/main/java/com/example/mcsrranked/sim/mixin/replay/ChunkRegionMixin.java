/*
 * Cancels method_8649 of class_3233 at its start whenever the replay processor reports
 * shouldStopTick, so the call returns false and its body never runs; with no processor, the
 * Optional falls back to false and the original method runs unchanged.
 */
package com.example.mcsrranked.sim.mixin.replay;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.replay.ReplayProcessor;

import net.minecraft.class_1297;
import net.minecraft.class_3233;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_3233.class)
public class ChunkRegionMixin {
    @Inject(method = "method_8649", at = @At("HEAD"), cancellable = true)
    public void spawnEntity(class_1297 entity, CallbackInfoReturnable<Boolean> cir) {
        if (MCSRRankedSimulatorClient.getReplayProcessor().map(ReplayProcessor::shouldStopTick).orElse(false)) {
            cir.setReturnValue(false);
        }
    }
}
