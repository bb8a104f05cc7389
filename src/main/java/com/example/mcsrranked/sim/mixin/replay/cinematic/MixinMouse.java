/*
 * Runs just before method_1606 calls the player's method_5872 and, while the cinematic mode is
 * active, turns the scaled cursor deltas into changes of the stored pitch and yaw. The original
 * call still runs, because nothing is cancelled.
 */
package com.example.mcsrranked.sim.mixin.replay.cinematic;

import com.example.mcsrranked.sim.replay.tracking.cinematic.CinematicCamera;

import net.minecraft.class_310;
import net.minecraft.class_312;
import net.minecraft.class_3532;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.LocalCapture;

@Mixin(class_312.class)
public class MixinMouse {

	/**
	 * CAPTURE_FAILHARD makes the injection fail if the captured locals do not match the listed
	 * parameter types and order.
	 */
	@Inject(method = "method_1606", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_746;method_5872(DD)V"), locals = LocalCapture.CAPTURE_FAILHARD)
	public void onUpdateMouse(CallbackInfo ci, double mouseX, double mouseY, double cursorDeltaX, double cursorDeltaY,
							  double scaledDeltaX, double scaledDeltaY, int scrollSteps) {

		CinematicCamera cinematicCamera = (CinematicCamera) class_310.method_1551().field_1773.method_19418();

		if (cinematicCamera.ranked$isCinematicActivated()) {
			// These are local copies, so scaling them does not change the values the original
			// method uses. For example, a delta of 20 becomes 3 degrees.
			cursorDeltaX *= 0.15;
			cursorDeltaY *= 0.15;

			cinematicCamera.ranked$setCinematicPitchRotation((float) (cinematicCamera.ranked$getCinematicPitchRotation() + cursorDeltaY));
			cinematicCamera.ranked$setCinematicYawRotation((float) (cinematicCamera.ranked$getCinematicYawRotation() + cursorDeltaX));
			// Only pitch is clamped, and only after the delta is added: 88 plus 5 gives 93, which
			// becomes 90. Yaw has no bounds.
			cinematicCamera.ranked$setCinematicPitchRotation(class_3532.method_15363(cinematicCamera.ranked$getCinematicPitchRotation(), -90, 90));
		}
	}
}
