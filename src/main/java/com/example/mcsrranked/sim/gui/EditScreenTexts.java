package com.example.mcsrranked.sim.gui;

import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_5250;

/**
 * Texts of the edit mode (main menu background picker, profile editing), under
 * mcsrranked_simulator.edit.*.
 */
public final class EditScreenTexts {
    private static final String PREFIX = "mcsrranked_simulator.edit.";

    private EditScreenTexts() {
    }

    /** Each call builds a new text, so callers may format it freely. */
    public static class_5250 key(String name) {
        return new class_2588(PREFIX + name);
    }

    public static class_5250 key(String name, Object... args) {
        return new class_2588(PREFIX + name, args);
    }

    public static class_2561 reset() {
        return key("reset");
    }
}
