/*
 * Records the position of primed TNT as a block update to the block state
 * field_10124.method_9564() in the active replay tracker. It runs at the head of class_2530's
 * static method_10737, tagging the world type from method_8597, and only when the world's
 * method_8608 is false and an active tracker exists.
 */
package com.example.mcsrranked.sim.mixin.replay.timeline;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.replay.tracking.PersonalPlayerTracker;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.block.BlockUpdateTimeLineV2;
import com.example.mcsrranked.sim.replay.tracking.util.WorldTypes;

import net.minecraft.class_1309;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2530;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_2530.class)
public class TNTBlockMixin {
    /**
     * Static because method_10737 is static; at HEAD the event is recorded before the method's own
     * code runs.
     */
    @Inject(method = "method_10737", at = @At("HEAD"))
    private static void onPrimeTNT(class_1937 world, class_2338 pos, class_1309 igniter, CallbackInfo ci) {
        if (MCSRRankedSimulatorClient.getCurrentReplayTracker().map(PersonalPlayerTracker::isActive).orElse(false) && !world.method_8608()) {
            MCSRRankedSimulatorClient.getCurrentReplayTracker().get().addTimeLine(
                    BlockUpdateTimeLineV2.BlockUpdateTimeLineFactory.INSTANCE.getBuilder()
                            .setWorld(WorldTypes.fromDimension(world.method_8597()))
                            .setPosition(pos)
                            .setBlock(class_2246.field_10124.method_9564())
                            .setPlaced(BlockUpdateTimeLineV2.EventType.UPDATE)
                            .build()
            );
        }
    }
}
