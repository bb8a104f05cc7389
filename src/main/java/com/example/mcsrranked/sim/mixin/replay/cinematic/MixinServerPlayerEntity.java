/*
 * Just before method_7324 calls method_14224, a class_1508 target is swapped for its field_7007
 * value in that same call, and the rest of the method is cancelled. This runs with no cinematic
 * check.
 */
package com.example.mcsrranked.sim.mixin.replay.cinematic;

import net.minecraft.class_1297;
import net.minecraft.class_1508;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_3222.class)
public abstract class MixinServerPlayerEntity {

	@Shadow
	public abstract void method_14224(class_1297 cameraEntity);

	@Inject(method = "method_7324", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_3222;method_14224(Lnet/minecraft/class_1297;)V", shift = At.Shift.BEFORE), cancellable = true)
	public void onAttack(class_1297 target, CallbackInfo ci) {
		if (target instanceof class_1508) {
			this.method_14224(((class_1508) target).field_7007);
			ci.cancel();
		}
	}
}
