/*
 * Cancels class_329's method_1753 at its head when the vanilla HUD should be hidden, and rewrites
 * its method_1542 check so that it reads false while an online match is in a playing status.
 * shouldHideVanillaHud checks in this order: a spectator exemption, then a RankedScreen that
 * declines the match HUD, then a running WorldCreator that is preparing a ranked match, and
 * finally an online match that is preparing or is RUNNING with its timer not yet started.
 */
package com.example.mcsrranked.sim.mixin;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.config.SimulatorOptions;
import com.example.mcsrranked.sim.gui.RankedScreen;
import com.example.mcsrranked.sim.model.MatchStatus;
import com.example.mcsrranked.sim.world.WorldCreator;

import net.minecraft.class_310;
import net.minecraft.class_329;
import net.minecraft.class_4587;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_329.class)
public class InGameHudMixin {
	@Inject(method = "method_1753", at = @At("HEAD"), cancellable = true)
	private void mcsrranked$suppressVanillaHudDuringBootstrap(class_4587 matrices, float tickDelta, CallbackInfo ci) {
		if (shouldHideVanillaHud()) {
			ci.cancel();
		}
	}

	/**
	 * The spectator exemption is checked first, so it wins over every hide rule below. With no
	 * client instance nothing is hidden.
	 */
	private static boolean shouldHideVanillaHud() {
		class_310 client = class_310.method_1551();
		if (client == null) {
			return false;
		}
		if (shouldKeepSpectatorHud(client)) {
			return false;
		}
		if (client.field_1755 instanceof RankedScreen && !((RankedScreen) client.field_1755).shouldRenderMatchHud()) {
			return true;
		}
		if (WorldCreator.getInstance().isRunning() && WorldCreator.isRankedMatchPreparingNow()) {
			return true;
		}

		return MCSRRankedSimulatorClient.getOnlineMatch()
				.map(match -> match.isPreparing() || (match.getStatus() == MatchStatus.RUNNING && !match.isTimerStarted()))
				.orElse(false);
	}

	/**
	 * Needs a non-null field_1724 whose method_7325 is true and the spectate-at-ends option on.
	 * After that, AVAILABLE_TELEPORT alone is enough; otherwise the online match must be END or
	 * FINISHED, and with no match the HUD is not kept.
	 */
	private static boolean shouldKeepSpectatorHud(class_310 client) {
		if (client.field_1724 == null || client.field_1724.method_7325() == false || SimulatorOptions.get().isSpectateAtEnds() == false) {
			return false;
		}

		if (MCSRRankedSimulatorClient.AVAILABLE_TELEPORT) {
			return true;
		}

		return MCSRRankedSimulatorClient.getOnlineMatch()
				.map(match -> match.getStatus() == MatchStatus.END || match.getStatus() == MatchStatus.FINISHED)
				.orElse(false);
	}

	@Redirect(
			method = "method_1753",
			at = @At(value = "INVOKE", target = "Lnet/minecraft/class_310;method_1542()Z")
	)
	private boolean mcsrranked$renderTitlesDuringRankedPlay(class_310 client) {
		// The vanilla result is ANDed with "no online match, or its status is not playing". With
		// no match the original value passes through unchanged.
		return client.method_1542() && MCSRRankedSimulatorClient.getOnlineMatch()
				.map(match -> !match.getStatus().isPlaying())
				.orElse(true);
	}
}
