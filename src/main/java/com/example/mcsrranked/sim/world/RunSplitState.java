/*
 * Persists, per save, where a player stood at each match split and at each death, under the
 * "run_splits" name. addSplit and addDeathPoint capture a PlayerPosition from a live player and
 * call method_80 after storing it. method_75 writes the map under lowercased split names plus a
 * "death_points" list, and method_77 clears both collections and rebuilds them from such a tag.
 * The concurrent map and copy-on-write list let other threads read the live collections returned
 * by the getters while entries are being added.
 */
package com.example.mcsrranked.sim.world;

import com.example.mcsrranked.sim.replay.tracking.util.WorldTypes;
import com.example.mcsrranked.sim.model.MatchSplit;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_1657;
import net.minecraft.class_18;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.server.MinecraftServer;

public final class RunSplitState extends class_18 {

    private final Map<MatchSplit, PlayerPosition> splitPosMap = new ConcurrentHashMap<>();
    private final List<PlayerPosition> deathPointList = new CopyOnWriteArrayList<>();

    public RunSplitState() {
        super("run_splits");
    }

    /**
     * A null server yields null rather than throwing, so callers must null-check. The lookup uses
     * the same "run_splits" name the constructor passes to super, with RunSplitState::new as the
     * supplier.
     */
    public static RunSplitState fromServer(final MinecraftServer server) {
        if (server == null) {
            return null;
        }
        return server.method_30002()
                .method_17983()
                .method_17924(RunSplitState::new, "run_splits");
    }

    /**
     * Returns the live map, not a copy; changes made through it bypass method_80.
     */
    public Map<MatchSplit, PlayerPosition> getSplitPosMap() {
        return splitPosMap;
    }

    public List<PlayerPosition> getDeathPointList() {
        return deathPointList;
    }

    public void addSplit(final MatchSplit split, final class_1657 player) {
        if (split == null || player == null) {
            return;
        }
        // putIfAbsent keeps the first position recorded for a split, so a later call for the same
        // split leaves the stored position alone and skips method_80. The null guard above also
        // matters because ConcurrentHashMap rejects null keys and values.
        final boolean added = splitPosMap.putIfAbsent(split, new PlayerPosition(player)) == null;
        if (added) {
            this.method_80();
        }
    }

    public void addDeathPoint(final class_1657 player) {
        if (player == null) {
            return;
        }
        // Deaths are appended without de-duplication, so each call adds one entry, in call order.
        deathPointList.add(new PlayerPosition(player));
        this.method_80();
    }

    @Override
    public void method_77(final class_2487 tag) {
        // Clearing first means splits absent from the tag do not survive from earlier state.
        splitPosMap.clear();
        for (final MatchSplit split : MatchSplit.values()) {
            // Locale.ROOT keeps the key independent of the default locale and matches the keys
            // method_75 writes. A constant named ABC_DEF is stored as abc_def, so renaming an enum
            // constant orphans its saved entry.
            final String key = split.name().toLowerCase(Locale.ROOT);
            if (tag.method_10573(key, 10)) {
                splitPosMap.put(split, new PlayerPosition(tag.method_10562(key)));
            }
        }

        deathPointList.clear();
        final class_2499 deaths = tag.method_10554("death_points", 10);
        // Entries are read by index, so the list order matches the order method_75 wrote them.
        for (int i = 0; i < deaths.size(); i++) {
            deathPointList.add(new PlayerPosition(deaths.method_10602(i)));
        }
    }

    @Override
    public class_2487 method_75(final class_2487 tag) {
        for (final Map.Entry<MatchSplit, PlayerPosition> entry : splitPosMap.entrySet()) {
            tag.method_10566(entry.getKey().name().toLowerCase(Locale.ROOT), entry.getValue().toTag());
        }

        final class_2499 deaths = new class_2499();
        // Iterating the copy-on-write list walks a snapshot, so a death added concurrently during
        // this loop is not part of this write.
        for (final PlayerPosition deathPoint : deathPointList) {
            deaths.add(deathPoint.toTag());
        }
        tag.method_10566("death_points", deaths);
        return tag;
    }

    public static final class PlayerPosition {
        private final WorldTypes world;
        private final class_243 pos;
        private final float yaw;
        private final float pitch;

        public PlayerPosition(final class_1657 player) {
            this.world = WorldTypes.fromWorldKey(player.field_6002.method_27983());
            this.pos = player.method_19538();
            this.yaw = player.field_6031;
            this.pitch = player.field_5965;
        }

        /**
         * Reads the same keys toTag writes, so the two must change together.
         */
        public PlayerPosition(final class_2487 tag) {
            this.world = WorldTypes.fromIdentifier(tag.method_10558("world"));
            this.pos = new class_243(
                    tag.method_10574("x"),
                    tag.method_10574("y"),
                    tag.method_10574("z")
            );
            this.yaw = tag.method_10583("yaw");
            this.pitch = tag.method_10583("pitch");
        }

        public WorldTypes getWorld() {
            return world;
        }

        public class_243 getPos() {
            return pos;
        }

        public float getYaw() {
            return yaw;
        }

        public float getPitch() {
            return pitch;
        }

        public class_2487 toTag() {
            final class_2487 tag = new class_2487();
            tag.method_10582("world", world.toIdentifierString());
            tag.method_10549("x", pos.field_1352);
            tag.method_10549("y", pos.field_1351);
            tag.method_10549("z", pos.field_1350);
            tag.method_10548("yaw", yaw);
            tag.method_10548("pitch", pitch);
            return tag;
        }
    }
}
