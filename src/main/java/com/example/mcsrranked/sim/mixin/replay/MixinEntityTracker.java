/*
 * Intercepts each packet that method_18730 sends for one entity of the inner class
 * class_3898$class_3208. When a replay processor stops ticking and is not loading, and the entity
 * is not a class_1657, any class_2684 is dropped. In its place a fresh class_2777 built from the
 * same entity goes to every player in the tracked set. Other packets, and every case without a
 * processor, pass through untouched.
 */
package com.example.mcsrranked.sim.mixin.replay;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;

import java.util.Set;

import net.minecraft.class_2596;
import net.minecraft.class_2684;
import net.minecraft.class_2777;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net/minecraft/class_3898$class_3208")
public class MixinEntityTracker {

    /**
     * The entity this instance serves; each replacement packet is built from its state at the
     * moment of sending.
     */
    @Shadow @Final private net.minecraft.class_1297 field_18247;
    @Shadow @Final private Set<class_3222> field_18250;

    @Inject(method = "method_18730(Lnet/minecraft/class_2596;)V", at = @At("HEAD"), cancellable = true)
    public void onSendPacket(class_2596<?> packet, CallbackInfo ci) {
        // while a replay is paused, non-player entities get a full position sync instead of movement deltas
        if (MCSRRankedSimulatorClient.getReplayProcessor().map(processor -> processor.shouldStopTick() && !processor.isLoading()).orElse(false) && !(field_18247 instanceof net.minecraft.class_1657) && packet instanceof class_2684) {
            // Iterating the tracked player set sends the replacement to the same audience the
            // cancelled packet would have reached.
            for (class_3222 serverPlayerEntity : field_18250) {
                serverPlayerEntity.field_13987.method_14364(new class_2777(this.field_18247));
            }
            // Cancelling after the loop keeps the original class_2684 from also going out, so each
            // player receives one packet per call.
            ci.cancel();
        }
    }
}
