package com.mcsrranked.queui.gui.overlay;

import com.mcsrranked.queui.gui.screen.QueUIScreen;
import net.minecraft.class_4587;

/** Stand-in for the screen library's QueUIOverlay: drawn once over a screen, after everything else. */
public interface QueUIOverlay {
    void render(QueUIScreen screen, class_4587 matrices, int mouseX, int mouseY);
}
