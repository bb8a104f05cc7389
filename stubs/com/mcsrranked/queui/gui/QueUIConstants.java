package com.mcsrranked.queui.gui;

/** Stand-in for the screen library's QueUIConstants. */
public final class QueUIConstants {
    /** Packed full block and sky light, for text drawn at full brightness. */
    public static final int MAX_LIGHT = 0xF000F0;

    private QueUIConstants() {
    }
}
