/*
 * One player entry in the replay target list. Clicking it focuses that player's tracker through
 * the processor; the label is the player's nickname and the icon is the face from their skin. The
 * entry is disabled, and drawn at half opacity, when this player is already the focused one.
 */
package com.example.mcsrranked.sim.gui.widget.replay;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.gui.util.IconRenderHelper;
import com.example.mcsrranked.sim.model.BasePlayer;
import com.example.mcsrranked.sim.replay.ReplayProcessor;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.class_1132;
import net.minecraft.class_2561;
import net.minecraft.class_2585;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_531;
import net.minecraft.class_537;

public class SelectReplayCommandMenu implements class_537 {
    private final BasePlayer player;

    public SelectReplayCommandMenu(BasePlayer player) {
        this.player = player;
    }

    @Override
    public void method_2783(class_531 menu) {
        MCSRRankedSimulatorClient.getReplayProcessor().ifPresent(replayProcessor -> {
            class_1132 server = class_310.method_1551().method_1576();
            // Focusing needs the integrated server; without it the click does nothing.
            if (server != null) {
                replayProcessor.setFocusedTracker(player.getUUID(), server);
            }
        });
    }

    @Override
    public class_2561 method_16892() {
        return new class_2585(player.getNickname());
    }

    @Override
    public void method_2784(class_4587 matrixStack, float partialTicks, int alpha) {
        class_310.method_1551().method_1531().method_22813(IconRenderHelper.getPlayerSkin(player.getUUID()));
        RenderSystem.pushMatrix();
        RenderSystem.enableBlend();
        // Opacity follows the enabled state, so the player already focused appears dimmed.
        RenderSystem.color4f(1.0F, 1.0F, 1.0F, this.method_16893() ? 1.0F : 0.5F);
        // Face at (8,8) and overlay at (40,8) of the 64×64 skin, scaled to 12×12 at offset 2.
        class_332.method_25293(matrixStack, 2, 2, 12,12, 8.0f, 8.0f, 8, 8, 64, 64);
        class_332.method_25293(matrixStack, 2, 2, 12,12, 40.0f, 8.0f, 8, 8, 64, 64);
        RenderSystem.popMatrix();
    }

    @Override
    public boolean method_16893() {
        // With no processor or no focused tracker, the entry counts as enabled.
        return MCSRRankedSimulatorClient.getReplayProcessor().flatMap(ReplayProcessor::getFocusedTracker).map(tracker -> !tracker.getUuid().equals(player.getUUID())).orElse(true);
    }
}
