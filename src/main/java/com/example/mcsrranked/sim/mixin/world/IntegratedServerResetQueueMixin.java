/*
 * Changes the second write to field_5524 inside the integrated server's method_3748. When
 * shouldStalePause judges the server to be a stale one held by the world creator, true is written
 * instead of the requested value; otherwise the write goes through unchanged.
 */
package com.example.mcsrranked.sim.mixin.world;

import com.example.mcsrranked.sim.world.WorldCreator;
import com.example.mcsrranked.sim.world.WorldServerInfo;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.class_1132;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_1132.class)
public abstract class IntegratedServerResetQueueMixin {
    @WrapOperation(
            method = "method_3748",
            at = @At(
                    value = "FIELD",
                    target = "Lnet/minecraft/class_1132;field_5524:Z",
                    ordinal = 1
            )
    )
    private void mcsrranked$forcePauseOnStaleServer(class_1132 instance, boolean value, Operation<Void> original) {
        if (shouldStalePause(instance)) {
            original.call(instance, true);
            return;
        }
        original.call(instance, value);
    }

    /**
     * Each early return rules the server out. It must report method_3806 true and method_3750
     * false and be tracked by a running world creator. It must also not be the creator's current
     * server, a queued pregen server, or the client's method_1576 server.
     */
    private static boolean shouldStalePause(class_1132 instance) {
        if (!instance.method_3806() || instance.method_3750()) {
            return false;
        }
        if (!WorldCreator.getInstance().isRunning() || !WorldCreator.getInstance().isInCreator(instance)) {
            return false;
        }

        WorldServerInfo current = WorldCreator.getInstance().getCurrentServer();
        if (current != null && current.getServer() == instance) {
            return false;
        }
        if (WorldCreator.getInstance().isQueuedPregenServer(instance)) {
            return false;
        }

        class_310 client = class_310.method_1551();
        if (client != null && client.method_1576() == instance) {
            return false;
        }
        // Past the check above, the current server is already known not to be this instance, so
        // the result depends only on a current server existing; with none, nothing is forced.
        return current != null && current.getServer() != instance;
    }
}
