/*
 * Hooks the start of method_13987 on class_3191 and, while a replay tracker is active and
 * class_310.method_1551().method_1576() is non-null, appends a BlockProgressTimeLine for each
 * change of stage, holding the current world, the shadowed position field_13860 and the stage as a
 * byte.
 */
package com.example.mcsrranked.sim.mixin.replay.timeline;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.replay.tracking.PersonalPlayerTracker;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.block.BlockProgressTimeLine;
import com.example.mcsrranked.sim.replay.tracking.util.WorldTypes;

import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_3191;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_3191.class)
public class BlockBreakingInfoMixin {

    @Shadow private int field_13858;
    @Shadow @Final private class_2338 field_13860;

    @Inject(method = "method_13987", at = @At(value = "HEAD"))
    public void onSetStage(int stage, CallbackInfo ci) {
        // Stages above 10 are dropped, so the byte cast below only sees values up to 10; negative
        // stages still pass this check.
        if (stage > 10) return;
        if (!MCSRRankedSimulatorClient.getCurrentReplayTracker().map(PersonalPlayerTracker::isActive).orElse(false)) {
            return;
        }

        if (class_310.method_1551().method_1576() == null) {
            return;
        }

        // Injected at HEAD, field_13858 still holds the previous stage, so repeating a stage
        // records nothing; e.g. calls with 3, 3, 4 give entries for 3 and 4 only.
        if (stage == this.field_13858) {
            return;
        }

        MCSRRankedSimulatorClient.getCurrentReplayTracker().get().addTimeLine(BlockProgressTimeLine.BlockProgressTimeLineFactory.INSTANCE.getBuilder()
                .setWorld(WorldTypes.current())
                .setPosition(field_13860)
                .setProgress((byte) stage)
                .build());
    }
}
