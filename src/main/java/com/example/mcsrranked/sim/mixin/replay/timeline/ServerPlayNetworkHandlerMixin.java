/*
 * Records held-item changes into the active replay tracker when a selected-slot packet arrives at
 * class_3244. It compares the stack in the currently selected slot with the stack in the slot the
 * packet names. Only when their items differ does it add an ItemEquipTimeLine for the new stack.
 */
package com.example.mcsrranked.sim.mixin.replay.timeline;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.replay.tracking.PersonalPlayerTracker;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.item.ItemEquipTimeLine;

import net.minecraft.class_1799;
import net.minecraft.class_2868;
import net.minecraft.class_3222;
import net.minecraft.class_3244;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_3244.class)
public class ServerPlayNetworkHandlerMixin {
    /**
     * The class_3244's own class_3222, whose field_7514 inventory supplies both stacks compared
     * below.
     */
    @Shadow public class_3222 field_14140;

    /**
     * Runs at HEAD, before the handler's own code, so field_7545 is read as it stands before this
     * packet is applied.
     */
    @Inject(method = "method_12056", at = @At("HEAD"))
    public void onUpdateSelectedSlot(class_2868 packet, CallbackInfo ci) {
        if (MCSRRankedSimulatorClient.getCurrentReplayTracker().map(PersonalPlayerTracker::isActive).orElse(false)) {
            class_1799 prevStack = this.field_14140.field_7514.method_5438(this.field_14140.field_7514.field_7545);
            class_1799 stack = this.field_14140.field_7514.method_5438(packet.method_12442());
            // Switching between two slots holding the same item, including the same enchanted or
            // plain item, records nothing.
            if (prevStack == null || stack == null || prevStack.method_7909() == stack.method_7909()) return;
            // Slot is always recorded as 0, and the enchanted flag comes from the new stack's
            // method_7942.
            MCSRRankedSimulatorClient.getCurrentReplayTracker().get().addTimeLine(
                    ItemEquipTimeLine.ItemEquipTimeLineFactory.INSTANCE.getBuilder()
                            .setSlot((byte) 0)
                            .setItem(stack.method_7909())
                            .setEnchanted(stack.method_7942())
                            .build()
            );
        }
    }
}
