/*
 * Records explosion-style timeline entries at the start of method_8350 on class_1927, but only
 * while the current PersonalPlayerTracker is active. The world's field_9236 flag must be false,
 * and field_9184 must not equal field_18685. Each position in field_9188 whose block state is
 * non-empty by method_26215 becomes a BlockRemoveTimeLine. One more BlockRemoveTimeLine is then
 * added at the block built from the three stored coordinates. Last comes an
 * ExplosionEffectTimeline at those coordinates with field_9190 as radius. All entries use the
 * world type from the world's dimension.
 */
package com.example.mcsrranked.sim.mixin.replay.timeline;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.replay.tracking.PersonalPlayerTracker;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.block.BlockRemoveTimeLine;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.block.ExplosionEffectTimeline;
import com.example.mcsrranked.sim.replay.tracking.util.WorldTypes;
import com.google.common.collect.Sets;

import java.util.List;

import net.minecraft.class_1927;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2680;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1927.class)
public class ExplosionMixin {

    @Shadow
    @Final
    private class_1937 field_9187;

    /**
     * The three doubles below are used as x, y and z both for the extra block entry and for the
     * effect position, and field_9190 becomes the effect radius.
     */
    @Shadow
    @Final
    private List<class_2338> field_9188;
    @Shadow
    @Final
    private class_1927.class_4179 field_9184;
    @Shadow
    @Final
    private double field_9195;
    @Shadow
    @Final
    private double field_9192;
    @Shadow
    @Final
    private double field_9189;
    @Shadow
    @Final
    private float field_9190;

    /**
     * HEAD injection means the block states are read as they stand when method_8350 is entered,
     * before any of its own code runs.
     */
    @Inject(method = "method_8350", at = @At("HEAD"))
    public void onEndExplosion(boolean particles, CallbackInfo ci) {
        if (!MCSRRankedSimulatorClient.getCurrentReplayTracker().map(PersonalPlayerTracker::isActive).orElse(false))
            return;
        if (this.field_9187.field_9236) return;
        if (field_9184 == class_1927.class_4179.field_18685) return;

        PersonalPlayerTracker tracker = MCSRRankedSimulatorClient.getCurrentReplayTracker().get();

        // Copying into a HashSet means a position listed twice in field_9188 yields only one
        // entry, and entries follow the set's iteration order rather than the list's order.
        for (class_2338 pos : Sets.newHashSet(this.field_9188)) {
            class_2680 blockState = field_9187.method_8320(pos);
            // Positions whose state reports true from method_26215 are skipped, so only positions
            // still holding a state are recorded.
            if (blockState.method_26215()) continue;
            tracker.addTimeLine(BlockRemoveTimeLine.BlockRemoveTimeLineFactory.INSTANCE.getBuilder()
                    .setWorld(WorldTypes.fromDimension(field_9187.method_8597()))
                    .setPosition(pos)
                    .build());
        }

        // This entry is added unconditionally, even when the same position was already recorded by
        // the loop or was skipped there.
        tracker.addTimeLine(BlockRemoveTimeLine.BlockRemoveTimeLineFactory.INSTANCE.getBuilder()
                .setWorld(WorldTypes.fromDimension(field_9187.method_8597()))
                .setPosition(new class_2338(this.field_9195, this.field_9192, this.field_9189))
                .build());
        // The coordinates are narrowed from double to float for the effect entry, so very large
        // coordinates lose fractional precision.
        tracker.addTimeLine(ExplosionEffectTimeline.ExplosionEffectTimelineFactory.INSTANCE.getBuilder()
                        .setWorld(WorldTypes.fromDimension(field_9187.method_8597()))
                        .setPosition((float) this.field_9195, (float) this.field_9192, (float) this.field_9189)
                        .setRadius(this.field_9190)
                .build());
    }

}
