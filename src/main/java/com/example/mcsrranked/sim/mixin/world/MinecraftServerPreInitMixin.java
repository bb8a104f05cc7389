package com.example.mcsrranked.sim.mixin.world;

import com.example.mcsrranked.sim.world.PreInitWorldData;

import java.util.function.Consumer;

import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Runs the updater set through PreInitWorldData once, on the server thread at the end of
 * method_3735 (worlds created, spawn area prepared), before the first tick and outside any task.
 */
@Mixin(MinecraftServer.class)
public abstract class MinecraftServerPreInitMixin
implements PreInitWorldData {
    @Unique
    private Consumer<MinecraftServer> ranked$updater;

    @Override
    public void ranked$setUpdater(Consumer<MinecraftServer> updater) {
        this.ranked$updater = updater;
    }

    @Inject(method = "method_3735", at = @At("RETURN"))
    private void ranked$runUpdater(CallbackInfo ci) {
        Consumer<MinecraftServer> updater = this.ranked$updater;
        this.ranked$updater = null;
        if (updater != null) {
            updater.accept((MinecraftServer) (Object) this);
        }
    }
}
