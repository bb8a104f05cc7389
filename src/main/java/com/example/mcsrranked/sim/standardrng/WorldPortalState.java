package com.example.mcsrranked.sim.standardrng;

import net.minecraft.class_18;
import net.minecraft.class_2338;
import net.minecraft.class_2382;
import net.minecraft.class_2487;
import net.minecraft.server.MinecraftServer;

/**
 * Ranked portal bookkeeping of one world, kept in the overworld under the name "ranked_portal":
 * the frozen overworld spawn anchor and where the player stood at the first overworld-to-nether
 * crossing.
 */
public class WorldPortalState extends class_18 {
    private class_2382 spawnPos;
    private class_2382 actualPos;

    public WorldPortalState() {
        super("ranked_portal");
    }

    public static WorldPortalState fromServer(MinecraftServer server) {
        return server.method_30002().method_17983().method_17924(WorldPortalState::new, "ranked_portal");
    }

    /** The first anchor locked stays for the life of the world. */
    public void lockSpawnAnchor(class_2382 anchor) {
        if (spawnPos != null) {
            return;
        }
        spawnPos = anchor;
        method_80();
    }

    public class_2382 getSpawnPos() {
        return spawnPos;
    }

    public class_2382 getActualPos() {
        return actualPos;
    }

    public void setActualPos(class_2338 pos) {
        actualPos = pos;
        method_80();
    }

    /**
     * Where the first crossing leads in the nether: the first portal column of the locked anchor,
     * at the upper anchor height. Null until that crossing is recorded.
     */
    public class_2382 getNetherPos() {
        if (spawnPos == null || actualPos == null) {
            return null;
        }
        return RankedSpawnPortalAnchor.firstNetherPortalBlock(null, spawnPos);
    }

    /**
     * An anchor saved under another {@link RankedSpawnPortalAnchor#LOCK_VERSION} is dropped, so it
     * is locked again from the current spawn.
     */
    @Override
    public void method_77(class_2487 tag) {
        spawnPos = tag.method_10550("lock_version") == RankedSpawnPortalAnchor.LOCK_VERSION ? readPos(tag, "spawn") : null;
        actualPos = readPos(tag, "actual");
    }

    @Override
    public class_2487 method_75(class_2487 tag) {
        tag.method_10569("lock_version", RankedSpawnPortalAnchor.LOCK_VERSION);
        writePos(tag, "spawn", spawnPos);
        writePos(tag, "actual", actualPos);
        return tag;
    }

    private static class_2382 readPos(class_2487 tag, String key) {
        if (!tag.method_10573(key, 10)) {
            return null;
        }
        class_2487 pos = tag.method_10562(key);
        return new class_2382(pos.method_10550("x"), pos.method_10550("y"), pos.method_10550("z"));
    }

    private static void writePos(class_2487 tag, String key, class_2382 value) {
        if (value == null) {
            return;
        }
        class_2487 pos = new class_2487();
        pos.method_10569("x", value.method_10263());
        pos.method_10569("y", value.method_10264());
        pos.method_10569("z", value.method_10260());
        tag.method_10566(key, pos);
    }
}
