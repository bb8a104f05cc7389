/*
 * Pause overlay for a running match, with the title drawn 20 px above centre. A resume button
 * below centre sends p$pause false to the local simulator. The button is built on every init but
 * shown only when the current online match reports that it can be paused. One click disables it,
 * so later clicks send nothing until init builds it again.
 */
package com.example.mcsrranked.sim.gui.screen.match;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.gui.RankedScreen;
import com.example.mcsrranked.sim.local.LocalRankedSimulator;
import com.example.mcsrranked.sim.model.OnlineMatch;

import net.minecraft.class_124;
import net.minecraft.class_2588;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_4587;

/**
 * Shown while the match is paused (m$pause); m$unpause returns to the parent. The player who can
 * pause the match can also resume it (p$pause false).
 */
public class MatchPauseScreen extends RankedScreen {
    private class_4185 resumeButton;

    public MatchPauseScreen(class_437 parent) {
        super(parent, new class_2588("mcsrranked_simulator.match.paused").method_27695(class_124.field_1054, class_124.field_1067));
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        this.resumeButton = this.method_25411(new class_4185(this.field_22789 / 2 - 100, this.field_22790 / 2 + 20, 200, 20,
                new class_2588("mcsrranked_simulator.match.resume"), button -> {
            button.field_22763 = false;
            LocalRankedSimulator.getInstance().emit("p$pause", false);
        }));
        // With no online match the Optional is empty and the button stays hidden. Visibility is
        // decided only at init, so it changes only when the screen is initialised again.
        this.resumeButton.field_22764 = MCSRRankedSimulatorClient.getOnlineMatch().map(OnlineMatch::canPauseMatch).orElse(false);
    }

    @Override
    public void method_25394(class_4587 matrices, int mouseX, int mouseY, float delta) {
        this.method_25420(matrices);
        super.method_25394(matrices, mouseX, mouseY, delta);
        method_27534(matrices, this.field_22793, this.field_22785, this.field_22789 / 2, this.field_22790 / 2 - 20, 0xFFFFFF);
    }
}
