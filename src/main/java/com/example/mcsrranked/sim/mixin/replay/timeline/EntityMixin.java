/*
 * Adds replay hooks and spawn memory to each class_1297. onSetPose records a PlayerPoseTimeLine
 * holding the pose's ordinal when the entity is a class_1657 and method_5682() is non-null.
 * onRemove records an EntityRemoveTimeLine with death set to false for non-player entities near
 * the world's first listed player. The EntityRememberSpawn methods return a copy of position, yaw
 * and pitch taken when ranked$updateOriginalSpawn is called. Recording needs an active tracker.
 */
package com.example.mcsrranked.sim.mixin.replay.timeline;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.replay.tracking.PersonalPlayerTracker;
import com.example.mcsrranked.sim.replay.tracking.timelines.EntityRememberSpawn;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.entity.EntityRemoveTimeLine;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.player.PlayerPoseTimeLine;
import com.example.mcsrranked.sim.replay.tracking.util.WorldTypes;

import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3545;
import net.minecraft.class_4050;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1297.class)
public abstract class EntityMixin implements EntityRememberSpawn {

    @Shadow
    public class_1937 field_6002;

    /**
     * Holds class_243.field_1353 until ranked$updateOriginalSpawn is called; the getter returns
     * this reference directly.
     */
    @Unique
    private class_243 originalSpawnPos = class_243.field_1353;
    /**
     * Stored as yaw then pitch, matching ranked$updateOriginalSpawn; both 0 until then.
     */
    @Unique
    private class_3545<Float, Float> originalSpawnYawPitch = new class_3545<>(0F, 0F);
    @Shadow
    public float field_5965;
    @Shadow
    public float field_6031;

    @Shadow @Nullable public abstract MinecraftServer method_5682() ;

    @Shadow public abstract UUID method_5667();

    @Shadow public abstract int method_5628();

    @Shadow public abstract class_2338 method_24515();

    @Shadow public abstract class_243 method_19538();

    @Inject(method = "method_18380", at = @At("HEAD"))
    public void onSetPose(class_4050 pose, CallbackInfo ci) {

        if (!MCSRRankedSimulatorClient.getCurrentReplayTracker().map(PersonalPlayerTracker::isActive).orElse(false)) return;

        // The cast through Object lets the compiler accept the check, since the mixin class is not
        // declared as a class_1657; at runtime this is the target entity.
        if ((Object) this instanceof class_1657) {
            //only record while an integrated server is running
            if (method_5682() == null) return;

            // The pose is stored as its enum ordinal cast to a byte, so recorded numbers depend on
            // the order of class_4050's constants.
            MCSRRankedSimulatorClient.getCurrentReplayTracker().ifPresent(personalPlayerTracker ->
                    personalPlayerTracker.addTimeLine(PlayerPoseTimeLine.PlayerPoseTimeLineFactory.INSTANCE.getBuilder()
                            .setPose((byte) pose.ordinal())
                            .build()));
        }
    }

    @Inject(method = "method_5650", at = @At("HEAD"))
    public void onRemove(CallbackInfo ci) {
        if (!MCSRRankedSimulatorClient.getCurrentReplayTracker().map(PersonalPlayerTracker::isActive).orElse(false)) return;
        // Stops when there is no world or its method_18456() list is empty, so get(0) below stays
        // in bounds.
        if (this.field_6002 == null || this.field_6002.method_18456().isEmpty()) {
            return;
        }

        // Only the first listed player is used as the reference; other players' distances are not
        // checked.
        class_1657 player = field_6002.method_18456().get(0);

        //only record non-player entities removed within range of the player
        if (method_5682() == null || player == null || !player.method_24515().method_19771(this.method_24515(),
                MCSRRankedSimulatorClient.getCurrentReplayTracker().get().getRange())
                || (Object) this instanceof class_1657) {
            // Also stops when method_5682() is null; the distance test passes the tracker's
            // getRange() to method_19771 between the two block positions.
            return;
        }

        // The entry keys on method_5628(), not method_5667(), and this hook always writes death as
        // false.
        MCSRRankedSimulatorClient.getCurrentReplayTracker().get()
                .addTimeLine(EntityRemoveTimeLine.EntityRemoveTimeLineFactory.INSTANCE.getBuilder()
                        .setWorld(WorldTypes.fromDimension(this.field_6002.method_8597()))
                        .setEntityId(this.method_5628())
                        .setDeath(false)
                        .build());
    }

    @Override
    public class_243 ranked$getOriginalSpawnPos() {
        return this.originalSpawnPos;
    }

    @Override
    public class_3545<Float, Float> ranked$getOriginalSpawnYawAndPitch() {
        return this.originalSpawnYawPitch;
    }

    @Override
    public void ranked$updateOriginalSpawn() {
        // A new class_243 is built from the three components, so later movement does not change
        // the stored spawn; calling again overwrites both values.
        this.originalSpawnPos = new class_243(this.method_19538().method_10216(), this.method_19538().method_10214(), this.method_19538().method_10215());
        this.originalSpawnYawPitch = new class_3545<>(this.field_6031, this.field_5965);
    }
}
