/*
 * A replay menu entry that sets the replay processor to live and moves it to the focused tracker's
 * last recorded tick. The entry is enabled only while a processor exists and has a focused
 * tracker. Its icon picks between two regions of the widgets texture based on the live flag.
 */
package com.example.mcsrranked.sim.gui.widget.replay;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.replay.ReplayProcessor;
import com.example.mcsrranked.sim.replay.tracking.OpponentPlayerTracker;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Optional;

import net.minecraft.class_1132;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_531;
import net.minecraft.class_537;

public class ReplayLiveCommandMenu implements class_537 {
    public static final class_2960 GUI_WIDGET_TEXTURE = new class_2960("textures/gui/widgets.png");

    @Override
    public void method_2783(class_531 menu) {
        MCSRRankedSimulatorClient.getReplayProcessor().ifPresent(replayProcessor -> {
            Optional<OpponentPlayerTracker> trackerOpt = replayProcessor.getFocusedTracker();
            // Without a focused tracker there is no last tick to jump to, so the live flag is left
            // unchanged.
            if (!trackerOpt.isPresent()) return;
            replayProcessor.setLive(true);
            class_1132 server = class_310.method_1551().method_1576();
            // Seeking needs the integrated server; when there is none, live is still set but the
            // position does not move.
            if (server != null) {
                replayProcessor.moveToTick(server, trackerOpt.get().getLastTicks());
            }
        });
    }

    @Override
    public class_2561 method_16892() {
        return new class_2588("projectelo.text.back_live_replay");
    }

    @Override
    public void method_2784(class_4587 matrixStack, float partialTicks, int alpha) {
        // A missing processor counts as live, which picks the live icon.
        boolean isLive = MCSRRankedSimulatorClient.getReplayProcessor().map(ReplayProcessor::isLive).orElse(true);
        class_310.method_1551().method_1531().method_22813(GUI_WIDGET_TEXTURE);
        RenderSystem.pushMatrix();
        // The half-pixel shift sits between push and pop so it does not carry over into later
        // drawing.
        RenderSystem.translatef(0.5f, 0.5f, 0);
        // A 15×15 region of the 256×256 sheet: u 192 when live, 224 otherwise.
        class_332.method_25290(matrixStack, 0, 0, isLive ? 192f : 224f, 0f, 15, 15, 256, 256);
        RenderSystem.popMatrix();
    }

    @Override
    public boolean method_16893() {
        return MCSRRankedSimulatorClient.getReplayProcessor().flatMap(ReplayProcessor::getFocusedTracker).isPresent();
    }
}
