/*
 * Intercepts the difficulty argument of MinecraftServer.method_3776 at its head and replaces it
 * with whatever RankedDifficultyPolicy.coerceRequestedDifficulty returns for this server, so the
 * rest of the method only sees the coerced difficulty.
 */
package com.example.mcsrranked.sim.mixin.world;

import com.example.mcsrranked.sim.world.RankedDifficultyPolicy;

import net.minecraft.class_1267;
import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(MinecraftServer.class)
public class MixinMinecraftServerPeaceful {

    @ModifyVariable(method = "method_3776", at = @At("HEAD"), argsOnly = true)
    private class_1267 mcsrranked$blockPeaceful(class_1267 difficulty) {
        MinecraftServer server = (MinecraftServer)(Object)this;
        return RankedDifficultyPolicy.coerceRequestedDifficulty(server, difficulty);
    }
}
