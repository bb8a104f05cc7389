/*
 * Adds an orbiting view to the mixed-in class. The keyboard and mouse mixins change its stored
 * distance, pitch and yaw through the CinematicCamera accessors, and onRenderCamera reads them
 * each frame. While the mode is on, the view is aimed at the focused replay entity's target and
 * rotated by the stored angles. It is then placed at the target's blended position and pushed by
 * the blended distance, and the local player is moved to that spot before the original method is
 * cancelled. In any other case the shadowed entity and flag are restored from the method's own
 * arguments.
 */
package com.example.mcsrranked.sim.mixin.replay.cinematic;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.replay.ReplayEntityTracker;
import com.example.mcsrranked.sim.replay.ReplayProcessor;
import com.example.mcsrranked.sim.replay.tracking.cinematic.CinematicCamera;

import java.util.Optional;

import net.minecraft.class_1297;
import net.minecraft.class_1922;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_3610;
import net.minecraft.class_3612;
import net.minecraft.class_4184;
import net.minecraft.class_638;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_4184.class)
public abstract class MixinCamera implements CinematicCamera {

	@Shadow
	private class_1297 field_18711;

	@Shadow
	private boolean field_18719;

	@Shadow
	private float field_18722;
	@Shadow
	private float field_18721;
	@Shadow
	private float field_18718;
	@Shadow
	private float field_18717;

	/**
	 * prevCinematicDistance holds the distance from before the last setter call so rendering can
	 * blend old and new by tickDelta; both start at 5, so the first frame has no jump.
	 */
	@Unique
	private float prevCinematicDistance = 5f, cinematicDistance = 5f, cinematicPitch = 30f, cinematicYaw = 30f;
	@Unique
	private boolean cinematicActivate = false;

	@Shadow
	protected abstract void method_19324(double distance, double yOffset, double xOffset);

	@Shadow
	protected abstract void method_19325(float yRot, float xRot);

	@Shadow
	protected abstract void method_19327(double x, double y, double z);

	@Shadow
	public abstract float method_19329();

	@Shadow
	public abstract class_243 method_19326();

	@Override
	public void ranked$setCinematicDistance(float distance) {
		// Saving the old value before overwriting is what allows the blend; the keyboard mixin
		// calls this every tick, so prev catches up to the current value on a tick with no key
		// held.
		this.prevCinematicDistance = this.cinematicDistance;
		this.cinematicDistance = distance;
	}

	@Override
	public float ranked$getCinematicDistance() {
		return this.cinematicDistance;
	}

	@Override
	public void ranked$setCinematicPitchRotation(float angle) {
		this.cinematicPitch = angle;
	}

	@Override
	public float ranked$getCinematicPitchRotation() {
		return this.cinematicPitch;
	}

	@Override
	public void ranked$setCinematicYawRotation(float angle) {
		this.cinematicYaw = angle;
	}

	@Override
	public float ranked$getCinematicYawRotation() {
		return this.cinematicYaw;
	}

	@Override
	public void ranked$setCinematicActive(boolean active) {
		this.cinematicActivate = active;
	}

	@Override
	public boolean ranked$isCinematicActivated() {
		// With no replay processor, or one whose shouldStopTick is false, this is false even when
		// the flag is set, so every cinematic hook in these mixins stays off.
		return this.cinematicActivate && MCSRRankedSimulatorClient.getReplayProcessor().map(ReplayProcessor::shouldStopTick).orElse(false);
	}

	@Inject(method = "method_19321", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_4184;method_19325(FF)V", ordinal = 0), cancellable = true)
	public void onRenderCamera(class_1922 area, class_1297 focusedEntity, boolean thirdPerson, boolean inverseView, float tickDelta, CallbackInfo ci) {

		// The local player is needed both for the world comparison and for the final method_5641
		// call, so a null player falls through to the restoring branch.
		class_746 player = class_310.method_1551().field_1724;
		if (this.ranked$isCinematicActivated() && player != null) {

			// Set to true up front; every early-return path below replaces it with the vanilla
			// thirdPerson argument.
			this.field_18719 = true;

			// This check always holds here, because ranked$isCinematicActivated already required a
			// present processor.
			if (MCSRRankedSimulatorClient.getReplayProcessor().isPresent()) {
				ReplayProcessor processor = MCSRRankedSimulatorClient.getReplayProcessor().get();
				Optional<ReplayEntityTracker> replayEntity = processor.getFocusedTracker().map(tracker -> tracker.getReplayPlayerTracker().getEntityTracker());
				// No focused tracker, or an entity that is not visible, gives false. Vanilla
				// values are then restored and the method returns without cancelling, so the
				// original code runs.
				if (!replayEntity.map(ReplayEntityTracker::isVisible).orElse(false)) {
					this.field_18719 = thirdPerson;
					this.field_18711 = focusedEntity;
					return;
				}

				// Only a class_638 area replaces the focus; any other area keeps whatever
				// field_18711 already holds.
				if (area instanceof class_638) {
					this.field_18711 = replayEntity.get().getTarget();
				}
			}

			if (this.field_18711 == null) {
				this.field_18719 = thirdPerson;
				this.field_18711 = focusedEntity;
				return;
			}

			// Returning here does not cancel, so the original method continues with field_18711
			// still set to the target and the third-person flag still true.
			if (this.field_18711.field_6002 == null || !this.field_18711.field_6002.method_27983().equals(player.field_6002.method_27983())) return;

			// Arguments go yaw first, then pitch, matching the shadowed method_19325(yRot, xRot)
			// order.
			this.method_19325(this.ranked$getCinematicYawRotation(), this.ranked$getCinematicPitchRotation());

			// Each axis blends the target's previous-tick field with its current coordinate by
			// tickDelta, and the height also adds a blend of field_18722 and field_18721.
			this.method_19327(
					class_3532.method_16436(tickDelta, this.field_18711.field_6014, this.field_18711.method_23317()),
					class_3532.method_16436(tickDelta, this.field_18711.field_6036, this.field_18711.method_23318())
							+ class_3532.method_16439(tickDelta, this.field_18722, this.field_18721),
					class_3532.method_16436(tickDelta, this.field_18711.field_5969, this.field_18711.method_23321())
			);

			// The distance is negated before the call. Going from 5 to 5.4 at tickDelta 0.5 passes
			// -5.2.
			this.method_19324(class_3532.method_16439(tickDelta, -this.prevCinematicDistance, -this.ranked$getCinematicDistance()), 0, 0);

			// The player is placed at the computed view position, lowered by the target's
			// method_18381(method_18376()) value, and given the field_18718 and field_18717
			// angles.
			player.method_5641(
					this.method_19326().field_1352,
					this.method_19326().field_1351 - this.field_18711.method_18381(this.field_18711.method_18376()),
					this.method_19326().field_1350,
					this.field_18718,
					this.field_18717
			);

			// Cancelling skips the rest of the original method, which would otherwise reposition
			// the view.
			ci.cancel();

		} else {
			this.field_18719 = thirdPerson;
			this.field_18711 = focusedEntity;
		}
	}

	@Inject(method = "method_19334", at = @At("HEAD"), cancellable = true)
	public void updateFluidState(CallbackInfoReturnable<class_3610> cir) {
		if (this.ranked$isCinematicActivated()) {
			// While active, a fixed fluid state from field_15906 is returned instead of running
			// the original lookup.
			cir.setReturnValue(class_3612.field_15906.method_15785());
		}
	}
}
