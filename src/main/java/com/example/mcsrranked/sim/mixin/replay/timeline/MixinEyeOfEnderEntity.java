/*
 * Records an entry after every method_5773 call on class_1672, while the tracker is active and the
 * world's field_9236 is false. The kind of entry depends only on field_7620. A value of 1 adds an
 * EntityAddTimeLine with yaw and pitch fixed at 0. Any other value up to 80 adds an
 * EntityMovePosTimeLine. Above 80 it adds an EntityRemoveTimeLine with death set to false. No
 * distance check is made against the player.
 */
package com.example.mcsrranked.sim.mixin.replay.timeline;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.replay.tracking.PersonalPlayerTracker;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.entity.EntityAddTimeLine;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.entity.EntityMovePosTimeLine;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.entity.EntityRemoveTimeLine;
import com.example.mcsrranked.sim.replay.tracking.util.WorldTypes;
import com.example.mcsrranked.sim.util.ClientUtils;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1672;
import net.minecraft.class_1937;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1672.class)
public abstract class MixinEyeOfEnderEntity extends class_1297 {

    /**
     * Shadowed counter whose value alone selects which entry is recorded each tick.
     */
    @Shadow private int field_7620;

    public MixinEyeOfEnderEntity(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    @Inject(method = "method_5773", at = @At("TAIL"))
    public void onSpawn(CallbackInfo ci) {
        if (!MCSRRankedSimulatorClient.getCurrentReplayTracker().map(PersonalPlayerTracker::isActive).orElse(false))
            return;
        if (this.field_6002.field_9236) return;

        // Tracing the values: 1 gives an add, 2 through 80 give a move each tick, and 81 gives a
        // removal. Any further tick with a value above 80 adds another removal.
        if (this.field_7620 == 1) { // Spawned
            // Added
            MCSRRankedSimulatorClient.getCurrentReplayTracker().get().addTimeLine(
                    EntityAddTimeLine.EntityAddTimeLineFactory.INSTANCE.getBuilder()
                            .setWorld(WorldTypes.fromDimension(this.field_6002.method_8597()))
                            .setPosition(ClientUtils.vec3dToVector3f(this.method_19538()))
                            .setYaw(0)
                            .setPitch(0)
                            .setEntityId(this.method_5628())
                            .setData(this) // Gets entity data
                            .build()
            );
        } else if (this.field_7620 <= 80) {
            // This branch also covers values of 0 or below, which produce move entries without a
            // preceding add.
            MCSRRankedSimulatorClient.getCurrentReplayTracker().get().addTimeLine(
                    EntityMovePosTimeLine.EntityMovePosTimeLineFactory.INSTANCE.getBuilder()
                            .setWorld(WorldTypes.fromDimension(this.field_6002.method_8597()))
                            .setPosition(ClientUtils.vec3dToVector3f(this.method_19538()))
                            .setEntityId(this.method_5628())
                            .build()
            );
        } else {
            // Remove
            MCSRRankedSimulatorClient.getCurrentReplayTracker().get().addTimeLine(
                    EntityRemoveTimeLine.EntityRemoveTimeLineFactory.INSTANCE.getBuilder()
                    .setWorld(WorldTypes.fromDimension(this.field_6002.method_8597()))
                    .setEntityId(this.method_5628())
                    .setDeath(false)
                    .build()
            );
        }
    }

}
