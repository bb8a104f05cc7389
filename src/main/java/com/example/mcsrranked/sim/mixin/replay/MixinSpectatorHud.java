/*
 * Overrides class_365.method_1981 when the open class_531's current group, obtained via
 * method_2776, is an InteractableCommandGroup. The returned value is built from field_2198, the
 * current method_658 time and the group's interact time. With no class_531, or any other group
 * type, the original method runs.
 */
package com.example.mcsrranked.sim.mixin.replay;

import com.example.mcsrranked.sim.gui.widget.replay.InteractableCommandGroup;

import net.minecraft.class_535;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(net.minecraft.class_365.class)
public class MixinSpectatorHud {
    @Shadow private long field_2198;
    @Shadow private net.minecraft.class_531 field_2200;

    @Inject(method = "method_1981", at = @At("HEAD"), cancellable = true)
    public void redirectMenuHeight(CallbackInfoReturnable<Float> cir) {
        if (this.field_2200 == null) return;
        class_535 group = this.field_2200.method_2776();
        if (!(group instanceof InteractableCommandGroup)) return;
        // Elapsed is divided by 500 and passed to method_15363 with bounds 0 and 1; for example,
        // an elapsed of 250 gives 0.5 before that call.
        long elapsed = this.field_2198 - net.minecraft.class_156.method_658() + ((InteractableCommandGroup) group).getInteractTime();
        cir.setReturnValue(net.minecraft.class_3532.method_15363((elapsed) / 500.0F, 0.0F, 1.0F));
    }
}
