/*
 * Records players entering and leaving a class_3218 into the active replay tracker, by injecting
 * at the return of method_18771 and method_18770. Each event stores the world type derived from
 * method_8597. Spawn events also store the player's position, yaw and pitch. Removal events are
 * skipped for players whose method_29504 is true or whose field_6012 is 60 or lower. Both events
 * do nothing when no tracker exists or it is inactive.
 */
package com.example.mcsrranked.sim.mixin.replay.timeline;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.replay.tracking.PersonalPlayerTracker;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.player.PlayerRemoveTimeLine;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.player.PlayerSpawnTimeLine;
import com.example.mcsrranked.sim.replay.tracking.util.WorldTypes;
import com.example.mcsrranked.sim.util.ClientUtils;

import java.util.function.Supplier;

import net.minecraft.class_1937;
import net.minecraft.class_2791;
import net.minecraft.class_2874;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3695;
import net.minecraft.class_5269;
import net.minecraft.class_5321;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_3218.class)
public abstract class ServerWorldMixin extends class_1937 {
    /**
     * Passes all eight arguments unchanged to class_1937's constructor, which the subclass
     * declaration requires.
     */
    protected ServerWorldMixin(class_5269 mutableWorldProperties, class_5321<class_1937> registryKey, class_5321<class_2874> registryKey2, class_2874 dimensionType, Supplier<class_3695> profiler, boolean isClient, boolean isDebug, long seed) {
        super(mutableWorldProperties, registryKey, registryKey2, dimensionType, profiler, isClient, isDebug, seed);
    }

    /**
     * Injected at RETURN, so the position, yaw and pitch read here are the values after
     * method_18771 has run.
     */
    @Inject(method = "method_18771", at = @At("RETURN"))
    public void onAddedPlayer(class_3222 player, CallbackInfo ci) {
        if (MCSRRankedSimulatorClient.getCurrentReplayTracker().map(PersonalPlayerTracker::isActive).orElse(false)) {
            MCSRRankedSimulatorClient.getCurrentReplayTracker().get().addTimeLine(
                    PlayerSpawnTimeLine.PlayerSpawnTimeLineFactory.INSTANCE.getBuilder()
                            .setPosition(ClientUtils.vec3dToVector3f(player.method_19538()))
                            .setYaw(player.field_6031)
                            .setWorld(WorldTypes.fromDimension(this.method_8597()))
                            .setPitch(player.field_5965)
                            .build()
            );
        }
    }

    @Inject(method = "method_18770", at = @At("RETURN"))
    public void onRemovedPlayer(class_3222 player, CallbackInfo ci) {
        // For example, a player with field_6012 of 40 leaving produces no event, while one with 61
        // does, provided method_29504 is false.
        if (MCSRRankedSimulatorClient.getCurrentReplayTracker().map(PersonalPlayerTracker::isActive).orElse(false) && !player.method_29504() && player.field_6012 > 60) {
            MCSRRankedSimulatorClient.getCurrentReplayTracker().get().addTimeLine(
                    PlayerRemoveTimeLine.PlayerRemoveTimeLineFactory.INSTANCE.getBuilder()
                            .setWorld(WorldTypes.fromDimension(this.method_8597()))
                            .setDeath(false)
                            .build()
            );
        }
    }

    /**
     * Returns whatever class_1937's method_8497 gives for the same x and z, bypassing any override
     * of it in class_3218.
     */
    public class_2791 method_8392(int x, int z) {
        return super.method_8497(x, z);
    }

}
