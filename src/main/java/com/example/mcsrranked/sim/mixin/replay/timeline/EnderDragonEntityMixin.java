/*
 * Does two things around method_6007 of class_1510. When the replay processor reports
 * shouldStopTick, it halts the normal update: two wing field writes are wrapped, the method_5987
 * check is redirected, and the class_1521 calls method_6855 and method_6853 are skipped, while
 * modifyWingPosition steps wingProgress on each qualifying call so the wings keep moving.
 * Separately, on worlds where method_8608() is false and a tracker is active, it records the
 * dragon's position and rotation after each update, its death, and which spike a destroyed crystal
 * was in. Each recording needs the local client player to be in a world with the same
 * method_8597() value.
 */
package com.example.mcsrranked.sim.mixin.replay.timeline;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.replay.ReplayProcessor;
import com.example.mcsrranked.sim.replay.tracking.PersonalPlayerTracker;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.dragon.CrystalDestroyTimeLine;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.dragon.DragonDeathTimeLine;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.dragon.DragonPositionTimeLine;
import com.example.mcsrranked.sim.util.ClientUtils;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.List;

import net.minecraft.class_1282;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1510;
import net.minecraft.class_1511;
import net.minecraft.class_1521;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3310;
import net.minecraft.class_746;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1510.class)
public class EnderDragonEntityMixin extends class_1308 {
    @Shadow
    public float field_7030;

    @Shadow
    public float field_7019;
    /**
     * Wing phase used during stopped ticks; it only grows, by 1/40 per step, and nothing here
     * resets it.
     */
    @Unique
    private float wingProgress = 0.0f;

    protected EnderDragonEntityMixin(class_1299<? extends class_1308> entityType, class_1937 world) {
        super(entityType, world);
    }

    @Inject(method = "method_6007", at = @At(value = "HEAD"))
    public void modifyWingPosition(CallbackInfo ci) {
        if (MCSRRankedSimulatorClient.getReplayProcessor().map(ReplayProcessor::shouldStopTick).orElse(false)) {
            // Wings are only stepped when field_6002 is set, its field_9236 is true and
            // method_29504() is false; otherwise the values are left alone.
            if (this.field_6002 == null || !this.field_6002.field_9236 || this.method_29504()) return;

            //modify dragon wing position manually
            this.field_7019 = this.wingProgress;
            // Copy, step, copy: field_7019 gets the value before the step and field_7030 the value
            // after, e.g. 0.0 and 0.025 on the first call, then 0.025 and 0.05, so they always
            // differ by one step.
            this.wingProgress += 1f / 40f;
            this.field_7030 = this.wingProgress;
        }
    }

    /**
     * ordinal = 1 selects the second access to field_7019 in method_6007; while ticks are stopped
     * that write is dropped, keeping the value set at HEAD.
     */
    @WrapOperation(method = "method_6007", at = @At(value = "FIELD", target = "Lnet/minecraft/class_1510;field_7019:F", ordinal = 1))
    public void redirectWeirdDragonWing1(class_1510 instance, float value, Operation<Void> original) {
        if (!MCSRRankedSimulatorClient.getReplayProcessor().map(ReplayProcessor::shouldStopTick).orElse(false)) {
            original.call(instance, value);
        }
    }

    /**
     * Every PUTFIELD to field_7030 in method_6007 is wrapped; when stopped, the computed value is
     * discarded and wingProgress, already stepped at HEAD, is written instead.
     */
    @WrapOperation(method = "method_6007", at = @At(value = "FIELD", target = "Lnet/minecraft/class_1510;field_7030:F", opcode = Opcodes.PUTFIELD))
    public void redirectWeirdDragonWing2(class_1510 instance, float value, Operation<Void> original) {
        if (!MCSRRankedSimulatorClient.getReplayProcessor().map(ReplayProcessor::shouldStopTick).orElse(false)) {
            original.call(instance, value);
            return;
        }

        this.field_7030 = wingProgress;
    }

    @Redirect(method = "method_6007", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1510;method_5987()Z"))
    public boolean redirectDisableAI(class_1510 instance) {
        // With a processor present the result is isPaused() && shouldStopTick(), replacing the
        // original check. orElse evaluates instance.method_5987() eagerly, so the original call
        // runs in both cases even when its result is discarded.
        return MCSRRankedSimulatorClient.getReplayProcessor().map(replayProcessor -> replayProcessor.isPaused() && replayProcessor.shouldStopTick()).orElse(instance.method_5987());
    }

    @Redirect(method = "method_6007", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1521;method_6855()V"))
    public void redirectDisableServerTick(class_1521 instance) {
        // Skipped while ticks are stopped; with no processor the original call runs.
        if (!MCSRRankedSimulatorClient.getReplayProcessor().map(ReplayProcessor::shouldStopTick).orElse(false)) {
            instance.method_6855();
        }
    }

    @Redirect(method = "method_6007", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1521;method_6853()V"))
    public void redirectDisableClientTick(class_1521 instance) {
        if (!MCSRRankedSimulatorClient.getReplayProcessor().map(ReplayProcessor::shouldStopTick).orElse(false)) {
            instance.method_6853();
        }
    }

    @Inject(method = "method_6007", at = @At("TAIL"))
    public void onTick(CallbackInfo ci) {
        // Read first because all three recording hooks compare the client player's world with the
        // dragon's.
        class_746 playerEntity = class_310.method_1551().field_1724;
        if (this.field_6002.method_8608()) return;
        if (!MCSRRankedSimulatorClient.getCurrentReplayTracker().map(PersonalPlayerTracker::isActive).orElse(false)) return;
        // The != compares the two method_8597() results by reference.
        if (playerEntity == null || playerEntity.field_6002.method_8597() != this.field_6002.method_8597()) return;

        // No world tag is stored, unlike the block entries; the position goes through ClientUtils
        // into a Vector3f.
        MCSRRankedSimulatorClient.getCurrentReplayTracker().get()
                .addTimeLine(DragonPositionTimeLine.DragonPositionTimeLineFactory.INSTANCE.getBuilder()
                        .setPosition(ClientUtils.vec3dToVector3f(this.method_19538()))
                        .setYaw(this.field_6031)
                        .setPitch(this.field_5965)
                        .build());
    }


    /**
     * Same guards as onTick; the death entry carries no data.
     */
    @Inject(method = "method_6108", at = @At("TAIL"))
    public void onPostDeath(CallbackInfo ci) {
        class_746 playerEntity = class_310.method_1551().field_1724;
        if (this.field_6002.method_8608()) return;
        if (!MCSRRankedSimulatorClient.getCurrentReplayTracker().map(PersonalPlayerTracker::isActive).orElse(false)) return;
        if (playerEntity == null || playerEntity.field_6002.method_8597() != this.field_6002.method_8597()) return;

        MCSRRankedSimulatorClient.getCurrentReplayTracker().get()
                .addTimeLine(DragonDeathTimeLine.DragonDeathTimeLineFactory.INSTANCE.getBuilder()
                        .build());
    }

    @Inject(method = "method_6828", at = @At("TAIL"))
    public void onCrystalDestroyed(class_1511 crystal, class_2338 pos, class_1282 source, CallbackInfo ci) {
        class_746 playerEntity = class_310.method_1551().field_1724;
        if (this.field_6002.method_8608()) return;
        if (!MCSRRankedSimulatorClient.getCurrentReplayTracker().map(PersonalPlayerTracker::isActive).orElse(false)) return;
        if (playerEntity == null || playerEntity.field_6002.method_8597() != this.field_6002.method_8597()) return;

        // -1 means no spike matched; a match is stored as its list index cast to a byte.
        byte index = -1;
        // The cast of field_6002 to class_3218 is only reached after method_8608() returned false.
        List<class_3310.class_3181> spikes = class_3310.method_14506((class_3218) this.field_6002);
        for (int i = 0; i < spikes.size(); i++) {
            class_3310.class_3181 spike = spikes.get(i);
            // The first spike whose method_13968().method_1006 test accepts the crystal's position
            // wins, e.g. a crystal in the third listed spike gives index 2.
            if (spike.method_13968().method_1006(crystal.method_19538())) {
                index = (byte) i;
                break;
            }
        }

        // A crystal that is in no listed spike is not recorded.
        if (index == -1) return;

        byte finalIndex = index;
        MCSRRankedSimulatorClient.getCurrentReplayTracker().get()
                .addTimeLine(CrystalDestroyTimeLine.CrystalDestroyTimeLineFactory.INSTANCE.getBuilder()
                        .setDestroyIndex(finalIndex)
                        .build());
    }
}
