/*
 * Adapts class_3218 for replays. While the processor stops ticking, method_8649 reports success
 * without running its body. WorldEntityAddable gives replay code its own entry point that records
 * an entity's spawn, then adds it through method_14175 unless field_13960 already holds its UUID.
 * It also exposes method_8392, which forwards to the superclass's method_8497.
 */
package com.example.mcsrranked.sim.mixin.replay;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.replay.ReplayProcessor;
import com.example.mcsrranked.sim.replay.tracking.timelines.EntityRememberSpawn;
import com.example.mcsrranked.sim.replay.tracking.timelines.WorldEntityAddable;

import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Priority 1005 is above Mixin's default of 1000, so this mixin is applied after default-priority
 * mixins on class_3218.
 */
@Mixin(value = net.minecraft.class_3218.class, priority = 1005)
public abstract class ServerWorldMixin extends net.minecraft.class_1937 implements WorldEntityAddable {
    @Shadow @Final private Map<UUID, net.minecraft.class_1297> field_13960;

    protected ServerWorldMixin(net.minecraft.class_5269 mutableWorldProperties, net.minecraft.class_5321<net.minecraft.class_1937> registryKey, net.minecraft.class_5321<net.minecraft.class_2874> registryKey2, net.minecraft.class_2874 dimensionType, Supplier<net.minecraft.class_3695> profiler, boolean debugWorld, boolean flatWorld, long seed) {
        super(mutableWorldProperties, registryKey, registryKey2, dimensionType, profiler, debugWorld, flatWorld, seed);
    }

    @Shadow protected abstract boolean method_14175(net.minecraft.class_1297 entity);

    @Inject(method = "method_8649", at = @At("HEAD"), cancellable = true)
    public void spawnEntity(net.minecraft.class_1297 entity, CallbackInfoReturnable<Boolean> cir) {
        // Reporting true while skipping the body lets callers treat the spawn as done, whereas
        // class_3233's counterpart reports false in the same state.
        if (MCSRRankedSimulatorClient.getReplayProcessor().map(ReplayProcessor::shouldStopTick).orElse(false)) {
            cir.setReturnValue(true);
            cir.cancel();
        }
    }

    /**
     * ranked$updateOriginalSpawn runs before the duplicate check, so an entity already present
     * still has its recorded spawn updated.
     */
    @Override
    public void ranked$spawnEntityInReplay(net.minecraft.class_1297 entity) {
        ((EntityRememberSpawn) entity).ranked$updateOriginalSpawn();
        // Keyed by method_5667, so a second entity with an existing UUID is never passed to
        // method_14175.
        if (this.field_13960.containsKey(entity.method_5667())) return;
        this.method_14175(entity);
    }

    public net.minecraft.class_2791 method_8392(int x, int z) {
        return super.method_8497(x, z);
    }
}
