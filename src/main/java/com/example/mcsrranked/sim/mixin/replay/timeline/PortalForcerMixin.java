/*
 * Records the blocks placed while method_8654 (portal creation, per its hooks) runs, as
 * BlockUpdateTimeLineV2 UPDATE events. Three wrap points cover the method_8501 calls and the first
 * and second method_8652 call sites. Each wrapper records first, then performs the original call
 * with unchanged arguments and returns its result. The HEAD hook resets hasFired, so the portal
 * wrapper logs at most one entry per invocation while the tracker is active.
 */
package com.example.mcsrranked.sim.mixin.replay.timeline;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.replay.tracking.PersonalPlayerTracker;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.block.BlockUpdateTimeLineV2;
import com.example.mcsrranked.sim.replay.tracking.util.WorldTypes;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.class_1297;
import net.minecraft.class_1946;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1946.class)
public class PortalForcerMixin {
    /**
     * Instance state shared between the HEAD hook and onPlacePortal. It is false at the start of
     * each method_8654 call and true once a portal entry has been written.
     */
    @Unique
    private boolean hasFired = false;

    /**
     * Resetting here lets each new portal creation log its own portal entry. Without it, only the
     * first portal made by this instance would be recorded.
     */
    @Inject(
            method = "method_8654",
            at = @At(
                    value = "HEAD"
            )
    )
    public void onStartCreatePortal(class_1297 entity, CallbackInfoReturnable<Boolean> cir) {
        this.hasFired = false;
    }

    /**
     * There is no ordinal, so every method_8501 call in method_8654 is wrapped. The entry is
     * written before the call, even if the placement then returns false.
     */
    @WrapOperation(
            method = "method_8654",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_3218;method_8501(Lnet/minecraft/class_2338;Lnet/minecraft/class_2680;)Z"
            )
    )
    public boolean onPlaceObsidian(class_3218 world, class_2338 blockPos, class_2680 blockState, Operation<Boolean> operation) {
        if (MCSRRankedSimulatorClient.getCurrentReplayTracker().map(PersonalPlayerTracker::isActive).orElse(false)) {
            MCSRRankedSimulatorClient.getCurrentReplayTracker().get().addTimeLine(
                    BlockUpdateTimeLineV2.BlockUpdateTimeLineFactory.INSTANCE.getBuilder()
                            .setWorld(WorldTypes.fromDimension(world.method_8597()))
                            .setPosition(blockPos)
                            .setBlock(blockState)
                            .setPlaced(BlockUpdateTimeLineV2.EventType.UPDATE)
                            .build()
            );
        }
        return operation.call(world, blockPos, blockState);
    }

    /**
     * Ordinal 0 targets only the first method_8652 call site. The flags argument is passed through
     * but not recorded.
     */
    @WrapOperation(
            method = "method_8654",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_3218;method_8652(Lnet/minecraft/class_2338;Lnet/minecraft/class_2680;I)Z",
                    ordinal = 0
            )
    )
    public boolean onPlacePlatform(class_3218 world, class_2338 blockPos, class_2680 blockState, int flags, Operation<Boolean> operation) {
        if (MCSRRankedSimulatorClient.getCurrentReplayTracker().map(PersonalPlayerTracker::isActive).orElse(false)) {
            MCSRRankedSimulatorClient.getCurrentReplayTracker().get().addTimeLine(
                    BlockUpdateTimeLineV2.BlockUpdateTimeLineFactory.INSTANCE.getBuilder()
                            .setWorld(WorldTypes.fromDimension(world.method_8597()))
                            .setPosition(blockPos)
                            .setBlock(blockState)
                            .setPlaced(BlockUpdateTimeLineV2.EventType.UPDATE)
                            .build()
            );
        }
        return operation.call(world, blockPos, blockState, flags);
    }

    /**
     * Ordinal 1 targets the second method_8652 call site. The block stored is the default state of
     * class_2246.field_10036, not the blockState argument. If this site runs six times in one
     * creation, one entry is written, at the first position.
     */
    @WrapOperation(
            method = "method_8654",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_3218;method_8652(Lnet/minecraft/class_2338;Lnet/minecraft/class_2680;I)Z",
                    ordinal = 1
            )
    )
    public boolean onPlacePortal(class_3218 world, class_2338 blockPos, class_2680 blockState, int flags, Operation<Boolean> operation) {
        // hasFired is set only inside this branch. If tracking is inactive on the first call and
        // becomes active before a later call, that later position is the one recorded.
        if (MCSRRankedSimulatorClient.getCurrentReplayTracker().map(PersonalPlayerTracker::isActive).orElse(false) && !this.hasFired) {
            this.hasFired = true;
            MCSRRankedSimulatorClient.getCurrentReplayTracker().get().addTimeLine(
                    BlockUpdateTimeLineV2.BlockUpdateTimeLineFactory.INSTANCE.getBuilder()
                            .setWorld(WorldTypes.fromDimension(world.method_8597()))
                            .setPosition(blockPos)
                            .setBlock(class_2246.field_10036.method_9564())
                            .setPlaced(BlockUpdateTimeLineV2.EventType.UPDATE)
                            .build()
            );
        }
        // Always called, whether or not an entry was written, so the world is changed exactly as
        // without the wrapper.
        return operation.call(world, blockPos, blockState, flags);
    }
}
