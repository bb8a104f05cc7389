/*
 * A menu entry that toggles cinematic mode on the game renderer's camera, which has an effect only
 * when that camera implements CinematicCamera. The icon is fully opaque while cinematic mode is
 * on, and half transparent when it is off or the camera lacks the interface. The entry is enabled
 * while the replay processor has active trackers.
 */
package com.example.mcsrranked.sim.gui.widget.replay;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.replay.tracking.cinematic.CinematicCamera;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_365;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_531;
import net.minecraft.class_537;

public class ToggleCinematicCameraMenu implements class_537 {
    @Override
    public void method_2783(class_531 menu) {
        class_4184 camera = class_310.method_1551().field_1773.method_19418();
        // If the camera does not implement CinematicCamera, the click does nothing.
        if (camera instanceof CinematicCamera) {
            CinematicCamera cinematicCamera = (CinematicCamera) camera;
            cinematicCamera.ranked$setCinematicActive(!cinematicCamera.ranked$isCinematicActivated());
        }
    }

    @Override
    public class_2561 method_16892() {
        return new class_2588("projectelo.text.toggle_cinematic_camera");
    }

    @Override
    public void method_2784(class_4587 matrixStack, float partialTicks, int alpha) {
        // Defaults to false, so a camera without the interface shows the dimmed icon.
        boolean active = false;
        class_4184 camera = class_310.method_1551().field_1773.method_19418();
        if (camera instanceof CinematicCamera) {
            active = ((CinematicCamera) camera).ranked$isCinematicActivated();
        }
        class_310.method_1551().method_1531().method_22813(class_365.field_2199);
        RenderSystem.pushMatrix();
        RenderSystem.enableBlend();
        RenderSystem.color4f(1.0F, 1.0F, 1.0F, active ? 1.0f : 0.5f);
        // Draws the top-left 16×16 region of the 256×256 texture.
        class_332.method_25290(matrixStack, 0, 0, 0F, 0F, 16, 16, 256, 256);
        RenderSystem.popMatrix();
    }

    @Override
    public boolean method_16893() {
        return MCSRRankedSimulatorClient.getReplayProcessor().map(replayProcessor -> !replayProcessor.getActiveTrackers().isEmpty()).orElse(false);
    }
}
