/*
 * Makes method_5851 of class_1297 return false at its start whenever the shadowed field_6002 is
 * null, so the rest of that method never runs without a class_1937 attached; a non-null field_6002
 * leaves it unchanged.
 */
package com.example.mcsrranked.sim.mixin.replay;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(net.minecraft.class_1297.class)
public class MixinEntity {
    @Shadow
    public net.minecraft.class_1937 field_6002;

    @Inject(method = "method_5851", at = @At("HEAD"), cancellable = true)
    public void onCheckGlowing(CallbackInfoReturnable<Boolean> cir) {
        if (this.field_6002 == null) {
            cir.setReturnValue(false);
        }
    }
}
