/*
 * Sets field_1840 of class_315 to GammaDefaults.DEFAULT at two points: right after the constructor
 * finishes, and again after method_1636 returns if the value then still equals the stock 1.0.
 */
package com.example.mcsrranked.sim.mixin.options;

import java.io.File;

import net.minecraft.class_310;
import net.minecraft.class_315;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_315.class)
public class MixinGameOptions {

    @Shadow
    public double field_1840;

    @Inject(method = "<init>", at = @At("TAIL"))
    private void mcsrranked$initDefaultGamma(class_310 client, File workingDirectory, CallbackInfo ci) {
        field_1840 = GammaDefaults.DEFAULT;
    }

    @Inject(method = "method_1636", at = @At("RETURN"))
    private void mcsrranked$applyDefaultGamma(CallbackInfo ci) {
        // Any value within 1e-9 of 1.0 counts as the stock value and becomes 5.0. Any other value,
        // such as 0.5, is kept as it is.
        if (Math.abs(field_1840 - GammaDefaults.VANILLA_DEFAULT) < 1.0e-9D) {
            field_1840 = GammaDefaults.DEFAULT;
        }
    }
}
