package com.example.mcsrranked.sim.model;

import com.example.mcsrranked.sim.gui.GuiIdentifiers;

import java.util.Locale;

import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4587;

/**
 * UNKNOWN stays first. The known types follow in room seed-type bit order (ordinal - 1 is the
 * bit of MatchOption.getSeedType()). The name is the wire form in m$seed.
 */
public enum OverworldSeedType {
    UNKNOWN(-1, -1),
    BURIED_TREASURE(0, 0),
    SHIPWRECK(16, 0),
    VILLAGE(32, 0),
    RUINED_PORTAL(48, 0),
    DESERT_TEMPLE(0, 16);

    /** Icon cell in structure_icons.png (64x80, 16x16 cells); -1 means no icon. */
    private final int u, v;

    OverworldSeedType(int u, int v) {
        this.u = u;
        this.v = v;
    }

    public class_2561 getText() {
        return new class_2588("projectelo.seed_structure_type." + name().toLowerCase(Locale.ROOT));
    }

    public void renderIcon(class_4587 ms, int x, int y, int width, int height) {
        class_310 client = class_310.method_1551();
        if (client == null || u < 0) {
            return;
        }
        client.method_1531().method_22813(GuiIdentifiers.STRUCTURE_ICONS);
        class_332.method_25293(ms, x, y, width, height, u, v, 16, 16, 64, 80);
    }

    /**
     * Draws textures/gui/seed_background/<type>.png over the whole screen.
     */
    public void renderBackground(class_4587 ms, int width, int height) {
        class_310 client = class_310.method_1551();
        if (client == null || this == UNKNOWN) {
            return;
        }
        client.method_1531().method_22813(GuiIdentifiers.seedBackground(name().toLowerCase(Locale.ROOT)));
        class_332.method_25293(ms, 0, 0, width, height, 0.0F, 0.0F, width, height, width, height);
    }

    /**
     * Matches the name in any case; null or unknown text gives UNKNOWN.
     */
    public static OverworldSeedType fromString(String raw) {
        for (OverworldSeedType type : values()) {
            if (type.name().equalsIgnoreCase(raw == null ? "" : raw.trim())) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
