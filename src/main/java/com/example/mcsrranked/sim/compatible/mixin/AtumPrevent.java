/*
 * Cancels Atum's scheduleReset at its head unless the simulator allows it; @Pseudo with require =
 * 0 lets the game run when Atum is absent. The checks run in order: shouldAtumCancel, then a
 * warning submitted while a class_442 screen is open, then the APPROVED_ATUM_RESET flag.
 */
package com.example.mcsrranked.sim.compatible.mixin;

import com.example.mcsrranked.sim.world.SimCompatibleWorker;

import net.minecraft.class_310;
import net.minecraft.class_442;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "me/voidxwalker/autoreset/Atum", remap = false)
public class AtumPrevent {
    @Inject(method = "scheduleReset()V", at = @At("HEAD"), cancellable = true, require = 0)
    private static void onTryReset(CallbackInfo ci) {
        if (SimCompatibleWorker.shouldAtumCancel()) {
            ci.cancel();
            return;
        }
        class_310 client = class_310.method_1551();
        // Only a true result from submitAtumWarning cancels here.
        if (client != null && client.field_1755 instanceof class_442 && SimCompatibleWorker.submitAtumWarning()) {
            ci.cancel();
            return;
        }
        if (!SimCompatibleWorker.APPROVED_ATUM_RESET) {
            ci.cancel();
        }
    }
}
