/*
 * Declares three sound events whose ids sit in the GuiIdentifiers.NS namespace. registerAll adds
 * each to class_2378.field_11156 under the id it was built with.
 */
package com.example.mcsrranked.sim.client;

import com.example.mcsrranked.sim.gui.GuiIdentifiers;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3414;

/**
 * The mod's own sound events; assets/mcsrranked/sounds.json maps each to a vanilla sound.
 */
public final class RankedSoundEvents {
    public static final class_3414 MATCH_FOUND = new class_3414(id("match_found"));
    public static final class_3414 MATCH_START = new class_3414(id("match_start"));
    public static final class_3414 MATCH_END = new class_3414(id("match_end"));

    private RankedSoundEvents() {
    }

    private static class_2960 id(String path) {
        return new class_2960(GuiIdentifiers.NS, path);
    }

    /**
     * Each registration calls id() with the same path as the field's constructor, so the registry
     * key matches the event's id. Renaming a sound means changing both places.
     */
    public static void registerAll() {
        class_2378.method_10230(class_2378.field_11156, id("match_found"), MATCH_FOUND);
        class_2378.method_10230(class_2378.field_11156, id("match_start"), MATCH_START);
        class_2378.method_10230(class_2378.field_11156, id("match_end"), MATCH_END);
    }
}
