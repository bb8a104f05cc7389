/*
 * Asks the user to confirm deleting a replay and runs the caller's Runnable only when Yes is
 * pressed. The convenience constructor builds the title from a translation key with the record
 * file's name and applies two formatting codes. Rendering wraps that title across several centred
 * lines above the two buttons.
 */
package com.example.mcsrranked.sim.gui.screen.match.replay;

import com.example.mcsrranked.sim.gui.RankedScreen;
import com.example.mcsrranked.sim.gui.RankedScreenTexts;
import com.example.mcsrranked.sim.replay.file.ReplayRecordFile;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_5348;

public class ReplayDeleteConfirmScreen extends RankedScreen {
    private final Runnable runnable;

    public ReplayDeleteConfirmScreen(class_437 parent, ReplayRecordFile recordFile, Runnable runnable) {
        this(parent, (new class_2588("projectelo.text.confirm_delete_replay", recordFile.getName())).method_27695(class_124.field_1061, class_124.field_1067), runnable);
    }

    public ReplayDeleteConfirmScreen(class_437 parent, class_2561 title, Runnable runnable) {
        super(parent, title);
        this.runnable = runnable;
    }

    @Override
    protected void method_25426() {
        super.method_25426();

        // Yes and No are 100 px wide, placed 2 px either side of the centre line, so there is a 4
        // px gap between them. Yes runs the action before method_25419, so the deletion happens
        // before the screen moves on.
        this.method_25411(new class_4185(this.field_22789 / 2 - 102, this.field_22790 / 2 + 40, 100, 20, RankedScreenTexts.YES.text(), (button) -> {
            runnable.run();
            method_25419();
        }));

        this.method_25411(new class_4185(this.field_22789 / 2 + 2, this.field_22790 / 2 + 40, 100, 20, RankedScreenTexts.NO.text(), (button) -> method_25419()));
    }

    @Override
    public void method_25394(class_4587 matrices, int mouseX, int mouseY, float delta) {
        this.method_25420(matrices);
        super.method_25394(matrices, mouseX, mouseY, delta);

        int line = 0;
        for (class_5348 wrapLine : field_22793.method_1728(field_22785, (int) (this.field_22789 * 0.7))) {
            method_25300(matrices, field_22793, wrapLine.getString(), this.field_22789 / 2, this.field_22790 / 2 - 30 + line, 0xFFFFFF);
            line += 10;
        }
    }
}
