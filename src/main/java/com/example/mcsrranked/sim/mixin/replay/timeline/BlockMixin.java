/*
 * Appends block events to the active replay tracker from two HEAD injections on class_2248.
 * method_9567 adds a BlockUpdateTimeLineV2 entry with the block state and event type PLACE, and
 * method_9576 adds a BlockBreakTimeLine entry holding only world and position. Both return early
 * when no tracker is active or when world.method_8608() is true. Both take the world tag from
 * world.method_8597() rather than WorldTypes.current(), so each entry follows the world passed in.
 */
package com.example.mcsrranked.sim.mixin.replay.timeline;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.replay.tracking.PersonalPlayerTracker;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.block.BlockBreakTimeLine;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.block.BlockUpdateTimeLineV2;
import com.example.mcsrranked.sim.replay.tracking.util.WorldTypes;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2680;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_2248.class)
public class BlockMixin {

    @Inject(method = "method_9567", at = @At(value = "HEAD"))
    public void onPlaced(class_1937 world, class_2338 pos, class_2680 state, class_1309 placer, class_1799 itemStack, CallbackInfo ci) {
        // The Optional chain treats a missing tracker like an inactive one, so the later get() is
        // only reached when a tracker is present.
        if (!MCSRRankedSimulatorClient.getCurrentReplayTracker().map(PersonalPlayerTracker::isActive).orElse(false)) {
            return;
        }

        // Calls on worlds where method_8608() is true are skipped, so only the other kind of world
        // produces entries.
        if (world.method_8608()) return;

        MCSRRankedSimulatorClient.getCurrentReplayTracker().get().addTimeLine(BlockUpdateTimeLineV2.BlockUpdateTimeLineFactory.INSTANCE.getBuilder()
                .setWorld(WorldTypes.fromDimension(world.method_8597()))
                .setPosition(pos)
                .setBlock(state)
                .setPlaced(BlockUpdateTimeLineV2.EventType.PLACE)
                .build());
    }

    @Inject(method = "method_9576", at = @At(value = "HEAD"))
    public void onBreak(class_1937 world, class_2338 pos, class_2680 state, class_1657 player, CallbackInfo ci) {
        if (!MCSRRankedSimulatorClient.getCurrentReplayTracker().map(PersonalPlayerTracker::isActive).orElse(false)) {
            return;
        }

        if (world.method_8608()) return;

        // Runs before the original method body and stores no block state, so the entry records
        // only where the break happened.
        MCSRRankedSimulatorClient.getCurrentReplayTracker().get().addTimeLine(BlockBreakTimeLine.BlockBreakTimeLineFactory.INSTANCE.getBuilder()
                .setWorld(WorldTypes.fromDimension(world.method_8597()))
                .setPosition(pos)
                .build());
    }
}
