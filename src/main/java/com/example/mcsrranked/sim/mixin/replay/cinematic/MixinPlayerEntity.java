/*
 * While the cinematic mode is active, forces method_21824 to return false at its head, so the
 * original body never runs. Otherwise the method is left untouched.
 */
package com.example.mcsrranked.sim.mixin.replay.cinematic;

import com.example.mcsrranked.sim.replay.tracking.cinematic.CinematicCamera;

import net.minecraft.class_1657;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1657.class)
public class MixinPlayerEntity {

	@Inject(method = "method_21824", at = @At("HEAD"), cancellable = true)
	public void onShouldDismount(CallbackInfoReturnable<Boolean> cir) {
		CinematicCamera cinematicCamera = (CinematicCamera) class_310.method_1551().field_1773.method_19418();

		if (cinematicCamera.ranked$isCinematicActivated()) {
			cir.setReturnValue(false);
		}
	}
}
