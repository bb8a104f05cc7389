/*
 * Cancels QueUIScreen's method_25419 at its head whenever
 * PrivateRoomNavigationGuard.shouldSuppressParentOnClose accepts this screen, so its usual close
 * handling is skipped; otherwise the method runs normally.
 */
package com.example.mcsrranked.sim.mixin;

import com.example.mcsrranked.sim.gui.PrivateRoomNavigationGuard;
import com.mcsrranked.queui.gui.screen.QueUIScreen;

import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(QueUIScreen.class)
public class QueUIScreenOnCloseGuardMixin {
	@Inject(method = "method_25419", at = @At("HEAD"), cancellable = true)
	private void mcsrranked$suppressParentOnPrivateRoomTransition(CallbackInfo ci) {
		if (PrivateRoomNavigationGuard.shouldSuppressParentOnClose((class_437) (Object) this)) {
			ci.cancel();
		}
	}
}
