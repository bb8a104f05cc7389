/*
 * Overrides method_18796 for class_3222 under the same game rule and option as the projectile fix.
 * When VanillaFixConstants flags a movement for an unloaded-chunk check, it calls
 * delayToMaximumTick on the player's world. It then shortens the movement with
 * maximumLoadedPosVelocity before the superclass handles it.
 */
package com.example.mcsrranked.sim.mixin.vanillafix.oneshot;

import com.example.mcsrranked.sim.config.RankedGameRules;
import com.example.mcsrranked.sim.config.SimulatorOptions;
import com.example.mcsrranked.sim.vanillafix.VanillaFixConstants;
import com.mojang.authlib.GameProfile;

import net.minecraft.class_1313;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(class_3222.class)
public abstract class OneShotServerPlayerMixin extends class_1657 {

    /**
     * The shadow exposes the target's own method_14220 as a class_3218, so no cast is needed
     * below.
     */
    @Shadow public abstract class_3218 method_14220();

    public OneShotServerPlayerMixin(class_1937 world, class_2338 pos, GameProfile profile) {
        super(world, pos, profile);
    }

    @Override
    protected class_243 method_18796(class_243 movement, class_1313 type) {
        class_3218 world = this.method_14220();
        // The game rule is read from this player's own world. When the rule is off, or the option
        // disables the fix, the superclass gets the movement unchanged.
        if (!world.method_8450().method_8355(RankedGameRules.FIX_ONE_SHOT_VELOCITY) || SimulatorOptions.get().isDisableOneshotFix()) {
            return super.method_18796(movement, type);
        }

        if (!VanillaFixConstants.shouldCheckVelocityInUnloadedChunk(world, movement)) {
            return super.method_18796(movement, type);
        }

        // Runs only after both checks above pass, and before the shortened movement is computed.
        VanillaFixConstants.delayToMaximumTick(world);
        // method_19538 supplies the start point for the shortening, where the projectile version
        // passes its position vector instead.
        return super.method_18796(VanillaFixConstants.maximumLoadedPosVelocity(world, this.method_19538(), movement), type);
    }
}
