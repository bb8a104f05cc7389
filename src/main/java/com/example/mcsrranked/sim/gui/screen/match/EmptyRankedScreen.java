package com.example.mcsrranked.sim.gui.screen.match;

import com.example.mcsrranked.sim.gui.RankedScreen;

import net.minecraft.class_2585;
import net.minecraft.class_4587;

/**
 * Blank screen held over the world between a match's end and the post-match screen: it draws
 * nothing, does not pause the game and cannot be closed with Esc.
 */
public class EmptyRankedScreen extends RankedScreen {

    public EmptyRankedScreen() {
        super(null, class_2585.field_24366);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25394(class_4587 matrices, int mouseX, int mouseY, float delta) {
    }
}
