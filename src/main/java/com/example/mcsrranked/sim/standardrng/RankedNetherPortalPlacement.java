package com.example.mcsrranked.sim.standardrng;

import net.minecraft.class_2338;
import net.minecraft.class_2382;
import net.minecraft.class_2902;
import net.minecraft.class_3218;

/**
 * Ranked-only rules for nether portal placement.
 *
 * <p>The first nether portal is placed in a chunk derived from the overworld spawn chunk,
 * clamped to at most this many chunks from the nether origin on each axis.</p>
 */
public final class RankedNetherPortalPlacement {
    public static final int FIRST_NETHER_PORTAL_MAX_CHUNK_DIST_FROM_ORIGIN = 2;

    private RankedNetherPortalPlacement() {
    }

    public static class_2338 firstEntryBlock(class_3218 netherWorld, class_2382 overworldSpawn) {
        if (overworldSpawn == null) {
            return new class_2338(8, resolvePortalY(netherWorld, 8, 8), 8);
        }
        int[] xz = resolvePortalBlockNearNetherOrigin(overworldSpawn.method_10263(), overworldSpawn.method_10260());
        int y = resolvePortalY(netherWorld, xz[0], xz[1]);
        return new class_2338(xz[0], y, xz[1]);
    }

    /**
     * Keeps the portal's chunk within 0..2 on each axis and returns the centre block of that
     * chunk.
     */
    public static int[] resolvePortalBlockNearNetherOrigin(int spawnBlockX, int spawnBlockZ) {
        int maxChunk = FIRST_NETHER_PORTAL_MAX_CHUNK_DIST_FROM_ORIGIN;
        // The arithmetic shift floors, and any negative chunk is raised to 0. Spawn x -100 gives
        // chunk -7, then 0, then block 8; x 100 gives chunk 6, then 2, then block 40.
        int spawnChunkX = Math.max(0, spawnBlockX >> 4);
        int spawnChunkZ = Math.max(0, spawnBlockZ >> 4);
        int portalChunkX = Math.min(spawnChunkX, maxChunk);
        int portalChunkZ = Math.min(spawnChunkZ, maxChunk);
        return new int[] { (portalChunkX << 4) + 8, (portalChunkZ << 4) + 8 };
    }

    /**
     * Portal anchor Y from the heightmap on the portal column: 64 when the column is below 64,
     * otherwise 30.
     */
    public static int resolvePortalY(class_3218 netherWorld, int x, int z) {
        // Without a world the heightmap cannot be read, so the upper anchor is used.
        if (netherWorld == null) {
            return 64;
        }
        int ground = netherWorld.method_22350(new class_2338(x, 0, z))
                .method_12005(class_2902.class_2903.field_13197, x, z);
        // Any ground height below 64 returns 64 on the first pass. For example, ground 50 gives 64
        // and ground 100 gives 30.
        for (int y = 64; y >= 31; y--) {
            if (ground < y) {
                return y;
            }
        }
        return ground < 30 ? Math.max(ground, 30) : 30;
    }
}
