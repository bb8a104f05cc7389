/*
 * Records bucket use into the active replay tracker from two injections on class_1755. After
 * method_7836 calls class_2054.method_8932, onFillBucket takes the block position from the
 * method's first class_2338 local and adds a BlockRemoveTimeLine. After the second method_7727
 * call inside method_7731, onPlaceBucket reads the block state now at the position and adds a
 * BlockUpdateTimeLineV2 with event type UPDATE. Each handler first asks
 * BlockUpdateTimeLineV2.getUpdateType about the change and records nothing when it returns null,
 * and each skips worlds where method_8608() is true.
 */
package com.example.mcsrranked.sim.mixin.replay.timeline;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.replay.tracking.PersonalPlayerTracker;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.block.BlockRemoveTimeLine;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.block.BlockUpdateTimeLineV2;
import com.example.mcsrranked.sim.replay.tracking.util.WorldTypes;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1755;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3965;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1755.class)
public class BucketItemMixin {
    /**
     * shift AFTER puts the hook after the method_8932 call returns, so it only runs on the path
     * through method_7836 that reaches that call.
     */
    @Inject(method = "method_7836", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_2054;method_8932(Lnet/minecraft/class_3222;Lnet/minecraft/class_1799;)V", shift = At.Shift.AFTER))
    public void onFillBucket(class_1937 world, class_1657 user, class_1268 hand, CallbackInfoReturnable<class_1271<class_1799>> cir, @Local(ordinal = 0) class_2338 blockPos) {

        if (!MCSRRankedSimulatorClient.getCurrentReplayTracker().map(PersonalPlayerTracker::isActive).orElse(false)) {
            return;
        }

        if (world.method_8608()) return;

        // The fill is described to getUpdateType as an UPDATE to the default state of
        // class_2246.field_10124 at the filled position by the user; the result serves only as a
        // filter here.
        BlockUpdateTimeLineV2.UpdateEvent event = BlockUpdateTimeLineV2.getUpdateType(
                BlockUpdateTimeLineV2.EventType.UPDATE,
                class_2246.field_10124.method_9564(),
                blockPos,
                user);

        // A null event means getUpdateType rejected this change.
        if (event == null) return;

        // Although the check used an UPDATE event, the stored entry is a removal with just world
        // and position.
        MCSRRankedSimulatorClient.getCurrentReplayTracker().get().addTimeLine(BlockRemoveTimeLine.BlockRemoveTimeLineFactory.INSTANCE.getBuilder()
                .setWorld(WorldTypes.fromDimension(world.method_8597()))
                .setPosition(blockPos)
                .build());
    }

    /**
     * ordinal = 1 selects the second method_7727 call in method_7731, and the hook runs after it.
     */
    @Inject(method = "method_7731", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1755;method_7727(Lnet/minecraft/class_1657;Lnet/minecraft/class_1936;Lnet/minecraft/class_2338;)V", ordinal = 1, shift = At.Shift.AFTER))
    public void onPlaceBucket(class_1657 player, class_1937 world, class_2338 pos, class_3965 hitResult, CallbackInfoReturnable<Boolean> cir) {

        if (!MCSRRankedSimulatorClient.getCurrentReplayTracker().map(PersonalPlayerTracker::isActive).orElse(false)) {
            return;
        }

        if (world.method_8608()) return;

        // Read after the placing call has run, so this is the state now at pos; the same state is
        // both checked and stored.
        class_2680 blockState = world.method_8320(pos);
        BlockUpdateTimeLineV2.UpdateEvent event = BlockUpdateTimeLineV2.getUpdateType(
                BlockUpdateTimeLineV2.EventType.PLACE,
                blockState,
                pos,
                player);

        if (event == null) return;

        // getUpdateType was asked about a PLACE, but the entry is stored with event type UPDATE;
        // the check only decides whether anything is recorded.
        MCSRRankedSimulatorClient.getCurrentReplayTracker().get().addTimeLine(BlockUpdateTimeLineV2.BlockUpdateTimeLineFactory.INSTANCE.getBuilder()
                .setWorld(WorldTypes.fromDimension(world.method_8597()))
                .setPosition(pos)
                .setBlock(blockState)
                .setPlaced(BlockUpdateTimeLineV2.EventType.UPDATE)
                .build());
    }

}
