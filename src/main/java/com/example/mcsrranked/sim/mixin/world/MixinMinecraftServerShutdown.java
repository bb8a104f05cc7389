/*
 * Gives the server a one-way stop switch for its task queue. After ranked$stopAllTasks, each call
 * to method_16075 is cancelled at its head and returns false. The same call also sets field_4544
 * to false and then waits on tasks through the executor accessor.
 */
package com.example.mcsrranked.sim.mixin.world;

import com.example.mcsrranked.sim.mixin.access.ThreadExecutorAccess;
import com.example.mcsrranked.sim.world.ServerTaskClearer;

import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(MinecraftServer.class)
public abstract class MixinMinecraftServerShutdown
implements ServerTaskClearer {

    @Unique
    private boolean ranked$tasksStopped;

    @Shadow
    private volatile boolean field_4544;

    @Inject(method = "method_16075", at = @At("HEAD"), cancellable = true)
    private void ranked$blockRunTask(CallbackInfoReturnable<Boolean> cir) {
        if (ranked$tasksStopped) {
            cir.setReturnValue(false);
        }
    }

    @Override
    public void ranked$stopAllTasks() {
        // The flag is set before waiting, so any method_16075 call made during the wait already
        // returns false; nothing in this class ever clears it again.
        ranked$tasksStopped = true;
        field_4544 = false;
        ((ThreadExecutorAccess) this).mcsrranked$waitForTasks();
    }
}
