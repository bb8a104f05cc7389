/*
 * Hooks the end of every class_4067 constructor and, only for the instance built with the
 * translation key "options.gamma", passes GammaDefaults.MAX (5.0) to method_18612; every other
 * instance is left as constructed.
 */
package com.example.mcsrranked.sim.mixin.options;

import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

import net.minecraft.class_4067;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_4067.class)
public abstract class MixinDoubleOption {

    @Shadow
    public abstract void method_18612(float factor);

    /**
     * Injecting at TAIL means the target constructor has already assigned its own fields, so this
     * call is applied last and is not overwritten by the constructor body.
     */
    @Inject(method = "<init>", at = @At("TAIL"))
    private void mcsrranked$extendGammaMax(
        String translationKey,
        double min,
        double max,
        float step,
        Function<?, ?> getIncrementedRangePos,
        BiConsumer<?, ?> setRangePos,
        BiFunction<?, ?, ?> displayStringGetter,
        CallbackInfo ci
    ) {
        // Putting the constant first means a null translation key simply fails the test instead of
        // throwing.
        if ("options.gamma".equals(translationKey)) {
            method_18612(GammaDefaults.MAX);
        }
    }
}
