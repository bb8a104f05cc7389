/*
 * Shows a red bold title and a warning line above Yes and No buttons. Yes only runs the callback,
 * so what follows a confirmation, such as leaving this screen, is up to the callback. No closes
 * back to the parent.
 */
package com.example.mcsrranked.sim.gui.screen;

import com.example.mcsrranked.sim.gui.EditScreenTexts;
import com.example.mcsrranked.sim.gui.RankedScreen;
import com.example.mcsrranked.sim.gui.RankedScreenTexts;

import net.minecraft.class_124;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_4587;

/**
 * Confirms wiping the local profile; Yes runs the callback, No returns to the parent.
 */
public class NewPlayerConfirmScreen extends RankedScreen {
    /**
     * Run each time Yes is clicked; the screen stays open unless the callback opens another.
     */
    private final Runnable onConfirm;

    public NewPlayerConfirmScreen(class_437 parent, Runnable onConfirm) {
        super(parent, EditScreenTexts.key("new_player").method_27695(class_124.field_1061, class_124.field_1067));
        this.onConfirm = onConfirm;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // Yes and No are 100 px each, with a 4 px gap centred on the middle of the screen.
        this.method_25411(new class_4185(this.field_22789 / 2 - 102, this.field_22790 / 2 + 40, 100, 20, RankedScreenTexts.YES.text(), button -> this.onConfirm.run()));
        this.method_25411(new class_4185(this.field_22789 / 2 + 2, this.field_22790 / 2 + 40, 100, 20, RankedScreenTexts.NO.text(), button -> this.close()));
    }

    @Override
    public void method_25394(class_4587 matrices, int mouseX, int mouseY, float delta) {
        this.method_25420(matrices);
        super.method_25394(matrices, mouseX, mouseY, delta);
        method_27534(matrices, this.field_22793, this.field_22785, this.field_22789 / 2, this.field_22790 / 2 - 50, 0xFFFFFF);
        method_27534(matrices, this.field_22793, EditScreenTexts.key("new_player_confirm"), this.field_22789 / 2, this.field_22790 / 2 - 30, 0xFFFFFF);
    }
}
