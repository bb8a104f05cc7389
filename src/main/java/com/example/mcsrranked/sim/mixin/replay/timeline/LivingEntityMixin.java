/*
 * Tracks class_1309 entities for the active PersonalPlayerTracker using per-entity @Unique state.
 * onTick runs after method_5773 and turns range changes into add and remove entries. While the
 * entity stays in range, it adds movement entries from createMovementTimeline, which diffs against
 * the previous call. onDeath adds a removal marked as death, and onTakeDamage adds an
 * EntityDamageTimeLine, or a DragonHealthTimeLine for the field_6116 type. ranked$isTracking
 * exposes nearPlayer through EntityReplayTracking.
 */
package com.example.mcsrranked.sim.mixin.replay.timeline;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.replay.tracking.PersonalPlayerTracker;
import com.example.mcsrranked.sim.replay.tracking.timelines.EntityReplayTracking;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.TimeLine;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.dragon.DragonHealthTimeLine;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.entity.EntityAddTimeLine;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.entity.EntityDamageTimeLine;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.entity.EntityMoveLookTimeLine;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.entity.EntityMovePosTimeLine;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.entity.EntityMoveTimeLine;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.entity.EntityRemoveTimeLine;
import com.example.mcsrranked.sim.replay.tracking.util.WorldTypes;
import com.example.mcsrranked.sim.util.ClientUtils;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1508;
import net.minecraft.class_1510;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1309.class)
public abstract class LivingEntityMixin extends class_1297 implements EntityReplayTracking {

    /**
     * Holds the method_3780 value of the last processed tick, so onTick does its work at most once
     * per value even if method_5773 runs again with the same counter.
     */
    @Unique
    public long lastTick = 0L;
    /**
     * True when the entity was within range on the last processed tick; onTick emits entries only
     * when this flips, and ranked$isTracking reports it.
     */
    @Unique
    public boolean nearPlayer = false;
    /**
     * previousPos, previousYaw and previousPitch are only updated inside createMovementTimeline.
     * The tick that adds the entity does not refresh them, so the next in-range tick compares
     * against class_243.field_1353 and zero rotation, or against values from an earlier stay in
     * range.
     */
    @Unique
    private class_243 previousPos = class_243.field_1353;
    @Unique
    private float previousYaw = 0;
    @Unique
    private float previousPitch = 0;

    @Shadow
    public abstract float method_6032();

    public LivingEntityMixin(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    /**
     * Chooses the entry from what changed since the last call. A moved position with the same
     * rotation gives EntityMovePosTimeLine. A moved position with changed rotation gives
     * EntityMoveTimeLine with yaw and pitch. An unchanged position with changed rotation gives
     * EntityMoveLookTimeLine. If nothing changed, it returns null. The stored values are refreshed
     * in every case.
     */
    @Unique
    private TimeLine<?> createMovementTimeline() {
        TimeLine<?> result = null;
        // equals on the position vector is exact, so any non-zero change in a coordinate counts as
        // movement.
        if (!this.method_19538().equals(this.previousPos)) {
            if (this.previousYaw == this.field_6031 && this.previousPitch == this.field_5965) {
                result = EntityMovePosTimeLine.EntityMovePosTimeLineFactory.INSTANCE.getBuilder()
                        .setWorld(WorldTypes.fromDimension(this.field_6002.method_8597()))
                        .setPosition(ClientUtils.vec3dToVector3f(this.method_19538()))
                        .setEntityId(this.method_5628())
                        .build();
            } else {
                result = EntityMoveTimeLine.EntityMoveTimeLineFactory.INSTANCE.getBuilder()
                        .setWorld(WorldTypes.fromDimension(this.field_6002.method_8597()))
                        .setPosition(ClientUtils.vec3dToVector3f(this.method_19538()))
                        .setYaw(field_6031)
                        .setPitch(field_5965)
                        .setEntityId(this.method_5628())
                        .build();
            }
        } else if (this.previousYaw != this.field_6031 || this.previousPitch != this.field_5965) {
            result = EntityMoveLookTimeLine.EntityMoveLookTimeLineFactory.INSTANCE.getBuilder()
                    .setWorld(WorldTypes.fromDimension(this.field_6002.method_8597()))
                    .setYaw(field_6031)
                    .setPitch(field_5965)
                    .setEntityId(this.method_5628())
                    .build();
        }
        // The snapshot is taken after the comparison so the next call diffs against this tick's
        // values.
        this.previousPos = new class_243(this.method_23317(), this.method_23318(), this.method_23321());
        this.previousYaw = this.field_6031;
        this.previousPitch = this.field_5965;
        return result;
    }

    @Inject(method = "method_5773", at = @At("RETURN"))
    public void onTick(CallbackInfo ci) {
        if (!MCSRRankedSimulatorClient.getCurrentReplayTracker().map(PersonalPlayerTracker::isActive).orElse(false))
            return;
        class_310 client = class_310.method_1551();
        // Both guards are required: the client player is the range reference, and method_8503
        // supplies the tick counter used for lastTick.
        if (client.field_1724 == null) return;
        if (this.field_6002.method_8503() == null) return;

        // Instances of class_1657, class_1510 and class_1508 are never handled here, and
        // method_5805 must be true, so the range logic is skipped for entities where it returns
        // false.
        if (lastTick != field_6002.method_8503().method_3780() &&
                !(((Object) this) instanceof class_1657) &&
                !(((Object) this) instanceof class_1510) &&
                !(((Object) this) instanceof class_1508) &&
                method_5805()
        ) {
            // lastTick is set before any entry is built, so the tick counts as processed whichever
            // branch follows.
            lastTick = field_6002.method_8503().method_3780();

            // The range comes from the tracker's getRange and is checked between the client
            // player's block position and this entity's block position.
            if (!(client.field_1724.method_24515().method_19771(this.method_24515(),
                    MCSRRankedSimulatorClient.getCurrentReplayTracker().get().getRange()))) {
                // A removal is written only on the in-range to out-of-range transition; staying
                // out of range for many ticks adds nothing further.
                if (this.nearPlayer) {
                    MCSRRankedSimulatorClient.getCurrentReplayTracker().get().addTimeLine(
                            EntityRemoveTimeLine.EntityRemoveTimeLineFactory.INSTANCE.getBuilder()
                                    .setWorld(WorldTypes.fromDimension(this.field_6002.method_8597()))
                                    .setEntityId(this.method_5628())
                                    .setDeath(false)
                                    .build()
                    );
                }
                this.nearPlayer = false;
            } else {
                // Entering range adds a full EntityAddTimeLine with entity data via setData; each
                // later in-range tick only adds movement.
                if (!this.nearPlayer) {
                    // Added
                    MCSRRankedSimulatorClient.getCurrentReplayTracker().get().addTimeLine(
                            EntityAddTimeLine.EntityAddTimeLineFactory.INSTANCE.getBuilder()
                                    .setWorld(WorldTypes.fromDimension(this.field_6002.method_8597()))
                                    .setPosition(ClientUtils.vec3dToVector3f(this.method_19538()))
                                    .setYaw(this.field_6031)
                                    .setPitch(this.field_5965)
                                    .setEntityId(this.method_5628())
                                    .setData(this) // Gets entity data
                                    .build()
                    );

                } else {
                    // A null result means neither position nor rotation changed, so nothing is
                    // added that tick.
                    TimeLine<?> moveTimeline = this.createMovementTimeline();
                    if (moveTimeline != null)
                        MCSRRankedSimulatorClient.getCurrentReplayTracker().get().addTimeLine(moveTimeline);
                }
                this.nearPlayer = true;
            }
        }
    }

    /**
     * Runs inside method_6078 right after its call to method_18380.
     */
    @Inject(method = "method_6078", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1309;method_18380(Lnet/minecraft/class_4050;)V", shift = At.Shift.AFTER))
    public void onDeath(CallbackInfo ci) {
        if (!MCSRRankedSimulatorClient.getCurrentReplayTracker().map(PersonalPlayerTracker::isActive).orElse(false))
            return;
        // Returns early when the client player or method_1576 is null, when the world is null, or
        // when the world's method_8608 returns true.
        if (class_310.method_1551().field_1724 == null) return;
        if (class_310.method_1551().method_1576() == null) return;
        if (field_6002 == null) return;
        if (this.field_6002.method_8608()) return;
        if (class_310.method_1551().method_1576() == null) return;

        // Death is recorded only within the tracker's range, and nearPlayer is not consulted or
        // changed here.
        if (!class_310.method_1551().field_1724.method_24515().method_19771(this.method_24515(),
                MCSRRankedSimulatorClient.getCurrentReplayTracker().get().getRange())) {
            return;
        }

        MCSRRankedSimulatorClient.getCurrentReplayTracker().get().addTimeLine(
                EntityRemoveTimeLine.EntityRemoveTimeLineFactory.INSTANCE.getBuilder()
                        .setWorld(WorldTypes.fromDimension(this.field_6002.method_8597()))
                        .setEntityId(this.method_5628())
                        .setDeath(true)
                        .build()
        );
    }

    // LivingEntity#damage()
    @Inject(method = "method_5643", at = @At("TAIL"))
    public void onTakeDamage(class_1282 source, float amount, CallbackInfoReturnable<Boolean> cir,
                             @Local(ordinal = 0) boolean flag, @Local class_1297 attacker) {
        // When the boolean local at ordinal 0 is true, no entry is recorded for this call.
        if (flag) {
            return;
        }

        // Amounts of zero or less are ignored, as are calls while no tracker is active.
        if (amount <= 0 || !MCSRRankedSimulatorClient.getCurrentReplayTracker().map(PersonalPlayerTracker::isActive).orElse(false))
            return;

        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) return;
        if (this.field_6002.method_8608()) return;

        // For the field_6116 type, only class_1510 instances produce an entry, which is a
        // DragonHealthTimeLine holding method_6032 passed through class_3532.method_15386. There
        // is no range check and no world is set on that entry.
        if (this.method_5864() == class_1299.field_6116) {
            // Not tracked dragon special case
            if (((Object) this) instanceof class_1510) {
                MCSRRankedSimulatorClient.getCurrentReplayTracker().get().addTimeLine(
                        DragonHealthTimeLine.DragonHealthTimeLineFactory.INSTANCE.getBuilder()
                                .setHealth(class_3532.method_15386(this.method_6032()))
                                .build()
                );
            }
        } else {
            // Every other entity type must be within the tracker's range of the client player for
            // damage to be recorded.
            if (!(client.field_1724.method_24515().method_19771(this.method_24515(),
                    MCSRRankedSimulatorClient.getCurrentReplayTracker().get().getRange()))) {
                return;
            }
            // The builder receives the entity itself and the attacker captured from the method's
            // class_1297 local.
            EntityDamageTimeLine.EntityDamageTimeLineBuilder damageTimeline = EntityDamageTimeLine.EntityDamageTimeLineFactory.INSTANCE.getBuilder()
                    .setWorld(WorldTypes.fromDimension(this.field_6002.method_8597()))
                    .setEntity(this)
                    .setAttacker(attacker);
            MCSRRankedSimulatorClient.getCurrentReplayTracker().get().addTimeLine(
                    damageTimeline.build()
            );
        }
    }

    /**
     * Reports the nearPlayer state from the last processed tick, so it stays false for entity
     * types that onTick skips.
     */
    @Override
    public boolean ranked$isTracking() {
        return this.nearPlayer;
    }
}
