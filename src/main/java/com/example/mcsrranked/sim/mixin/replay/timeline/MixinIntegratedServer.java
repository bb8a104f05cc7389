/*
 * Records a PlayerPauseTimeLine after method_3748 on class_1132 returns, but only on ticks where
 * field_5524 differs from the value stored at the previous call and the tracker is active. The
 * entry carries the new field_5524 value.
 */
package com.example.mcsrranked.sim.mixin.replay.timeline;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.replay.tracking.PersonalPlayerTracker;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.player.PlayerPauseTimeLine;

import java.util.function.BooleanSupplier;

import net.minecraft.class_1132;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1132.class)
public class MixinIntegratedServer {

    @Shadow private boolean field_5524;

    /**
     * Starts false, so a first call where field_5524 is already true counts as a change.
     */
    @Unique private boolean hasPaused = false;

    @Inject(method = "method_3748", at = @At("RETURN"))
    public void onTick(BooleanSupplier shouldKeepTicking, CallbackInfo ci) {
        // Edge-triggered: a value held across many ticks produces a single entry.
        if (this.hasPaused != this.field_5524) {
            if (MCSRRankedSimulatorClient.getCurrentReplayTracker().map(PersonalPlayerTracker::isActive).orElse(false)) {
                MCSRRankedSimulatorClient.getCurrentReplayTracker().get().addTimeLine(
                        PlayerPauseTimeLine.PlayerPauseTimeLineFactory.INSTANCE.getBuilder()
                                .setPause(this.field_5524)
                                .build());
            }
        }
        // The stored value updates even when the tracker is inactive. For example, if field_5524
        // turns true before tracking starts and stays true, no entry is ever recorded for it.
        this.hasPaused = this.field_5524;
    }

}
