/*
 * A menu entry that moves the focused tracker's replay a fixed number of seconds forward, or
 * backward when invert is true. The target tick is worked out from the tracker's current tick at
 * 20 ticks per second and clamped to the recorded range. It is then handed to the processor's
 * moveToTick together with the integrated server.
 */
package com.example.mcsrranked.sim.gui.widget.replay;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.gui.util.IconRenderHelper;
import com.example.mcsrranked.sim.replay.ReplayProcessor;
import com.example.mcsrranked.sim.replay.tracking.OpponentPlayerTracker;

import net.minecraft.class_1132;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_531;
import net.minecraft.class_537;

public class ReplayTimeMoveCommandMenu implements class_537 {
    private final boolean invert;
    /**
     * A count of whole seconds, turned into ticks by multiplying by 20.
     */
    private final int seconds;

    public ReplayTimeMoveCommandMenu(boolean invert, int seconds) {
        this.invert = invert;
        this.seconds = seconds;
    }

    @Override
    public void method_2783(class_531 menu) {
        MCSRRankedSimulatorClient.getReplayProcessor().ifPresent(replayProcessor -> {
            if (!replayProcessor.getFocusedTracker().isPresent()) return;
            OpponentPlayerTracker tracker = replayProcessor.getFocusedTracker().get();
            class_1132 server = class_310.method_1551().method_1576();
            // E.g. current tick 300 moving back 10 seconds gives 300 - 200 = 100; from 150 the
            // result -50 clamps to 0; moving forward past the last tick clamps to getLastTicks.
            int targetTick = class_3532.method_15340(tracker.getCurrentTicks() + seconds * (invert ? -20 : 20), 0, tracker.getLastTicks());
            // Outside file replays, landing exactly on the last tick turns live on and any earlier
            // tick turns it off; file replays leave the flag as it is.
            if (!replayProcessor.isFromReplayFile()) replayProcessor.setLive(targetTick == tracker.getLastTicks());
            if (server != null) replayProcessor.moveToTick(server, targetTick);
        });
    }

    @Override
    public class_2561 method_16892() {
        // The seconds value is passed as the translation's format argument.
        return new class_2588("projectelo.text." + (invert ? "move_back_replay" : "move_forward_replay"), seconds);
    }

    @Override
    public void method_2784(class_4587 matrixStack, float partialTicks, int alpha) {
        class_310.method_1551().method_1531().method_22813(IconRenderHelper.DEFAULT_GUI_TEXTURE);
        // Back arrow at u 32 and forward arrow at u 48, both in the row at v 16 of the 128×128
        // sheet.
        class_332.method_25290(matrixStack, 0, 0, invert ? 32f : 48f, 16f, 16, 16, 128, 128);
    }

    @Override
    public boolean method_16893() {
        // Disabled while the processor is loading, and when there is no processor or it has no
        // active trackers.
        return
                MCSRRankedSimulatorClient.getReplayProcessor().map(replayProcessor -> !replayProcessor.getActiveTrackers().isEmpty()).orElse(false)
                        && !MCSRRankedSimulatorClient.getReplayProcessor().map(ReplayProcessor::isLoading).orElse(false);
    }
}
