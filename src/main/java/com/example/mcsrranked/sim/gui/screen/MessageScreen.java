/*
 * Shows one message and a Back button. The title is empty, so the wrapped message is the only text
 * drawn.
 */
package com.example.mcsrranked.sim.gui.screen;

import com.example.mcsrranked.sim.gui.RankedScreen;
import com.example.mcsrranked.sim.gui.RankedScreenTexts;

import net.minecraft.class_2561;
import net.minecraft.class_2585;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_5348;

/**
 * A message, wrapped to 80% of the width, with a back button to the parent.
 */
public class MessageScreen extends RankedScreen {
    /**
     * Kept as given and wrapped again on every draw, so a resize re-wraps it to the new width.
     */
    private final class_2561 message;

    public MessageScreen(class_437 parent, class_2561 message) {
        super(parent, class_2585.field_24366);
        this.message = message;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        this.method_25411(new class_4185(this.field_22789 / 2 - 100, this.field_22790 / 2 + 40, 200, 20, RankedScreenTexts.BACK.text(), button -> this.close()));
    }

    @Override
    public void method_25394(class_4587 matrices, int mouseX, int mouseY, float delta) {
        this.method_25420(matrices);
        super.method_25394(matrices, mouseX, mouseY, delta);
        int y = this.field_22790 / 2 - 30;
        // Wraps at 80% of the width, e.g. 400 px on a 500 px screen. Each line is centred by its
        // own width and stepped 10 px down from 30 px above the middle. Seven lines fit before the
        // Back button at 40 px below the middle.
        for (class_5348 line : this.field_22793.method_1728(this.message, (int) (this.field_22789 * 0.8f))) {
            this.field_22793.method_27517(matrices, line, (this.field_22789 - this.field_22793.method_27525(line)) / 2.0f, y, 0xFFFFFF);
            y += 10;
        }
    }
}
