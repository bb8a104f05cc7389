/*
 * Wraps the vector addition in method_5773 of class_1665 so that the velocity added to the
 * position can be shortened. This happens only on a server-side world, with the
 * FIX_ONE_SHOT_VELOCITY game rule on and the disable option off. There, VanillaFixConstants
 * decides whether the move needs an unloaded-chunk check and, if so, supplies the shortened
 * velocity. In every other case the original addition runs with the original velocity.
 */
package com.example.mcsrranked.sim.mixin.vanillafix.oneshot;

import com.example.mcsrranked.sim.config.RankedGameRules;
import com.example.mcsrranked.sim.config.SimulatorOptions;
import com.example.mcsrranked.sim.vanillafix.VanillaFixConstants;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1665;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_1665.class)
public abstract class OneShotPersistentProjectileMixin extends class_1297 {

    /**
     * Matches a class_1297 constructor so this abstract subclass compiles; it holds no logic of
     * its own.
     */
    public OneShotPersistentProjectileMixin(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    @WrapOperation(
            method = "method_5773",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_243;method_1019(Lnet/minecraft/class_243;)Lnet/minecraft/class_243;"
            )
    )
    private class_243 ranked$wrapProjectileVelocity(class_243 instance, class_243 velocity, Operation<class_243> original) {
        // When method_8608 returns true the original addition runs at once, so the cast to
        // class_3218 below is only reached when it returns false.
        if (field_6002.method_8608()
                || !field_6002.method_8450().method_8355(RankedGameRules.FIX_ONE_SHOT_VELOCITY)
                || SimulatorOptions.get().isDisableOneshotFix()) {
            return original.call(instance, velocity);
        }

        class_3218 serverWorld = (class_3218) field_6002;
        // A false result leaves the velocity untouched.
        if (!VanillaFixConstants.shouldCheckVelocityInUnloadedChunk(serverWorld, velocity)) {
            return original.call(instance, velocity);
        }

        // Only the velocity argument changes. The receiver is still instance, so the result is
        // instance plus the value returned by maximumLoadedPosVelocity.
        return original.call(instance, VanillaFixConstants.maximumLoadedPosVelocity(serverWorld, instance, velocity));
    }
}
