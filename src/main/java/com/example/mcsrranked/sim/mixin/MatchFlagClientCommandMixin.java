/*
 * Wraps the reads of class_310.field_1765 inside three class_637 methods so that each read yields
 * null instead of the stored class_239 while the online match has DISABLE_COPY_LOCATION enabled.
 * All three wrappers share one check, so the flag affects them together; with no online match
 * every read goes through original.call unchanged.
 */
package com.example.mcsrranked.sim.mixin;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.model.MatchFlag;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.class_239;
import net.minecraft.class_310;
import net.minecraft.class_637;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_637.class)
public class MatchFlagClientCommandMixin {
	@WrapOperation(method = "method_9269", at = @At(value = "FIELD", target = "Lnet/minecraft/class_310;field_1765:Lnet/minecraft/class_239;"))
	private class_239 hideCrosshairForEntitySuggest(class_310 instance, Operation<class_239> original) {
		return shouldHideCrosshairForCopy() ? null : original.call(instance);
	}

	@WrapOperation(method = "method_17771", at = @At(value = "FIELD", target = "Lnet/minecraft/class_310;field_1765:Lnet/minecraft/class_239;"))
	private class_239 hideCrosshairForBlockPositionSuggest(class_310 instance, Operation<class_239> original) {
		return shouldHideCrosshairForCopy() ? null : original.call(instance);
	}

	@WrapOperation(method = "method_17772", at = @At(value = "FIELD", target = "Lnet/minecraft/class_310;field_1765:Lnet/minecraft/class_239;"))
	private class_239 hideCrosshairForPositionSuggest(class_310 instance, Operation<class_239> original) {
		return shouldHideCrosshairForCopy() ? null : original.call(instance);
	}

	/**
	 * No match status is looked at here: the flag alone decides for whatever match getOnlineMatch
	 * returns, whether or not it is still playing.
	 */
	private static boolean shouldHideCrosshairForCopy() {
		return MCSRRankedSimulatorClient.getOnlineMatch()
				.map(m -> m.getOption().getFlag().isEnableFlag(MatchFlag.Type.DISABLE_COPY_LOCATION))
				.orElse(false);
	}
}
