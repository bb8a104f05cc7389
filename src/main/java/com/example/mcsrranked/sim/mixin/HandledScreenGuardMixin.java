/*
 * Applies the RankedScreenNavigation abort check to class_465 screens: at the head of method_25394
 * and method_25393 it requests the abort and cancels the call when shouldAbortPlayerBoundScreen
 * holds, the same guard that GameMenuScreenMixin uses.
 */
package com.example.mcsrranked.sim.mixin;

import com.example.mcsrranked.sim.gui.RankedScreenNavigation;

import net.minecraft.class_310;
import net.minecraft.class_465;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_465.class)
public abstract class HandledScreenGuardMixin {

    @Inject(method = "method_25394", at = @At("HEAD"), cancellable = true)
    private void mcsrranked$guardRender(CallbackInfo ci) {
        // The client comes from class_310.method_1551() because this mixin declares no field to
        // read it from.
        final var client = class_310.method_1551();
        if (RankedScreenNavigation.shouldAbortPlayerBoundScreen(client)) {
            RankedScreenNavigation.abortPlayerBoundScreenIfNeeded(client);
            ci.cancel();
        }
    }

    @Inject(method = "method_25393", at = @At("HEAD"), cancellable = true)
    private void mcsrranked$guardTick(CallbackInfo ci) {
        final var client = class_310.method_1551();
        if (RankedScreenNavigation.shouldAbortPlayerBoundScreen(client)) {
            RankedScreenNavigation.abortPlayerBoundScreenIfNeeded(client);
            ci.cancel();
        }
    }
}
