/*
 * A menu entry that raises the replay tick speed by one, or lowers it by one when invert is set.
 * The enabled check holds the speed within 1..5: lowering is allowed only above 1 and raising only
 * below 5. The label shows the current multiplier next to the one a click would give.
 */
package com.example.mcsrranked.sim.gui.widget.replay;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.gui.util.IconRenderHelper;
import com.example.mcsrranked.sim.replay.ReplayProcessor;

import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_531;
import net.minecraft.class_537;

public class ReplayTimeSpeedMenu implements class_537 {
    private final boolean invert;

    public ReplayTimeSpeedMenu(boolean invert) {
        this.invert = invert;
    }

    @Override
    public void method_2783(class_531 menu) {
        MCSRRankedSimulatorClient.getReplayProcessor().ifPresent(replayProcessor -> {
            // No bounds are checked here; the range comes only from the enabled check.
            replayProcessor.setTickSpeed(replayProcessor.getTickSpeed() + (invert ? -1 : 1));
        });
    }

    @Override
    public class_2561 method_16892() {
        // E.g. at speed 3 without invert the suffix reads ": x3 ▶ x4"; when the entry is disabled
        // the target shows "-".
        return new class_2588("projectelo.text.change_tick_speed").method_27693(String.format(": %s \u25b6 %s", ("x" + getSpeed()), (method_16893() ? ("x" + (getSpeed() + (invert ?-1:1))) : "-")));
    }

    @Override
    public void method_2784(class_4587 matrixStack, float partialTicks, int alpha) {
        class_310.method_1551().method_1531().method_22813(IconRenderHelper.DEFAULT_GUI_TEXTURE);
        class_332.method_25290(matrixStack, 0, 0, invert ? 16f : 0f, 32f, 16, 16, 128, 128);
    }

    public int getSpeed() {
        // Falls back to 1 when there is no processor, which also disables lowering.
        return MCSRRankedSimulatorClient.getReplayProcessor().map(ReplayProcessor::getTickSpeed).orElse(1);
    }

    @Override
    public boolean method_16893() {
        return
                MCSRRankedSimulatorClient.getReplayProcessor().map(replayProcessor -> !replayProcessor.getActiveTrackers().isEmpty()).orElse(false)
                        && (invert ? getSpeed() > 1 : getSpeed() < 5);
    }
}
