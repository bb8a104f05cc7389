/*
 * After each method_3748 run, records the time from class_156.method_658() and exposes it through
 * AccessorMinecraftServerTick. It then passes this server to
 * RankedDifficultyPolicy.enforceIfPeaceful.
 */
package com.example.mcsrranked.sim.mixin.vanillafix;

import com.example.mcsrranked.sim.interf.AccessorMinecraftServerTick;
import com.example.mcsrranked.sim.world.RankedDifficultyPolicy;

import java.util.function.BooleanSupplier;

import net.minecraft.class_156;
import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MinecraftServer.class)
public abstract class MinecraftServerTickMixin implements AccessorMinecraftServerTick {

    @Unique
    private long ranked$lastTickTime = class_156.method_658();

    @Override
    public long ranked$getLastTickTime() {
        return ranked$lastTickTime;
    }

    @Inject(method = "method_3748", at = @At("RETURN"))
    private void ranked$recordTickEnd(BooleanSupplier shouldKeepTicking, CallbackInfo ci) {
        // The injection is at RETURN, so the value marks the end of the most recent method_3748
        // call, not its start.
        ranked$lastTickTime = class_156.method_658();
        RankedDifficultyPolicy.enforceIfPeaceful((MinecraftServer) (Object) this);
    }
}
