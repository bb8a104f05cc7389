/*
 * Hooks class_310's tick, render and pause handling to run the replay on the client. Each client
 * tick advances the current replay tracker, and re-enables the race's replay processor while that
 * race plays. Render hooks give every entity tracker an onRender call before the world is drawn,
 * and overlay a loading label while a replay loads. When the processor asks for it, the pause key
 * toggles the live replay offset screen instead of the normal menu. Through AfterWorldTick, other
 * code queues runnables that run right after method_18116 in the next tick.
 */
package com.example.mcsrranked.sim.mixin.replay;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.gui.screen.match.replay.LiveReplayTimeOffsetScreen;
import com.example.mcsrranked.sim.replay.ReplayEntityTracker;
import com.example.mcsrranked.sim.replay.ReplayProcessor;
import com.example.mcsrranked.sim.replay.tracking.timelines.AfterWorldTick;
import com.google.common.collect.Lists;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@SuppressWarnings("CodeBlock2Expr")
@Mixin(net.minecraft.class_310.class)
public abstract class MixinMinecraftClient implements AfterWorldTick {

    @Shadow @Nullable public net.minecraft.class_638 field_1687;
    @Shadow @Final public net.minecraft.class_327 field_1772;

    @Shadow @Nullable public abstract net.minecraft.class_1132 method_1576();
    @Shadow public abstract void method_1507(@Nullable net.minecraft.class_437 screen);
    @Shadow public abstract net.minecraft.class_1041 method_22683();

    /**
     * Copy-on-write, so runnables queued while a pass is running do not disturb iteration; they
     * land after the snapshot and run on the following tick.
     */
    @Unique
    private List<Runnable> runnableList = Lists.newCopyOnWriteArrayList();

    @Inject(method = "method_1574", at = @At("TAIL"))
    public void onClientTick(CallbackInfo ci) {
        // Nothing runs unless method_1576 returns a class_1132 and field_1687 is set.
        if (this.method_1576() == null || this.field_1687 == null) return;

        MCSRRankedSimulatorClient.getCurrentReplayTracker().ifPresent(tracker -> {
            if (tracker.isActive()) {
                tracker.tickTracker();
                // The processor is switched on every tick in which the tracker is active and the
                // race is playing. A processor turned off elsewhere is therefore back on by the
                // next client tick.
                if (MCSRRankedSimulatorClient.getCurrentRace().map(race -> race.isPlaying() && race.getReplayProcessor() != null).orElse(false)) {
                    MCSRRankedSimulatorClient.getCurrentRace().get().getReplayProcessor().setActive(true);
                }
            }
        });
    }

    /**
     * Fires just before class_757.method_3192 inside method_1523, so every entity tracker of every
     * active tracker gets onRender ahead of that call.
     */
    @Inject(method = "method_1523", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_757;method_3192(FJZ)V"))
    public void onRenderBeforeWorld(boolean tick, CallbackInfo ci) {
        MCSRRankedSimulatorClient.getReplayProcessor().ifPresent(processor -> {
            processor.getActiveTrackers().forEach(tracker -> {
                tracker.getEntityManager().getAllTrackers().forEach(ReplayEntityTracker::onRender);
            });
        });
    }

    /**
     * Runs right after class_374.method_1996 returns, so the label is drawn over what that call
     * rendered.
     */
    @Inject(method = "method_1523", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_374;method_1996(Lnet/minecraft/class_4587;)V", shift = At.Shift.AFTER))
    public void onRender(boolean tick, CallbackInfo ci) {
        if (MCSRRankedSimulatorClient.getReplayProcessor().map(ReplayProcessor::isLoading).orElse(false)) {
            RenderSystem.pushMatrix();
            // Moves the origin to the horizontal center, 68 pixels above the bottom edge of the
            // size reported by method_22683.
            RenderSystem.translatef(method_22683().method_4486() / 2F, method_22683().method_4502() - 68, 0);
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            net.minecraft.class_5250 text = new net.minecraft.class_2588("projectelo.text.loading_replay").method_27693("...");
            net.minecraft.class_4587 matrixStack = new net.minecraft.class_4587();
            int loadingWidth = field_1772.method_27525(text);
            float loadingOffset = -loadingWidth / 2F;
            // The box spans the text width plus 3 pixels on each side and runs from y -6 to 7. For
            // text 100 wide, the offset is -50 and the box runs from x -53 to 53.
            net.minecraft.class_329.method_25294(matrixStack, (int) (loadingOffset - 3), -6, (int) (loadingOffset + loadingWidth + 3), 9 - 2, -2013265920);
            field_1772.method_27528(new net.minecraft.class_4587(), text, loadingOffset, 0 - 4, 16777215);
            RenderSystem.disableBlend();
            RenderSystem.popMatrix();
        }
    }

    /**
     * Fires at the method_1496 call inside method_20539. An open LiveReplayTimeOffsetScreen is
     * closed with method_1507(null); otherwise a new one opens for the current processor.
     * Cancelling skips the rest of method_20539, so the normal menu does not appear.
     */
    @Inject(method = "method_20539", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_310;method_1496()Z"), cancellable = true)
    public void onOpenPauseMenu(boolean pause, CallbackInfo ci) {
        if (MCSRRankedSimulatorClient.getReplayProcessor().map(ReplayProcessor::shouldOpenReplayPauseMenu).orElse(false) && !MCSRRankedSimulatorClient.getOnlineMatch().map(matchInfo -> matchInfo.getStatus().isPlaying()).orElse(false)) {
            net.minecraft.class_310 client = (net.minecraft.class_310)(Object)this;
            if (client.field_1755 instanceof LiveReplayTimeOffsetScreen) {
                client.method_1507(null);
            } else {
                client.method_1507(new LiveReplayTimeOffsetScreen(MCSRRankedSimulatorClient.getReplayProcessor().get()));
            }
            ci.cancel();
        }
    }


    @Override
    public void ranked$addRunnableAfterWorldTick(Runnable runnable) {
        runnableList.add(runnable);
    }

    /**
     * Queued runnables run once, right after method_18116, and the runnables run are removed
     * from the list after every pass.
     */
    @Inject(method = "method_1574", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_638;method_18116()V", shift = At.Shift.AFTER))
    public void afterTickEntities(CallbackInfo ci) {
        // The snapshot fixes how many entries this pass owns; runnables queued during run() append
        // past that count.
        List<Runnable> pending = Lists.newArrayList(runnableList);
        for(Runnable runnable : pending) {
            runnable.run();
        }
        // Clearing exactly the first pending.size() entries removes the ones just run and keeps
        // anything queued meanwhile. If a runnable throws, the loop stops before this line and
        // nothing is removed, so the whole snapshot runs again next tick.
        runnableList.subList(0, pending.size()).clear();
    }

}
