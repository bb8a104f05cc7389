/*
 * Replaces the root command group of each newly built class_531 with the split group from
 * SpectatorSplitMenuHelper. It also makes method_2776 return a freshly created split group. When
 * the helper reports a replay spectate context, both hooks return early and the target's own
 * behaviour stands.
 */
package com.example.mcsrranked.sim.mixin.spectator;

import com.example.mcsrranked.sim.gui.widget.spectator.SpectatorSplitMenuHelper;

import net.minecraft.class_310;
import net.minecraft.class_531;
import net.minecraft.class_535;
import net.minecraft.class_536;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_531.class)
public class SpectatorMenuMixin {
    @Inject(method = "<init>", at = @At("TAIL"))
    private void mcsrranked$replaceRootCommandGroup(class_536 callback, CallbackInfo ci) {
        if (SpectatorSplitMenuHelper.isReplaySpectateContext()) {
            return;
        }
        // The cast through Object is needed because the mixin class is not typed as class_531 at
        // compile time.
        SpectatorSplitMenuHelper.applySplitGroup((class_531)(Object)this, class_310.method_1551());
    }

    @Inject(method = "method_2776", at = @At("HEAD"), cancellable = true)
    private void mcsrranked$provideSplitGroup(CallbackInfoReturnable<class_535> cir) {
        if (SpectatorSplitMenuHelper.isReplaySpectateContext()) {
            return;
        }
        class_535 group = SpectatorSplitMenuHelper.createSplitGroup(class_310.method_1551());
        // A null result from createSplitGroup lets method_2776 run normally. Otherwise a new group
        // is returned on every call in place of the original result.
        if (group != null) {
            cir.setReturnValue(group);
        }
    }
}
