/*
 * Cancels class_310's method_1507 at its head in two cases. The first is a RankedMainScreen
 * requested while a private room session is active and PrivateRoomNavigationGuard is not allowing
 * parent navigation. The second is a vanilla loading screen while WorldCreator is running and
 * reports the online match as preparing. A null screen always passes through.
 */
package com.example.mcsrranked.sim.mixin;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.gui.PrivateRoomNavigationGuard;
import com.example.mcsrranked.sim.gui.screen.RankedMainScreen;
import com.example.mcsrranked.sim.model.OnlineMatch;
import com.example.mcsrranked.sim.network.RemoteRankedSocketClient;
import com.example.mcsrranked.sim.world.WorldCreator;

import net.minecraft.class_310;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_310.class)
public class MinecraftClientScreenMixin {
	@Inject(method = "method_1507", at = @At("HEAD"), cancellable = true)
	private void mcsrranked$suppressVanillaLoadingScreensDuringRankedPrep(class_437 screen, CallbackInfo ci) {
		if (screen == null) {
			return;
		}
		if (screen instanceof RankedMainScreen && RemoteRankedSocketClient.hasActivePrivateRoomSession() && !PrivateRoomNavigationGuard.isAllowingParentNavigation()) {
			ci.cancel();
			return;
		}

		// From here on, any screen other than a vanilla loading screen passes unchanged.
		if (!WorldCreator.isVanillaLoadingScreen(screen)) {
			return;
		}

		// Without an online match, loading screens are shown as usual.
		OnlineMatch match = MCSRRankedSimulatorClient.getOnlineMatch().orElse(null);
		if (match != null && WorldCreator.getInstance().isRunning() && WorldCreator.isRankedMatchPreparingPublic(match)) {
			ci.cancel();
		}
	}
}
