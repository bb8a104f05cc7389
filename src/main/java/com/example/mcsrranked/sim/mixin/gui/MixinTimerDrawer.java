/*
 * Cancels the draw method of the TimerDrawer class, targeted by name without remapping, at its
 * start in two cases. The first is when an online match exists whose status is anything but
 * RUNNING. The second is when the current screen in field_1755 is a RankedScreen whose
 * shouldRenderMatchHud returns false. With no online match and any other screen, drawing proceeds
 * normally.
 */
package com.example.mcsrranked.sim.mixin.gui;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.gui.RankedScreen;
import com.example.mcsrranked.sim.model.MatchStatus;
import com.example.mcsrranked.sim.model.OnlineMatch;

import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "com/redlimerl/speedrunigt/timer/TimerDrawer", remap = false)
public abstract class MixinTimerDrawer {
    @Shadow @Final private class_310 client;

    @Inject(
            method = "draw",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private void mcsrranked$hideDuringPreMatch(CallbackInfo ci) {
        OnlineMatch match = MCSRRankedSimulatorClient.getOnlineMatch().orElse(null);
        // A null match means there is no online match, which does not block drawing; the return
        // keeps the screen check from running after a cancel.
        if (match != null && match.getStatus() != MatchStatus.RUNNING) {
            ci.cancel();
            return;
        }

        if (this.client.field_1755 instanceof RankedScreen && !((RankedScreen) this.client.field_1755).shouldRenderMatchHud()) {
            ci.cancel();
        }
    }
}
