/*
 * Shared constants and default hooks for the simulator's list widgets: the colors and bottom
 * padding used when drawing a list, and whether the background chosen in SimulatorOptions differs
 * from vanilla.
 */
package com.example.mcsrranked.sim.gui.widget;

import com.example.mcsrranked.sim.config.SimulatorOptions;

public interface RankedEntryListWidget {
    int BACKGROUND_COLOR = -2147483648;
    int LIST_COLOR = 0x20000000;
    int CONTENT_BOTTOM_PADDING = 4;
    int BOUNDARY_COVER_COLOR = -16777216;

    default boolean isActiveSpecialBackground() {
        return SimulatorOptions.get().getBackgroundType() != SimulatorOptions.BackgroundType.VANILLA;
    }

    default int getContentBottom(int screenBottom) {
        return screenBottom - CONTENT_BOTTOM_PADDING;
    }

    default boolean useFullHeightListShade() {
        return true;
    }
}
