package com.example.mcsrranked.sim.standardrng;

import net.minecraft.class_2338;
import net.minecraft.class_2382;
import net.minecraft.class_3218;

/**
 * Frozen overworld spawn anchor, stored in {@link WorldPortalState}, and the first nether portal
 * block derived from it. Validation is exact match only.
 */
public final class RankedSpawnPortalAnchor {
    public static final int LOCK_VERSION = 2;

    private RankedSpawnPortalAnchor() {
    }

    public static class_2382 overworldSpawnAnchor(class_3218 overworld) {
        // Without a world this falls back to block (8, 64, 8).
        if (overworld == null) {
            return new class_2382(8, 64, 8);
        }
        class_2338 sp = overworld.method_27911();
        return new class_2382(sp.method_10263(), sp.method_10264(), sp.method_10260());
    }

    /** First nether portal block for this locked spawn (height from the nether chunk heightmap). */
    public static class_2338 firstNetherPortalBlock(class_3218 netherWorld, class_2382 overworldAnchor) {
        return RankedNetherPortalPlacement.firstEntryBlock(netherWorld, overworldAnchor);
    }

    /**
     * Exact block match of both positions only.
     */
    public static boolean matches(class_2382 locked, class_2382 expected) {
        // A missing position never matches, even when both are null.
        if (locked == null || expected == null) {
            return false;
        }
        return locked.method_10263() == expected.method_10263()
                && locked.method_10264() == expected.method_10264()
                && locked.method_10260() == expected.method_10260();
    }
}
