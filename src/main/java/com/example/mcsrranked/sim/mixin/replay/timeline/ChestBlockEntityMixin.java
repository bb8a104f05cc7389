/*
 * Records chest lid open and close transitions for the replay and lets a replay hold a chest open.
 * After method_16896 writes the viewer count field_11928, onTick compares it with prevViewerCount
 * from the previous call and, on worlds where method_8608() is true with an active tracker, adds a
 * ChestAnimationTimeLine when the count crosses between zero or below and positive. ranked$setOpen
 * stores the replay state and, when a world is set, calls its method_8427; while replayOpen is
 * set, each hooked tick overwrites the count with 1.
 */
package com.example.mcsrranked.sim.mixin.replay.timeline;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.replay.render.ChestAnimationModifier;
import com.example.mcsrranked.sim.replay.tracking.PersonalPlayerTracker;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.block.ChestAnimationTimeLine;
import com.example.mcsrranked.sim.replay.tracking.util.WorldTypes;

import net.minecraft.class_2591;
import net.minecraft.class_2595;
import net.minecraft.class_2621;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_2595.class)
public abstract class ChestBlockEntityMixin extends class_2621 implements ChestAnimationModifier {

    @Shadow
    protected int field_11928;

    protected ChestBlockEntityMixin(class_2591<?> blockEntityType) {
        super(blockEntityType);
    }

    /**
     * Count seen at the end of the previous onTick on a method_8608 world; it starts at 0, so a
     * positive count on the first hooked tick records an open.
     */
    @Unique
    private int prevViewerCount;

    /**
     * Changed only through ranked$setOpen; while true, onTick pins field_11928 to 1.
     */
    @Unique
    private boolean replayOpen;

    @Override
    public void ranked$setOpen(boolean open) {
        this.replayOpen = open;
        // With no world nothing is notified, but replayOpen is still stored.
        if (this.field_11863 != null)
            this.field_11863.method_8427(this.field_11867, this.method_11010().method_26204(), 1, this.replayOpen ? 1 : 0);
    }

    @Inject(method = "method_16896",
            at = @At(value = "FIELD",
                    target = "Lnet/minecraft/class_2595;field_11928:I",
                    opcode = Opcodes.PUTFIELD,
                    shift = At.Shift.AFTER))
    public void onTick(CallbackInfo ci) {

        if (field_11863 == null) {
            return;
        }

        if (field_11863.method_8608()) {
            if (MCSRRankedSimulatorClient.getCurrentReplayTracker().map(PersonalPlayerTracker::isActive).orElse(false)) {
                // Rising edge: e.g. prevViewerCount 0 and field_11928 1 adds an open entry, while
                // 1 then 2 adds nothing.
                if (prevViewerCount <= 0 && field_11928 > 0) {
                    MCSRRankedSimulatorClient.getCurrentReplayTracker().get().addTimeLine(ChestAnimationTimeLine.ChestAnimationTimeLineFactory.INSTANCE.getBuilder()
                                    .setWorld(WorldTypes.fromDimension(field_11863.method_8597()))
                                    .setPosition(this.method_11016())
                                    .setOpen(true)
                            .build());
                }
                // Falling edge: e.g. 1 then 0 adds a close entry.
                if (prevViewerCount > 0 && field_11928 <= 0) {
                    MCSRRankedSimulatorClient.getCurrentReplayTracker().get().addTimeLine(ChestAnimationTimeLine.ChestAnimationTimeLineFactory.INSTANCE.getBuilder()
                            .setWorld(WorldTypes.fromDimension(field_11863.method_8597()))
                            .setPosition(this.method_11016())
                            .setOpen(false)
                            .build());
                }
            }
            // Updated even when no tracker is active, so starting a recording compares against the
            // real last count rather than a stale one.
            this.prevViewerCount = this.field_11928;
        }

        // Set after the original write and after prevViewerCount is saved, so edge detection only
        // sees counts the original code wrote; the forced 1 lasts until the next write.
        if (replayOpen) {
            this.field_11928 = 1;
        }
    }

}
