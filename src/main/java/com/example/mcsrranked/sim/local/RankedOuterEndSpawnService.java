/*
 * Moves the local player onto a solid outer End island when the current non-private match
 * qualifies for the easter egg. applyIfNeeded checks the match and the applied flag, hops to the
 * client thread, then to the integrated server thread, where the server player is looked up and
 * teleported. The spawn search first samples points on rings around the origin, then checks the
 * four axis directions, and finally falls back near the main island. Each candidate column is
 * tested for a high enough surface and a safe block layout, and the match is marked applied so the
 * move happens once.
 */
package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.MCSRRankedSimulatorMod;
import com.example.mcsrranked.sim.model.MatchType;
import com.example.mcsrranked.sim.model.OnlineMatch;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Teleports easter-egg players to a solid outer end island.
 */
public final class RankedOuterEndSpawnService {
    /**
     * Rings run from 800 to 1600 blocks from the origin in 48-block steps, giving radii 800, 848,
     * … 1568 (17 rings, since 1616 exceeds the maximum).
     */
    private static final int MIN_RING_RADIUS = 800;
    private static final int MAX_RING_RADIUS = 1600;
    private static final int RING_STEP = 48;
    /**
     * 24 samples per ring place points every 15 degrees, so a full ring scan checks up to 408
     * columns.
     */
    private static final int SAMPLES_PER_RING = 24;
    /**
     * Surfaces below this Y are skipped, which rejects columns with no island.
     */
    private static final int MIN_SPAWN_Y = 48;

    private RankedOuterEndSpawnService() {
    }

    /**
     * Null and private matches never qualify. Otherwise the match's own easter-egg flag, the local
     * player trigger, or any non-self, non-spectator opponent that isGlitchOpponent accepts is
     * enough.
     */
    public static boolean shouldApply(OnlineMatch match) {
        if (match == null || match.getType() == MatchType.PRIVATE) {
            return false;
        }
        if (match.isNegativeEloOuterEndEasterEgg()) {
            return true;
        }
        if (OuterEndEasterEgg.shouldTrigger(MCSRRankedSimulatorClient.LOCAL_PLAYER)) {
            return true;
        }
        return match.getPlayersExcludeSpectator().stream()
                .filter(player -> !player.isMe())
                .anyMatch(OuterEndEasterEgg::isGlitchOpponent);
    }

    public static void applyIfNeeded(class_310 client) {
        if (client == null) {
            return;
        }
        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            // The applied flag is only set after a teleport succeeds, so a failed lookup lets a
            // later call try again.
            if (!shouldApply(match) || match.isOuterEndSpawnApplied()) {
                return;
            }
            client.execute(() -> applyOnClientThread(client, match));
        });
    }

    private static void applyOnClientThread(class_310 client, OnlineMatch match) {
        // Without a local player or an integrated server there is nobody to move, so the call
        // quietly does nothing.
        if (client.field_1724 == null || client.method_1576() == null) {
            return;
        }
        // World and player access runs inside the server's executor; only the toast is sent back
        // to the client thread.
        client.method_1576().execute(() -> {
            class_3222 serverPlayer = client.method_1576().method_3760()
                    .method_14602(client.field_1724.method_5667());
            if (serverPlayer == null) {
                return;
            }
            class_3218 end = client.method_1576().method_3847(class_1937.field_25181);
            if (end == null) {
                return;
            }
            class_2338 surface = resolveOuterEndSpawn(end);
            // Adding 0.5 to X and Z puts the player in the centre of the chosen block, and the
            // current yaw and pitch are kept.
            serverPlayer.method_14251(
                    end,
                    surface.method_10263() + 0.5,
                    surface.method_10264(),
                    surface.method_10260() + 0.5,
                    serverPlayer.field_6031,
                    serverPlayer.field_5965
            );
            match.setOuterEndSpawnApplied(true);
            MCSRRankedSimulatorMod.LOGGER.info("[Ranked] Outer End easter-egg spawn at {}", surface);
            client.execute(() -> OuterEndEasterEgg.showWorldEntryToast(client));
        });
    }

    /**
     * Always returns a position: ring scan first, then axis points every 16 blocks, then the
     * column at (80, 0), and finally a fixed position at (80, 65, 0) when even that fails.
     */
    private static class_2338 resolveOuterEndSpawn(class_3218 end) {
        class_2338 found = scanOuterIslandRing(end);
        if (found != null) {
            return found;
        }
        for (int radius = MIN_RING_RADIUS; radius <= MAX_RING_RADIUS; radius += 16) {
            for (int[] dir : new int[][]{{radius, 0}, {-radius, 0}, {0, radius}, {0, -radius}}) {
                class_2338 candidate = findSurfaceAt(end, dir[0], dir[1]);
                if (candidate != null) {
                    return candidate;
                }
            }
        }
        MCSRRankedSimulatorMod.LOGGER.warn("[Ranked] Outer End spawn search failed, using main island fallback");
        class_2338 fallback = findSurfaceAt(end, 80, 0);
        return fallback != null ? fallback : new class_2338(80, 65, 0);
    }

    /**
     * Returns the first acceptable column in ring order, smallest radius first. For sample 6 the
     * angle is π/2, so the point is x = 0, z = radius after rounding.
     */
    private static class_2338 scanOuterIslandRing(class_3218 end) {
        for (int radius = MIN_RING_RADIUS; radius <= MAX_RING_RADIUS; radius += RING_STEP) {
            for (int sample = 0; sample < SAMPLES_PER_RING; sample++) {
                double angle = Math.PI * 2.0 * sample / SAMPLES_PER_RING;
                int x = (int) Math.round(radius * Math.cos(angle));
                int z = (int) Math.round(radius * Math.sin(angle));
                class_2338 candidate = findSurfaceAt(end, x, z);
                if (candidate != null) {
                    return candidate;
                }
            }
        }
        return null;
    }

    /**
     * Tests the exact column first, then the eight columns around it, returning the first whose
     * heightmap top is at least MIN_SPAWN_Y and that passes isSafeSpawn.
     */
    private static class_2338 findSurfaceAt(class_3218 end, int x, int z) {
        if (!ensureChunkLoaded(end, x, z)) {
            return null;
        }
        int topY = end.method_8624(class_2902.class_2903.field_13203, x, z);
        if (topY >= MIN_SPAWN_Y) {
            class_2338 feet = new class_2338(x, topY, z);
            if (isSafeSpawn(end, feet)) {
                return feet;
            }
        }
        // Try the eight neighbouring columns
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (dx == 0 && dz == 0) {
                    continue;
                }
                int nx = x + dx;
                int nz = z + dz;
                // Each neighbour can lie in a different chunk, so it is loaded separately before
                // its height is read.
                if (!ensureChunkLoaded(end, nx, nz)) {
                    continue;
                }
                int ny = end.method_8624(class_2902.class_2903.field_13203, nx, nz);
                if (ny < MIN_SPAWN_Y) {
                    continue;
                }
                class_2338 nearby = new class_2338(nx, ny, nz);
                if (isSafeSpawn(end, nearby)) {
                    return nearby;
                }
            }
        }
        return null;
    }

    /**
     * Block coordinates are shifted right by 4 to get chunk coordinates, e.g. x = 800 gives chunk
     * 50 and x = -1 gives chunk -1. Any exception while loading counts as unusable rather than
     * stopping the search.
     */
    private static boolean ensureChunkLoaded(class_3218 world, int x, int z) {
        try {
            world.method_8497(x >> 4, z >> 4);
            return true;
        } catch (Exception ex) {
            MCSRRankedSimulatorMod.LOGGER.debug("[Ranked] Failed to load End chunk at {}, {}", x, z, ex);
            return false;
        }
    }

    /**
     * Checks three block states around feet: the material of ground must pass method_15799, and
     * the materials at atFeet and atHead must both fail method_15801.
     */
    private static boolean isSafeSpawn(class_3218 world, class_2338 feet) {
        class_2680 ground = world.method_8320(feet.method_10074());
        class_2680 atFeet = world.method_8320(feet);
        class_2680 atHead = world.method_8320(feet.method_10084());
        if (!ground.method_26207().method_15799()) {
            return false;
        }
        return !atFeet.method_26207().method_15801() && !atHead.method_26207().method_15801();
    }
}
