/*
 * A menu entry that flips the replay processor's paused flag. Its label and icon follow the
 * current state: resume is offered while paused, pause otherwise. It is enabled while the
 * processor has at least one active tracker.
 */
package com.example.mcsrranked.sim.gui.widget.replay;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.replay.ReplayProcessor;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_531;
import net.minecraft.class_537;

public class ReplayPauseCommandMenu implements class_537 {
    public static final class_2960 GUI_WIDGET_TEXTURE = new class_2960("textures/gui/widgets.png");

    @Override
    public void method_2783(class_531 menu) {
        MCSRRankedSimulatorClient.getReplayProcessor().ifPresent(replayProcessor -> {
            // Each click reads the flag and writes back its opposite; with no processor the click
            // does nothing.
            replayProcessor.setPaused(!replayProcessor.isPaused());
        });
    }

    @Override
    public class_2561 method_16892() {
        // A missing processor is treated as paused, so the label reads resume.
        boolean isPaused = MCSRRankedSimulatorClient.getReplayProcessor().map(ReplayProcessor::isPaused).orElse(true);
        return new class_2588("projectelo.text." + (isPaused ? "resume_replay": "pause_replay"));
    }

    @Override
    public void method_2784(class_4587 matrixStack, float partialTicks, int alpha) {
        boolean isPaused = MCSRRankedSimulatorClient.getReplayProcessor().map(ReplayProcessor::isPaused).orElse(true);
        class_310.method_1551().method_1531().method_22813(GUI_WIDGET_TEXTURE);
        RenderSystem.pushMatrix();
        RenderSystem.translatef(0.5f, 0.5f, 0);
        // While paused this draws u 224, the same region ReplayLiveCommandMenu uses when not live;
        // otherwise it draws u 208.
        class_332.method_25290(matrixStack, 0, 0, isPaused ? 224f : 208f, 0f, 15, 15, 256, 256);
        RenderSystem.popMatrix();
    }

    @Override
    public boolean method_16893() {
        return MCSRRankedSimulatorClient.getReplayProcessor().map(replayProcessor -> !replayProcessor.getActiveTrackers().isEmpty()).orElse(false);
    }
}
