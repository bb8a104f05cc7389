/*
 * Records the server-side player's movement, held items, riding changes and death into the current
 * replay tracker while that tracker is active. A hook at the end of method_5773 (tick, per the
 * class comment) compares position, yaw and pitch with values cached in the @Unique fields from
 * the previous call, and emits at most one movement timeline. The same hook then compares two hand
 * slots in the same way. The riding-start, riding-stop and death hooks each append one timeline.
 * Every hook first requires the tracker to be present and active, and field_13995 to be non-null.
 */
package com.example.mcsrranked.sim.mixin.replay.timeline;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.replay.tracking.PersonalPlayerTracker;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.TimeLine;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.item.ItemEquipTimeLine;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.player.PlayerPositionLookTimeLine;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.player.PlayerPositionPosTimeLine;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.player.PlayerPositionTimeLine;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.player.PlayerRemoveTimeLine;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.player.PlayerRideTimeLine;
import com.example.mcsrranked.sim.replay.tracking.util.WorldTypes;
import com.example.mcsrranked.sim.util.ClientUtils;
import com.google.common.collect.Lists;
import com.mojang.authlib.GameProfile;

import java.util.List;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2371;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixin to ServerPlayerEntity
 * Hooks into tick
 * Tracks position, look, and inventory
 */

@Mixin(class_3222.class)
public abstract class MixinServerPlayerEntity extends class_1657 {
    /**
     * Used only as a gate: hooks record nothing while this is null, so events are logged only from
     * an entity that has it set.
     */
    @Final
    @Shadow
    public MinecraftServer field_13995;
    /**
     * Two entries, indexed as in onTick: 0 holds the value from method_7391 and 1 holds the first
     * entry of field_7544. It starts filled with class_1799.field_8037, the same value that null
     * stacks are replaced with, so the first tracked tick compares against that.
     */
    @Unique
    private final List<class_1799> previousHandItem = class_2371.method_10213(2, class_1799.field_8037);
    /**
     * Initial value for the movement diff, so the first tracked tick emits a position timeline
     * unless the player is exactly at class_243.field_1353.
     */
    @Unique
    private class_243 previousPos = class_243.field_1353;

    /**
     * Yaw and pitch start at 0f, so the first tracked tick takes a rotation branch unless both
     * angles are exactly 0.
     */
    @Unique
    private float previousYaw = 0f;
    @Unique
    private float previousPitch = 0f;

    public MixinServerPlayerEntity(class_1937 world, class_2338 pos, GameProfile gameProfile) {
        super(world, pos, gameProfile);
    }

    /**
     * Picks the narrowest timeline for the change. If position moved and the angles are equal, it
     * builds a position-only timeline. If position and angles both changed, it builds the full
     * position timeline. If only the angles changed, it builds a look timeline. If nothing
     * changed, it returns null. The caches are updated before every return, so a second call in
     * the same tick yields null. Angles are compared with ==, so any float difference counts.
     */
    @Unique
    private TimeLine<?> createMovementTimeline() {
        TimeLine<?> result = null;
        if (!this.method_19538().equals(previousPos)) {
            result = previousYaw == this.method_5791() && previousPitch == this.field_5965 ?
                    PlayerPositionPosTimeLine.PlayerPositionPosTimeLineFactory.INSTANCE.getBuilder()
                            .setWorld(WorldTypes.current())
                            .setPosition(ClientUtils.vec3dToVector3f(this.method_19538())).build() :
                    PlayerPositionTimeLine.PlayerPositionTimeLineFactory.INSTANCE.getBuilder()
                            .setWorld(WorldTypes.current())
                            .setPosition(ClientUtils.vec3dToVector3f(this.method_19538()))
                            .setYaw(this.method_5791())
                            .setPitch(this.field_5965).build();
        } else if (previousYaw != this.method_5791() || previousPitch != this.field_5965) {
            result = PlayerPositionLookTimeLine.PlayerPositionLookTimeLineFactory.INSTANCE.getBuilder()
                    .setWorld(WorldTypes.current())
                    .setYaw(this.method_5791())
                    .setPitch(this.field_5965)
                    .build();
        }
        // The next call compares this stored vector with equals, and the angles with ==.
        previousPos = new class_243(method_23317(), method_23318(), method_23321());
        previousYaw = this.method_5791();
        previousPitch = this.field_5965;
        return result;
    }


    /**
     * Runs at TAIL, so it sees the state after the tick has applied this tick's movement.
     */
    @Inject(method = "method_5773", at = @At("TAIL"))
    private void onTick(CallbackInfo ci) {
        if (MCSRRankedSimulatorClient.getCurrentReplayTracker().map(PersonalPlayerTracker::isActive).orElse(false) && this.field_13995 != null) {
            // An early return here skips createMovementTimeline, so the caches keep the last
            // tracked values until the next tick that passes.
            if (this.field_6002 == null || !this.method_5805()) return;

            TimeLine<?> moveTimeline = createMovementTimeline();
            if (moveTimeline != null) {
                MCSRRankedSimulatorClient.getCurrentReplayTracker().get().addTimeLine(moveTimeline);
            }
            // Built fresh each tick with the same slot order as previousHandItem. That order
            // decides the slot byte emitted below.
            List<class_1799> currentHandItem = Lists.newArrayList(this.field_7514.method_7391(), this.field_7514.field_7544.get(0));
            for (int i = 0; i < 2; i++) {
                class_1799 prevStack = previousHandItem.get(i);
                prevStack = prevStack == null ? class_1799.field_8037 : prevStack;
                class_1799 currStack = currentHandItem.get(i);
                currStack = currStack == null ? class_1799.field_8037 : currStack;
                // Only a change of item or of the enchanted flag counts. A change in stack count
                // alone emits nothing.
                if (prevStack.method_7909() != currStack.method_7909() || prevStack.method_7942() != currStack.method_7942()) {
                    // The slot byte is the loop index (0 or 1), not an equipment-slot ordinal as
                    // in PlayerEntityMixin.
                    byte slot = (byte) i;
                    class_1792 item = currStack.method_7909();
                    boolean hasEnchant = currStack.method_7942();
                    MCSRRankedSimulatorClient.getCurrentReplayTracker().get().addTimeLine(
                            ItemEquipTimeLine.ItemEquipTimeLineFactory.INSTANCE.getBuilder().setSlot(slot).setItem(item).setEnchanted(hasEnchant).build()
                    );
                }
                // This runs for both slots every tick, changed or not. It stores the result of
                // method_7972 rather than the inventory's own stack object.
                previousHandItem.set(i, currStack.method_7972());
            }
        }
    }


    /**
     * Runs at RETURN and records riding=true only when method_5873 returned true. A refused mount
     * leaves no entry.
     */
    @Inject(method = "method_5873", at = @At("RETURN"))
    public void onStartRiding(class_1297 entity, boolean force, CallbackInfoReturnable<Boolean> cir) {
        if (MCSRRankedSimulatorClient.getCurrentReplayTracker().map(PersonalPlayerTracker::isActive).orElse(false) && this.field_13995 != null) {
            if (cir.getReturnValue()) {
                MCSRRankedSimulatorClient.getCurrentReplayTracker().get().addTimeLine(
                        PlayerRideTimeLine.PlayerRideTimeLineFactory.INSTANCE.getBuilder().setRiding(true).build()
                );
            }
        }
    }

    /**
     * Fires immediately before the call to class_3244.method_14363 inside method_5848, so only
     * paths that reach that call record riding=false. There is no check of a result.
     */
    @Inject(method = "method_5848", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_3244;method_14363(DDDFF)V"))
    public void onStopRiding(CallbackInfo ci) {
        if (MCSRRankedSimulatorClient.getCurrentReplayTracker().map(PersonalPlayerTracker::isActive).orElse(false) && this.field_13995 != null) {
            MCSRRankedSimulatorClient.getCurrentReplayTracker().get().addTimeLine(
                    PlayerRideTimeLine.PlayerRideTimeLineFactory.INSTANCE.getBuilder().setRiding(false).build()
            );
        }
    }

    /**
     * The world comes from field_6002.method_8597() via WorldTypes.fromDimension, whereas the
     * movement timelines use WorldTypes.current().
     */
    @Inject(method = "method_6078", at = @At("TAIL"))
    public void onDeathPlayer(class_1282 source, CallbackInfo ci) {
        if (MCSRRankedSimulatorClient.getCurrentReplayTracker().map(PersonalPlayerTracker::isActive).orElse(false) && this.field_13995 != null) {
            MCSRRankedSimulatorClient.getCurrentReplayTracker().get().addTimeLine(
                    PlayerRemoveTimeLine.PlayerRemoveTimeLineFactory.INSTANCE.getBuilder().setDeath(true).setWorld(WorldTypes.fromDimension(field_6002.method_8597())).build()
            );
        }
    }
}
