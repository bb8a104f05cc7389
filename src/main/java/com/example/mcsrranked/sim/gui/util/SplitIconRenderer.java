package com.example.mcsrranked.sim.gui.util;

import com.example.mcsrranked.sim.gui.GuiIdentifiers;
import com.example.mcsrranked.sim.model.MatchSplit;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4587;

/**
 * Draws the structure_icons.png cell (16x16 of 64x80) of a split, given as such or by its timeline type.
 */
public final class SplitIconRenderer {
    private SplitIconRenderer() {
    }

    public static void render(class_4587 ms, int x, int y, int w, int h, String splitType) {
        render(ms, x, y, w, h, MatchSplit.fromTimelineType(splitType));
    }

    /**
     * Draws nothing for a null split.
     */
    public static void render(class_4587 ms, int x, int y, int w, int h, MatchSplit split) {
        // A U of -1 or less means the split has no icon.
        if (split == null || split.getU() <= -1) {
            return;
        }
        class_310 client = class_310.method_1551();
        if (client == null) {
            return;
        }
        client.method_1531().method_22813(GuiIdentifiers.STRUCTURE_ICONS);
        class_332.method_25293(ms, x, y, w, h, split.getU(), split.getV(), 16, 16, 64, 80);
    }
}
