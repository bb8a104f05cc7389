/*
 * Drives the replay from the integrated server's own tick: after each method_3748 of class_1132
 * returns, the active replay processor is advanced by calling tickTracker with this server. How
 * many advances happen per server tick comes from the processor's tick speed. File-based replays
 * also gate each advance on shouldAdvanceFileReplayTick. Online match state can suspend advancing
 * for a whole tick.
 */
package com.example.mcsrranked.sim.mixin.replay;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.model.OnlineMatch;
import com.example.mcsrranked.sim.replay.ReplayProcessor;
import com.example.mcsrranked.sim.world.WorldCreator;
import com.mojang.authlib.GameProfileRepository;
import com.mojang.authlib.minecraft.MinecraftSessionService;
import com.mojang.datafixers.DataFixer;

import java.net.Proxy;
import java.util.Optional;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(net.minecraft.class_1132.class)
public abstract class MixinIntegratedServer extends net.minecraft.server.MinecraftServer {
    /**
     * Exists only to satisfy the MinecraftServer superclass; Mixin never constructs this class
     * itself.
     */
    public MixinIntegratedServer(Thread thread, net.minecraft.class_5318.class_5319 modifiable, net.minecraft.class_32.class_5143 session, net.minecraft.class_5219 saveProperties, net.minecraft.class_3283<net.minecraft.class_3288> resourcePackManager, Proxy proxy, DataFixer dataFixer, net.minecraft.class_5350 serverResourceManager, MinecraftSessionService minecraftSessionService, GameProfileRepository gameProfileRepository, net.minecraft.class_3312 userCache, net.minecraft.class_3950 worldGenerationProgressListenerFactory) {
        super(thread, modifiable, session, saveProperties, resourcePackManager, proxy, dataFixer, serverResourceManager, minecraftSessionService, gameProfileRepository, userCache, worldGenerationProgressListenerFactory);
    }

    /**
     * This runs after every server tick. It returns early when the processor is absent or
     * inactive, or when method_3738 yields no worlds, and on queued pregen servers, which tick too.
     */
    @Inject(method = "method_3748", at = @At("RETURN"))
    public void onServerTick(CallbackInfo ci) {
        Optional<OnlineMatch> onlineMatch = MCSRRankedSimulatorClient.getOnlineMatch();
        Optional<ReplayProcessor> replayProcessor = MCSRRankedSimulatorClient.getReplayProcessor();
        if (!replayProcessor.map(ReplayProcessor::isActive).orElse(false) || !method_3738().iterator().hasNext()
                || WorldCreator.getInstance().isQueuedPregenServer((net.minecraft.class_1132) (Object) this)) return;
        // Without an online match the replay always ticks. With one, it ticks whenever the match
        // is not playing, and while it is playing only if behaviors are not blocked and the local
        // player has not forfeited.
        boolean shouldTickReplay = onlineMatch.map(match -> {
            if (match.getStatus().isPlaying()) return !match.shouldBlockBehaviors() && !match.hasLocalForfeited();
            return true;
        }).orElse(true);
        if (!shouldTickReplay) return;
        // get() cannot fail here, because the early return above only lets through a present
        // processor whose isActive was true.
        ReplayProcessor processor = replayProcessor.get();
        // Each pass calls tickTracker once, and the condition is checked before every pass. With
        // tick speed 3 on a live replay, one server tick advances three replay ticks, while a file
        // replay stops as soon as shouldAdvanceFileReplayTick returns false. A speed of zero or
        // less runs no passes.
        for (int i = 0; i < processor.getTickSpeed()
                && (!processor.isFromReplayFile() || processor.shouldAdvanceFileReplayTick()); i++) {
            processor.tickTracker(this);
        }
    }
}
