/*
 * Gates two methods of SpeedRunIGT's InGameTimer, which is targeted by name with remapping off.
 * complete is cancelled while a replay from a file is active. It is also cancelled when an online
 * match exists and either the timer's category does not match that match or the match is not
 * gameplay-interactable. setCategory is cancelled when the new category differs from the online
 * match's category, or while a weekly race is playing.
 */
package com.example.mcsrranked.sim.mixin;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.model.race.WeeklyRace;
import com.example.mcsrranked.sim.replay.ReplayProcessor;
import com.example.mcsrranked.sim.world.TimerBridge;
import com.redlimerl.speedrunigt.timer.category.RunCategory;

import java.util.Objects;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "com/redlimerl/speedrunigt/timer/InGameTimer", remap = false)
public class TimerGuardMixin {

	@Inject(method = "complete(JZ)V", at = @At("HEAD"), cancellable = true, remap = false)
	private static void onCompleteCancel(long endTime, boolean canSendPacket, CallbackInfo ci) {
		ReplayProcessor fileReplay = MCSRRankedSimulatorClient.CURRENT_REPLAY;
		// All three conditions are required: an active replay that did not come from a file falls
		// through to the match checks below.
		if (fileReplay != null && fileReplay.isActive() && fileReplay.isFromReplayFile()) {
			ci.cancel();
			return;
		}

		boolean blocked = MCSRRankedSimulatorClient.getOnlineMatch()
				.map(match -> {
					// The timer is looked up inside the map, so it is fetched only when an online
					// match exists.
					Object timer = TimerBridge.getTimer();
					return !TimerBridge.timerCategoryMatchesMatch(timer, match) || !match.isGameplayInteractable();
				})
				.orElse(false);
		if (blocked) {
			ci.cancel();
		}
	}

	// Prevent SpeedRunIGT from switching to a category other than the current match's,
	// and from changing category at all while a weekly race is being played.
	@Inject(method = "setCategory", at = @At("HEAD"), cancellable = true, remap = false)
	public void onChangeCategory(RunCategory category, boolean canSendPacket, CallbackInfo ci) {
		// Objects.equals treats two null categories as equal instead of throwing. With no online
		// match, only the weekly race check can block the change.
		boolean blocked = MCSRRankedSimulatorClient.getOnlineMatch()
				.map(match -> !Objects.equals(match.getOption().getCategory(), category))
				.orElse(false)
				|| MCSRRankedSimulatorClient.getCurrentRace()
				.map(WeeklyRace::isPlaying)
				.orElse(false);
		if (blocked) {
			ci.cancel();
		}
	}
}
