/*
 * Adds an item-equip timeline for every call to method_5673 on a player, with the slot's enum
 * ordinal as the slot byte. Calls are recorded only while the tracker is active and method_5682 is
 * non-null.
 */
package com.example.mcsrranked.sim.mixin.replay.timeline;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.replay.tracking.PersonalPlayerTracker;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.item.ItemEquipTimeLine;

import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin to PlayerEntity
 * Tracks items equipped into a slot
 */

@Mixin(class_1657.class)
public abstract class PlayerEntityMixin extends class_1309 {

    protected PlayerEntityMixin(class_1299<? extends class_1309> entityType, class_1937 world) {
        super(entityType, world);
    }

    /**
     * Runs at HEAD with no comparison to the previous stack, so each call is logged, including
     * repeats that set the same item. The stack recorded is the argument, captured before the
     * original method runs. This differs from MixinServerPlayerEntity, which writes a 0/1 loop
     * index into the same setSlot field and records only changes.
     */
    @Inject(method = "method_5673", at = @At("HEAD"))
    public void onGetEquippedStack(class_1304 slot, class_1799 stack, CallbackInfo ci) {
        // If active and server side
        if (MCSRRankedSimulatorClient.getCurrentReplayTracker().map(PersonalPlayerTracker::isActive).orElse(false)
                && this.method_5682() != null) {
            MCSRRankedSimulatorClient.getCurrentReplayTracker().get().addTimeLine(
                    ItemEquipTimeLine.ItemEquipTimeLineFactory.INSTANCE.getBuilder()
                            .setSlot((byte) slot.ordinal()).setItem(stack.method_7909())
                            .setEnchanted(stack.method_7942()).build()
            );
        }
    }
}
