/*
 * Maps three dimension kinds to and from class_2874 types, world keys and identifier strings.
 * Null, empty or unmatched input falls back to OVERWORLD, so lookups never return null. Passing a
 * constant through toIdentifierString and then fromIdentifier gives back the same constant.
 */
package com.example.mcsrranked.sim.world;

import net.minecraft.class_1937;
import net.minecraft.class_2874;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;

public enum MatchWorldTypes {
    OVERWORLD,
    NETHER,
    END;

    public static MatchWorldTypes fromDimension(class_2874 type) {
        if (type == null) {
            return OVERWORLD;
        }
        // method_27999 is tested first, so a type for which both tests are true maps to NETHER.
        if (type.method_27999()) {
            return NETHER;
        }
        if (type.method_27998()) {
            return END;
        }
        return OVERWORLD;
    }

    public static MatchWorldTypes fromWorldKey(class_5321<class_1937> key) {
        // Calling equals on the constants makes a null key fall through to OVERWORLD.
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
            default:
                return class_1937.field_25179;
        }
    }

    public class_3218 toWorld(MinecraftServer server) {
        // Returns whatever method_3847 gives for the key, so the result can be null if the server
        // lacks that world.
        return server.method_3847(toWorldKey());
    }

    public static MatchWorldTypes fromIdentifier(String raw) {
        if (raw == null || raw.isEmpty()) {
            return OVERWORLD;
        }
        class_2960 id = new class_2960(raw);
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
