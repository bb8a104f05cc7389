/*
 * Records block changes in a class_1937 into the active replay tracker, only while the world's
 * field_9236 flag is false. Before method_30092 calls method_12010, getUpdateType classifies the
 * incoming state, and the result picks one of three outcomes: nothing, a remove event, or an
 * update event carrying the new state. At the head of method_8650, the block still in place
 * decides whether a remove event is added. Both paths read the existing block through the shadowed
 * method_8320 and the world type through method_8597.
 */
package com.example.mcsrranked.sim.mixin.replay.timeline;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.replay.tracking.PersonalPlayerTracker;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.block.BlockRemoveTimeLine;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.block.BlockUpdateTimeLineV2;
import com.example.mcsrranked.sim.replay.tracking.util.WorldTypes;

import net.minecraft.class_1309;
import net.minecraft.class_1936;
import net.minecraft.class_1937;
import net.minecraft.class_2244;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2874;
import net.minecraft.class_4770;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1937.class)
public abstract class WorldMixin implements class_1936 {
    /**
     * Checked by both injections, which record only when it is false.
     */
    @Shadow @Final public boolean field_9236;

    @Shadow public abstract class_2874 method_8597();

    @Override
    @Shadow public abstract class_2680 method_8320(class_2338 pos);

    /**
     * Injected just before method_30092 calls method_12010 on class_2818, so state is the incoming
     * value; if method_30092 returns before that call, nothing is recorded.
     */
    @Inject(method = "method_30092", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_2818;method_12010(Lnet/minecraft/class_2338;Lnet/minecraft/class_2680;Z)Lnet/minecraft/class_2680;"))
    public void onBlockStateUpdate(class_2338 pos, class_2680 state, int flags, int maxUpdateDepth, CallbackInfoReturnable<Boolean> cir) {
        if (MCSRRankedSimulatorClient.getCurrentReplayTracker().map(PersonalPlayerTracker::isActive).orElse(false) && !field_9236) {
            // The first entry of method_18456, cast to class_1309, is passed as context, or null
            // when that list is empty; a null result means the change is not recorded.
            BlockUpdateTimeLineV2.UpdateEvent updateType = BlockUpdateTimeLineV2.getUpdateType(BlockUpdateTimeLineV2.EventType.UPDATE, state, pos,
                    this.method_18456().isEmpty() ? null : (class_1309) this.method_18456().get(0));

            if (updateType != null) {
                PersonalPlayerTracker tracker = MCSRRankedSimulatorClient.getCurrentReplayTracker().get();
                // An AIR result records a remove only over a class_4770 block; every other AIR
                // change is dropped.
                if (updateType == BlockUpdateTimeLineV2.UpdateEvent.AIR) {
                    // Only the block currently at this position is checked before it gets replaced
                    if (this.method_8320(pos).method_26204() instanceof class_4770) {
                        tracker.addTimeLine(
                                BlockRemoveTimeLine.BlockRemoveTimeLineFactory.INSTANCE.getBuilder()
                                        .setWorld(WorldTypes.fromDimension(this.method_8597()))
                                        .setPosition(pos)
                                        .build()
                        );
                    }
                } else {
                    // Any non-null, non-AIR result records the incoming state as an UPDATE at pos.
                    tracker.addTimeLine(
                            BlockUpdateTimeLineV2.BlockUpdateTimeLineFactory.INSTANCE.getBuilder()
                                    .setWorld(WorldTypes.fromDimension(this.method_8597()))
                                    .setPosition(pos)
                                    .setBlock(state)
                                    .setPlaced(BlockUpdateTimeLineV2.EventType.UPDATE)
                                    .build()
                    );
                }
            }
        }
    }

    /**
     * At HEAD the block has not yet been removed, so method_8320 still returns the state about to
     * go away.
     */
    @Inject(method = "method_8650", at = @At("HEAD"))
    public void onRemoveBlock(class_2338 pos, boolean move, CallbackInfoReturnable<Boolean> cir) {
        if (MCSRRankedSimulatorClient.getCurrentReplayTracker().map(PersonalPlayerTracker::isActive).orElse(false) && !field_9236) {
            class_2680 blockState = this.method_8320(pos);
            // Only field_23152 or any class_2244 instance produce a remove event; other removals
            // through method_8650 are not recorded here.
            if (blockState.method_26204() == class_2246.field_23152 || blockState.method_26204() instanceof class_2244) {
                MCSRRankedSimulatorClient.getCurrentReplayTracker().get().addTimeLine(
                        BlockRemoveTimeLine.BlockRemoveTimeLineFactory.INSTANCE.getBuilder()
                                .setWorld(WorldTypes.fromDimension(this.method_8597()))
                                .setPosition(pos)
                                .build()
                );
            }
        }
    }
}
