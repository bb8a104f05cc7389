/*
 * Keeps worlds that WorldCreator manages away from difficulty field_5801. New requests for
 * field_5801 are replaced with PEACEFUL_REPLACEMENT, and enforceIfPeaceful switches a running
 * world that already has it. Worlds the creator does not manage are never changed.
 */
package com.example.mcsrranked.sim.world;

import net.minecraft.class_1267;
import net.minecraft.server.MinecraftServer;

public final class RankedDifficultyPolicy {
    public static final class_1267 MATCH_WORLD_DEFAULT = class_1267.field_5805;
    public static final class_1267 PEACEFUL_REPLACEMENT = class_1267.field_5807;

    private RankedDifficultyPolicy() {
    }

    public static boolean isModManagedWorld(MinecraftServer server) {
        return server != null && WorldCreator.getInstance().isInCreator(server);
    }

    public static class_1267 resolveCreateDifficulty(boolean hardcore) {
        // Hardcore worlds get field_5807, the same value as PEACEFUL_REPLACEMENT. Other worlds get
        // MATCH_WORLD_DEFAULT.
        return hardcore ? class_1267.field_5807 : MATCH_WORLD_DEFAULT;
    }

    public static class_1267 coerceRequestedDifficulty(MinecraftServer server, class_1267 requested) {
        // Other requested values, and any request for an unmanaged server, pass through unchanged.
        if (requested == class_1267.field_5801 && isModManagedWorld(server)) {
            return PEACEFUL_REPLACEMENT;
        }
        return requested;
    }

    public static void enforceIfPeaceful(MinecraftServer server) {
        if (server == null || !isModManagedWorld(server)) {
            return;
        }
        // Only the stored difficulty field_5801 triggers a change. Any other value is kept.
        if (server.method_27728().method_207() == class_1267.field_5801) {
            server.method_3776(PEACEFUL_REPLACEMENT, true);
        }
    }
}
