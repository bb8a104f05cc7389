/*
 * Ties the client to the world creator's lifecycle: at the head of method_1490, method_29606 and
 * method_29610, a running world creator is shut down before the client's own code continues. It
 * also implements ClientLeaveHelper, giving callers one entry point that cancels queued client
 * tasks through method_18855 and another that resets client-side world state.
 */
package com.example.mcsrranked.sim.mixin.world;

import com.example.mcsrranked.sim.mixin.access.MinecraftClientAccess;
import com.example.mcsrranked.sim.world.ClientLeaveHelper;
import com.example.mcsrranked.sim.world.WorldCreator;

import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_312;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_310.class)
public class MinecraftClientWorldCreatorMixin
implements ClientLeaveHelper {
    @Shadow @Final private class_312 field_1729;

    @Inject(method = "method_1490", at = @At("HEAD"))
    private void shutdownWorldCreator(CallbackInfo ci) {
        // The isRunning check keeps shutdown from being called while the creator is idle; the two
        // hooks below follow the same pattern.
        if (WorldCreator.getInstance().isRunning()) {
            WorldCreator.getInstance().shutdown();
        }
    }

    @Inject(method = "method_29606", at = @At("HEAD"))
    private void shutdownWorldCreatorBeforeVanillaLoad(String worldName, CallbackInfo ci) {
        if (WorldCreator.getInstance().isRunning()) {
            WorldCreator.getInstance().shutdown();
        }
    }

    @Inject(method = "method_29610", at = @At("HEAD"))
    private void shutdownWorldCreatorBeforeVanillaCreate(CallbackInfo ci) {
        if (WorldCreator.getInstance().isRunning()) {
            WorldCreator.getInstance().shutdown();
        }
    }

    @Override
    public void mcsrranked$cancelClientTasks() {
        ((class_310) (Object)this).method_18855();
    }

    @Override
    public void mcsrranked$resetWorldCache() {
        class_310 client = (class_310) (Object)this;
        // The shadowed field_1729 and the static class_304 call come first, then the client-level
        // calls. The integrated-server-running flag is written through the accessor interface
        // because this mixin declares no shadow for it.
        this.field_1729.method_1610();
        class_304.method_1437();
        client.method_1504(null);
        ((MinecraftClientAccess) client).setIntegratedServerRunning(false);
        client.method_18097(null);
    }
}
