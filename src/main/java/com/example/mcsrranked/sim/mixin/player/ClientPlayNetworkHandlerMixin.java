/*
 * Keeps a MatchWaitingScreen on top while a WorldCreator world is joined during ranked match
 * preparation. A redirect inside method_11120 replaces the loading screen that method would open
 * with a MatchWaitingScreen. A RETURN injection then repeats the screen check, runs
 * RankedOuterEndSpawnService.applyIfNeeded and passes the online match to
 * MatchFlowHandlers.onPreMatchWorldReady. Both hooks read the shadowed client field_3690 and the
 * online match held by MCSRRankedSimulatorClient.
 */
package com.example.mcsrranked.sim.mixin.player;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.gui.RankedScreenNavigation;
import com.example.mcsrranked.sim.gui.screen.match.MatchWaitingScreen;
import com.example.mcsrranked.sim.local.MatchFlowHandlers;
import com.example.mcsrranked.sim.local.RankedOuterEndSpawnService;
import com.example.mcsrranked.sim.world.WorldCreator;

import net.minecraft.class_2678;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_634;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_634.class)
public abstract class ClientPlayNetworkHandlerMixin {

    @Shadow
    @Final
    private class_310 field_3690;

    /**
     * Every method_1507 call inside method_11120 is routed through here, so the final line must
     * forward the screen unchanged or ordinary joins would lose their screen.
     */
    @Redirect(
        method = "method_11120",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/class_310;method_1507(Lnet/minecraft/class_437;)V"
        )
    )
    private void mcsrranked$redirectLoadingScreenOnGameJoin(class_310 mc, class_437 screen) {
        // All four conditions must hold: a loading screen, a running creator, an online match, and
        // that match still preparing. When no match is present, the Optional yields false and the
        // screen passes through.
        if (mc != null && screen != null
            && WorldCreator.isVanillaLoadingScreen(screen)
            && WorldCreator.getInstance().isRunning()
            && MCSRRankedSimulatorClient.getOnlineMatch()
                .map(WorldCreator::isRankedMatchPreparingPublic)
                .orElse(false)) {

            // If a waiting screen is already shown, it is not reopened, so the existing instance
            // is kept.
            if (!(mc.field_1755 instanceof MatchWaitingScreen)) {
                RankedScreenNavigation.openScreenDirect(mc, new MatchWaitingScreen());
            }
            // Returning here means the loading screen is never opened.
            return;
        }
        mc.method_1507(screen);
    }

    /**
     * Runs after the join handler has finished. The screen check comes first, then the spawn
     * adjustment, then the match callback, and the callback is skipped when no match is online.
     */
    @Inject(method = "method_11120", at = @At("RETURN"))
    private void mcsrranked$afterGameJoin(class_2678 packet, CallbackInfo ci) {
        mcsrranked$ensureMatchWaitingScreen();
        RankedOuterEndSpawnService.applyIfNeeded(field_3690);
        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(MatchFlowHandlers::onPreMatchWorldReady);
    }

    /**
     * Repeats the redirect's preparation check without needing a loading screen, which covers
     * joins where the redirect did not fire. With a null client it does nothing.
     */
    private void mcsrranked$ensureMatchWaitingScreen() {
        if (field_3690 == null) {
            return;
        }
        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            if (WorldCreator.getInstance().isRunning()
                && WorldCreator.isRankedMatchPreparingPublic(match)) {

                if (!(field_3690.field_1755 instanceof MatchWaitingScreen)) {
                    RankedScreenNavigation.openScreenDirect(field_3690, new MatchWaitingScreen());
                }
            }
        });
    }
}
