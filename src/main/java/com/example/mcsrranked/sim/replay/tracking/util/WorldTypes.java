/*
 * Maps the game's three dimension categories to and from dimension objects, world registry keys
 * and identifier strings. Null, empty or unrecognised input falls back to OVERWORLD. current()
 * reads the client's loaded world, and toWorld() asks a server for the level behind toWorldKey().
 * Each constant also carries a packed int color, returned by getColor().
 */
package com.example.mcsrranked.sim.replay.tracking.util;

import net.minecraft.class_1937;
import net.minecraft.class_2874;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;

public enum WorldTypes {
    OVERWORLD(0x99_C0_D8_FF),
    NETHER(0x99_33_08_08),
    END(0x99_23_0D_57);

    private final int color;

    WorldTypes(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public static WorldTypes fromDimension(class_2874 dimension) {
        // A null dimension yields OVERWORLD rather than throwing.
        if (dimension == null) return OVERWORLD;
        // The three predicates are tested in this order, so a dimension for which several return
        // true gets the first match; one matching none becomes OVERWORLD.
        if (dimension.method_29956()) {
            return OVERWORLD;
        } else if (dimension.method_29957()) {
            return NETHER;
        } else if (dimension.method_28540()) {
            return END;
        } else {
            return OVERWORLD;
        }
    }

    public static WorldTypes current() {
        // With no client world loaded, OVERWORLD is returned instead of dereferencing null.
        if (class_310.method_1551().field_1687 == null)
            return WorldTypes.OVERWORLD;
        return WorldTypes.fromDimension(class_310.method_1551().field_1687.method_8597());
    }

    public class_3218 toWorld(MinecraftServer server) {
        return server.method_3847(toWorldKey());
    }

    public static WorldTypes fromWorldKey(class_5321<class_1937> key) {
        // Calling equals on the constant keys means a null key causes no exception and simply
        // falls through to OVERWORLD.
        if (class_1937.field_25180.equals(key)) {
            return NETHER;
        }
        if (class_1937.field_25181.equals(key)) {
            return END;
        }
        return OVERWORLD;
    }

    public class_5321<class_1937> toWorldKey() {
        switch (this) {
            case NETHER:
                return class_1937.field_25180;
            case END:
                return class_1937.field_25181;
            // OVERWORLD reaches this branch, so it maps to field_25179.
            default:
                return class_1937.field_25179;
        }
    }

    public static WorldTypes fromIdentifier(String raw) {
        // Null or empty input returns early, before any class_2960 is constructed.
        if (raw == null || raw.isEmpty()) {
            return OVERWORLD;
        }
        class_2960 id = new class_2960(raw);
        // Matching compares the parsed identifier with each key's identifier; any other string
        // gives OVERWORLD.
        if (class_1937.field_25180.method_29177().equals(id)) {
            return NETHER;
        }
        if (class_1937.field_25181.method_29177().equals(id)) {
            return END;
        }
        return OVERWORLD;
    }

    public String toIdentifierString() {
        return toWorldKey().method_29177().toString();
    }
}
