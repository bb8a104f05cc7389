/*
 * Records a non-death entity removal when a mob is removed during method_5982 (despawn, per the
 * class comment). Only mobs whose ranked$isTracking returns true are recorded. The hook fires just
 * before the call to method_5650, using the entity's own world and id.
 */
package com.example.mcsrranked.sim.mixin.replay.timeline;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.replay.tracking.timelines.EntityReplayTracking;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.entity.EntityRemoveTimeLine;
import com.example.mcsrranked.sim.replay.tracking.util.WorldTypes;

import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1937;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Add EntityRemove (despawn) to timeline when mob despawns
 */
@Mixin(class_1308.class)
public abstract class MobEntityMixin extends class_1309 {
    protected MobEntityMixin(class_1299<? extends class_1309> entityType, class_1937 world) {
        super(entityType, world);
    }

    /**
     * Fires before every call to method_5650 inside method_5982, so each call site that runs
     * produces one entry.
     */
    @Inject(method = "method_5982", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1308;method_5650()V"))
    public void onDespawn(CallbackInfo ci) {
        // The cast needs the runtime object to implement EntityReplayTracking, or a
        // ClassCastException is thrown. Unlike the player hooks, there is no isActive check:
        // presence of a tracker plus the entity's own flag is enough.
        if (((EntityReplayTracking) this).ranked$isTracking()) {
            MCSRRankedSimulatorClient.getCurrentReplayTracker().ifPresent(tracker -> tracker.addTimeLine(
                    EntityRemoveTimeLine.EntityRemoveTimeLineFactory.INSTANCE.getBuilder()
                            .setWorld(WorldTypes.fromDimension(field_6002.method_8597()))
                            .setEntityId(method_5628())
                            .setDeath(false).build()
            ));
        }
    }
}
