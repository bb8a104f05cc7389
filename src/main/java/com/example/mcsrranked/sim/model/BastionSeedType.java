/*
 * Bastion seed types, each holding the cell of its icon in the structure icon sheet.
 */
package com.example.mcsrranked.sim.model;

import com.example.mcsrranked.sim.gui.GuiIdentifiers;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4587;

/**
 * UNKNOWN stays first.
 */
public enum BastionSeedType {
    /**
     * The -1 cell makes renderIcon draw nothing for UNKNOWN.
     */
    UNKNOWN(-1, -1),
    TREASURE(16, 16);

    /** Icon cell in structure_icons.png (64x80, 16x16 cells); -1 means no icon. */
    private final int u, v;

    BastionSeedType(int u, int v) {
        this.u = u;
        this.v = v;
    }

    public void renderIcon(class_4587 ms, int x, int y, int width, int height) {
        class_310 client = class_310.method_1551();
        // Skips drawing when no client exists or the type has no icon cell.
        if (client == null || u < 0) {
            return;
        }
        client.method_1531().method_22813(GuiIdentifiers.STRUCTURE_ICONS);
        // Stretches the 16x16 cell at (u, v), e.g. TREASURE's (16, 16), over width by height.
        class_332.method_25293(ms, x, y, width, height, u, v, 16, 16, 64, 80);
    }
}
