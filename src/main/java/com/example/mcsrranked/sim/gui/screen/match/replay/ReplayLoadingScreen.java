/*
 * Shows a waiting screen with the title and ReplayManager.CURRENT_LOADING followed by a percent
 * sign, until onFail is called from outside. After a failure the title switches to the failure
 * text, the percentage is hidden and the next tick adds a back button. method_25422 returns false.
 */
package com.example.mcsrranked.sim.gui.screen.match.replay;

import com.example.mcsrranked.sim.gui.RankedScreen;
import com.example.mcsrranked.sim.gui.RankedScreenTexts;
import com.example.mcsrranked.sim.replay.file.ReplayManager;

import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_4587;

public class ReplayLoadingScreen extends RankedScreen {
    private boolean failed = false;
    /**
     * Guards the back button so it is added once per failure. Each run of method_25426 resets it,
     * so the next tick adds the button again if loading has failed.
     */
    private boolean init = false;

    public ReplayLoadingScreen(class_437 parent) {
        super(parent, new class_2588("projectelo.text.loading_replay"));
    }

    @Override
    protected void method_25426() {
        this.init = false;
    }

    public void onFail() {
        this.failed = true;
    }

    @Override
    public void method_25393() {
        super.method_25393();

        if (!this.init && this.failed) {
            this.method_25411(new class_4185(this.field_22789 / 2 - 100, this.field_22790 / 2 + 50, 200, 20, RankedScreenTexts.BACK.text(), button -> this.method_25419()));
            init = true;
        }
    }

    @Override
    public void method_25394(class_4587 matrices, int mouseX, int mouseY, float delta) {
        if (this.field_22787 == null) return;
        this.method_25420(matrices);
        super.method_25394(matrices, mouseX, mouseY, delta);

        class_2561 titleText = this.failed ? new class_2588("projectelo.text.loading_replay_failed") : this.method_25440();
        // The title sits 20 pixels above the screen's vertical middle, and the percentage 8 pixels
        // above it.
        drawCenteredTextWithShadow(matrices, this.field_22793, titleText, getTitleCenter(), this.field_22790 / 2 - 20, 16777215);

        if (!this.failed) {
            this.method_25300(matrices, this.field_22793, ReplayManager.CURRENT_LOADING + "%", getTitleCenter(), this.field_22790 / 2 - 8, 16777215);
        }
    }

    @Override
    public boolean method_25422() {
        return false;
    }
}
