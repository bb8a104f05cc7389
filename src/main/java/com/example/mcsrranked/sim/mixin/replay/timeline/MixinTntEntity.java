/*
 * Logs a TNT entity's appearance once, on its first tick, as an entity-add timeline carrying
 * position, angles, entity id and the entity itself. It also cancels method_6971 (explode, per the
 * class comment) whenever the replay processor reports shouldStopTick. The per-instance firstTick
 * flag keeps the spawn entry from repeating.
 */
package com.example.mcsrranked.sim.mixin.replay.timeline;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.replay.ReplayProcessor;
import com.example.mcsrranked.sim.replay.tracking.PersonalPlayerTracker;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.entity.EntityAddTimeLine;
import com.example.mcsrranked.sim.replay.tracking.util.WorldTypes;
import com.example.mcsrranked.sim.util.ClientUtils;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1541;
import net.minecraft.class_1937;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin to TntEntity
 * Hooks into tick and explode
 * Registers spawning, prevents explode while ticking is stopped
 */

@Mixin(class_1541.class)
public abstract class MixinTntEntity extends class_1297 {

    /**
     * Set on the first tick whether or not anything is recorded, so a TNT first ticked while
     * tracking is inactive, or on the side where field_9236 is true, is never logged later.
     */
    @Unique
    private boolean firstTick = false;

    public MixinTntEntity(class_1299<?> type, class_1937 world) {
        super(type, world);

    }

    /**
     * Injected at HEAD, so the recorded position and angles are those from before this first tick
     * moves the entity.
     */
    @Inject(method = "method_5773", at = @At("HEAD"))
    public void onTick(CallbackInfo ci) {
        if (firstTick) {
            return;
        }
        firstTick = true;
        // Register initial spawning
        if (!this.field_6002.field_9236 && MCSRRankedSimulatorClient.getCurrentReplayTracker().map(PersonalPlayerTracker::isActive).orElse(false)) {
            // Reached only when the world's field_9236 is false and the tracker is active. The
            // entity id comes from method_5628.
            MCSRRankedSimulatorClient.getCurrentReplayTracker().get().addTimeLine(
                    EntityAddTimeLine.EntityAddTimeLineFactory.INSTANCE.getBuilder()
                            .setWorld(WorldTypes.fromDimension(field_6002.method_8597()))
                            .setPosition(ClientUtils.vec3dToVector3f(method_19538())).setYaw(field_6031).setPitch(field_5965)
                            .setEntityId(method_5628()).setData(this).build()
            );
        }
    }

    /**
     * Cancelling at HEAD skips the whole of method_6971. With no replay processor present, the
     * orElse(false) lets the call proceed.
     */
    @Inject(method = "method_6971", at = @At("HEAD"), cancellable = true)
    public void onExplode(CallbackInfo ci) {
        if (MCSRRankedSimulatorClient.getReplayProcessor().map(ReplayProcessor::shouldStopTick).orElse(false)) {
            ci.cancel();
        }
    }
}
