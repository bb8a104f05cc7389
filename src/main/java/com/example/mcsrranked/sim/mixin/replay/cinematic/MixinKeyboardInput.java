/*
 * Runs after each method_3129 call and, while the cinematic mode is active, changes the stored
 * distance by 0.4 per tick from two inherited input flags. The result is clamped to the range 0.5
 * to 32.
 */
package com.example.mcsrranked.sim.mixin.replay.cinematic;

import com.example.mcsrranked.sim.replay.tracking.cinematic.CinematicCamera;

import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_743;
import net.minecraft.class_744;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_743.class)
public class MixinKeyboardInput extends class_744 {

	@Inject(method = "method_3129", at = @At("TAIL"))
	public void onTick(boolean slowDown, CallbackInfo ci) {
		CinematicCamera cinematicCamera = (CinematicCamera) class_310.method_1551().field_1773.method_19418();

		if (cinematicCamera.ranked$isCinematicActivated()) {
			// field_3904 wins when both flags are set. For example, 31.8 plus 0.4 gives 32.2,
			// which is clamped to 32. The setter is called even with no key held, which keeps the
			// previous and current distances in step.
			cinematicCamera.ranked$setCinematicDistance(class_3532.method_15363(cinematicCamera.ranked$getCinematicDistance() + 0.4f * (this.field_3904 ? 1 : this.field_3903 ? -1 : 0), 0.5f, 32f));
		}
	}
}
