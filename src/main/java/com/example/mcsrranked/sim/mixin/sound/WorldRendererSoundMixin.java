/*
 * Changes how the class_761 target renders and plays sounds. An injection at HEAD cancels
 * method_22710 whenever the shadowed field_4085 is null. Three WrapOperation handlers sit around
 * chosen calls inside method_8564 and method_8567. Each handler multiplies the volume argument by
 * a factor from SimulatorOptions and passes every other argument through unchanged. When a
 * handler's sound or block check fails, its factor is 1, so other sounds that reach the same call
 * site keep their own volume.
 */
package com.example.mcsrranked.sim.mixin.sound;

import com.example.mcsrranked.sim.config.SimulatorOptions;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.class_1159;
import net.minecraft.class_2338;
import net.minecraft.class_2397;
import net.minecraft.class_2680;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_638;
import net.minecraft.class_757;
import net.minecraft.class_761;
import net.minecraft.class_765;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_761.class)
public class WorldRendererSoundMixin {

    /**
     * Shadow of the target's own field, read only by the null check in the injection below.
     */
    @Shadow
    private class_638 field_4085;

    @Inject(method = "method_22710", at = @At("HEAD"), cancellable = true)
    private void mcsrranked$skipRenderWithoutWorld(
            class_4587 matrices,
            float tickDelta,
            long limitTime,
            boolean renderBlockOutline,
            class_4184 camera,
            class_757 gameRenderer,
            class_765 lightmapTextureManager,
            class_1159 matrix4f,
            CallbackInfo ci
    ) {
        // With no field_4085 value, cancelling at HEAD skips the whole body of method_22710, so
        // none of it runs against a null field.
        if (this.field_4085 == null) {
            ci.cancel();
        }
    }

    /**
     * ordinal = 2 picks the third matching method_8486 call inside method_8564. The identity check
     * below leaves any other sound played at that site at its own volume.
     */
    @WrapOperation(
            method = "method_8564",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_638;method_8486(DDDLnet/minecraft/class_3414;Lnet/minecraft/class_3419;FFZ)V",
                    ordinal = 2
            )
    )
    private void scaleDragonDeathSound(class_638 world, double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch, boolean useDistance, Operation<Void> original) {
        // Compares by identity against class_3417.field_14773. For example, a volume of 5.0 with
        // an option value of 0.5 forwards 2.5, and any other sound keeps a multiplier of 1.
        float mult = (sound == class_3417.field_14773) ? SimulatorOptions.get().getDragonDeathSoundVolume() : 1f;
        original.call(world, x, y, z, sound, category, volume * mult, pitch, useDistance);
    }

    /**
     * ordinal = 1 selects the second matching method_8486 call in method_8564, a different site
     * from the handler above.
     */
    @WrapOperation(
            method = "method_8564",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_638;method_8486(DDDLnet/minecraft/class_3414;Lnet/minecraft/class_3419;FFZ)V",
                    ordinal = 1
            )
    )
    private void scaleEndPortalFilledSound(class_638 world, double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch, boolean useDistance, Operation<Void> original) {
        float mult = (sound == class_3417.field_19197) ? SimulatorOptions.get().getEndPortalFilledVolume() : 1f;
        original.call(world, x, y, z, sound, category, volume * mult, pitch, useDistance);
    }

    @WrapOperation(
            method = "method_8567",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_638;method_2947(Lnet/minecraft/class_2338;Lnet/minecraft/class_3414;Lnet/minecraft/class_3419;FFZ)V",
                    ordinal = 9
            )
    )
    private void scaleLeavesBreakSound(class_638 world, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch, boolean useDistance, Operation<Void> original, @Local class_2680 blockState) {
        // ordinal = 9 wraps the tenth method_2947 call in method_8567. The @Local capture is the
        // class_2680 local in scope at that call. The leaves option applies only when that state's
        // method_26204 result is a class_2397, and a null state leaves the volume unchanged.
        float mult = (blockState != null && blockState.method_26204() instanceof class_2397) ? SimulatorOptions.get().getLeavesBreakVolume() : 1f;
        original.call(world, pos, sound, category, volume * mult, pitch, useDistance);
    }
}
