/*
 * Holds one recorded opponent's timelines, keyed by tick, and plays them into the server world.
 * receiveOpponentTimeLine decodes incoming batches into the tick map and also fills the dimension
 * and death caches. tick plays a single tick with effects, while moveToTick jumps silently,
 * running only the newest timeline for each state key and resetting first when going backwards.
 * run records every state key it touches, together with its factory, so resetWorld can restore
 * those keys. The inner ReplayPlayerTracker keeps the player entity, its boat, equipment and pose
 * so that a respawned entity gets them back; EntityManager keeps the other replayed entities by
 * their recorded id.
 */
package com.example.mcsrranked.sim.replay.tracking;

import com.example.mcsrranked.sim.MCSRRankedSimulatorMod;
import com.example.mcsrranked.sim.model.BasePlayer;
import com.example.mcsrranked.sim.model.MatchSplit;
import com.example.mcsrranked.sim.model.MatchSplitTime;
import com.example.mcsrranked.sim.replay.Replay;
import com.example.mcsrranked.sim.replay.ReplayEntityTracker;
import com.example.mcsrranked.sim.replay.ReplayProcessor;
import com.example.mcsrranked.sim.replay.render.ReplayBoatEntity;
import com.example.mcsrranked.sim.replay.render.ReplayPlayerEntity;
import com.example.mcsrranked.sim.replay.tracking.timelines.TimeLineFactorySingleton;
import com.example.mcsrranked.sim.replay.tracking.timelines.TimeLineType;
import com.example.mcsrranked.sim.replay.tracking.timelines.WorldEntityAddable;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.TimeLine;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.player.PlayerPositionLookTimeLine;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.player.PlayerPositionPosTimeLine;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.player.PlayerPositionTimeLine;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.player.PlayerRemoveTimeLine;
import com.example.mcsrranked.sim.replay.tracking.util.WorldTypes;
import com.example.mcsrranked.sim.replay.tracking.util.identifier.Identifier;
import com.example.mcsrranked.sim.replay.tracking.util.identifier.WorldPosIIdentifier;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Deque;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1160;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_4050;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

/**
 * The recorded timelines of one player, by tick, and what they have put into the world so far.
 * Data arrives on any thread; the world is changed on the server thread.
 */
public class OpponentPlayerTracker {
    /**
     * Supplies the current tick, ghost mode and the name tag setting, and is told the original
     * state of every block changed through updateBlockState.
     */
    private final ReplayProcessor processor;
    private final BasePlayer player;
    /**
     * Timelines within a tick keep their arrival order; the sorted map lets moveToTick take an
     * ordered tick range with subMap.
     */
    private final TreeMap<Integer, List<TimeLine<?>>> timelines = new TreeMap<>();
    /**
     * State keys (inverted types, identifier) changed so far, with a factory that can restore them.
     */
    private final Map<List<Object>, TimeLineFactorySingleton<?>> touched = new HashMap<>();
    private final ReplayPlayerTracker replayPlayerTracker = new ReplayPlayerTracker();
    private final EntityManager entityManager = new EntityManager();
    /**
     * Stays at -1 until the first batch arrives, which isActive relies on; it is written under the
     * lock but read by unsynchronized getters, hence volatile.
     */
    private volatile int lastTicks = -1;

    /**
     * An entry is added only where the dimension differs from the floor entry, so floorEntry gives
     * the dimension at any tick; positions in one dimension at 10 and 20 and in another at 30
     * leave {10, 30}, and tick 25 resolves to the first.
     */
    public final TreeMap<Integer, WorldTypes> playerDimensionCache = new TreeMap<>();
    /**
     * Only death removals are marked, each with the value true.
     */
    public final TreeMap<Integer, Boolean> deathTickMap = new TreeMap<>();
    /**
     * Read through floorEntry, so each split holds from its tick until the next one.
     */
    public final TreeMap<Integer, MatchSplitTime> splitTimeTreeMap = new TreeMap<>();

    public OpponentPlayerTracker(ReplayProcessor processor, BasePlayer player) {
        this.processor = processor;
        this.player = player;
    }

    public UUID getUuid() {
        return player.getUUID();
    }

    public BasePlayer getPlayer() {
        return player;
    }

    public ReplayProcessor getProcessor() {
        return processor;
    }

    /**
     * True once any recorded data has arrived for this player.
     */
    public boolean isActive() {
        return lastTicks >= 0;
    }

    public int getCurrentTicks() {
        return processor.getCurrentTicks();
    }

    public int getLastTicks() {
        // Hides the -1 sentinel, so an inactive tracker reports 0.
        return Math.max(0, lastTicks);
    }

    /**
     * The split reached at the tick; STARTED at 0 before the first one.
     */
    public MatchSplitTime getMatchSplitData(int tick) {
        // With splits at ticks 100 and 500, tick 300 resolves to the split at 100, while tick 50
        // has no floor entry and gets the STARTED default.
        Map.Entry<Integer, MatchSplitTime> entry = splitTimeTreeMap.floorEntry(tick);
        return entry != null ? entry.getValue() : new MatchSplitTime(MatchSplit.STARTED, 0L);
    }

    public ReplayPlayerTracker getReplayPlayerTracker() {
        return replayPlayerTracker;
    }

    public EntityManager getEntityManager() {
        return entityManager;
    }

    /**
     * Reads a batch: [int tick recorded up to] then entries of [int tick][byte TimeLineType id]
     * [timeline bytes] to the end of the buffer. An unknown type id throws, since the rest of the
     * batch cannot be read.
     */
    public synchronized void receiveOpponentTimeLine(ByteBuffer buffer) {
        // Taking the max means a batch whose header tick is lower than data already received
        // cannot move lastTicks backwards.
        lastTicks = Math.max(lastTicks, buffer.getInt());
        while (buffer.hasRemaining()) {
            int tick = buffer.getInt();
            // The loop relies on each factory consuming exactly its timeline's bytes, leaving the
            // buffer at the next entry's tick.
            TimeLine<?> timeLine = TimeLineType.byId(buffer.get()).getFactory().getFromBytes(buffer);
            timelines.computeIfAbsent(tick, key -> new ArrayList<>()).add(timeLine);
            // Entry ticks can run past the header tick, so they raise lastTicks too.
            lastTicks = Math.max(lastTicks, tick);

            WorldTypes world = getPlayerWorld(timeLine);
            Map.Entry<Integer, WorldTypes> before = playerDimensionCache.floorEntry(tick);
            if (world != null && (before == null || before.getValue() != world)) {
                playerDimensionCache.put(tick, world);
            }
            // Removals that are not deaths leave no mark here.
            if (timeLine instanceof PlayerRemoveTimeLine remove && remove.isDeath()) {
                deathTickMap.put(tick, true);
            }
        }
    }

    @Nullable
    private static WorldTypes getPlayerWorld(TimeLine<?> timeLine) {
        // Only these position types carry a world; every other timeline leaves the dimension cache
        // unchanged.
        if (timeLine instanceof PlayerPositionTimeLine t) return t.getWorld();
        if (timeLine instanceof PlayerPositionPosTimeLine t) return t.getWorld();
        if (timeLine instanceof PlayerPositionLookTimeLine t) return t.getWorld();
        return null;
    }

    /**
     * Plays the timelines of one tick, with sounds and animations (server thread).
     */
    public synchronized void tick(MinecraftServer server, int tick) {
        List<TimeLine<?>> list = timelines.get(tick);
        if (list != null) {
            for (TimeLine<?> timeLine : list) {
                // Not silenced, so sounds and animations play, unlike in moveToTick.
                run(server, timeLine, false);
            }
        }
    }

    /**
     * Brings the world from fromTick to toTick silently (server thread). Going back restores the
     * recording's start first. Of the timelines that overwrite the same state, only the latest runs.
     */
    public synchronized void moveToTick(MinecraftServer server, int fromTick, int toTick) {
        // Timelines cannot be undone one by one, so going back restores the start and replays
        // everything from the beginning.
        if (toTick < fromTick) {
            resetWorld(server);
            // The lower bound is exclusive, so -1 makes the range start at tick 0; otherwise
            // fromTick itself is skipped because it has already been applied.
            fromTick = -1;
        }
        List<TimeLine<?>> range = new ArrayList<>();
        timelines.subMap(fromTick, false, toTick, true).values().forEach(range::addAll);
        Set<List<Object>> seen = new HashSet<>();
        Deque<TimeLine<?>> kept = new ArrayDeque<>();
        // Walking from newest to oldest, the first time a key is seen is its latest timeline and
        // older ones are dropped; a block set at tick 5 and again at tick 9 runs only the tick 9
        // value. Keyless timelines are always kept, and addFirst restores their chronological
        // order.
        for (int i = range.size() - 1; i >= 0; i--) {
            List<Object> key = getStateKey(range.get(i));
            if (key == null || seen.add(key)) {
                kept.addFirst(range.get(i));
            }
        }
        for (TimeLine<?> timeLine : kept) {
            run(server, timeLine, true);
        }
    }

    /**
     * Undoes what this player's timelines did to the world (server thread).
     */
    @SuppressWarnings("unchecked")
    public synchronized void resetWorld(MinecraftServer server) {
        // Element 1 of each key is the identifier; the factory stored under the key restores that
        // state to its default.
        touched.forEach((key, factory) -> ((TimeLineFactorySingleton<Identifier>) factory).defaultExecute(this, server, (Identifier) key.get(1)));
        touched.clear();
        // Other entities go first, then the player and its boat are removed from the world.
        entityManager.removeAll();
        replayPlayerTracker.clear(true);
    }

    /**
     * Forgets the entities without touching the world, which is being left.
     */
    public synchronized void forgetWorld() {
        touched.clear();
        // The map is cleared directly, so the entities are not removed from a world that is being
        // left.
        entityManager.trackers.clear();
        replayPlayerTracker.clear(false);
    }

    /**
     * Sets a block and remembers the original for the processor; true if the state changed.
     */
    public boolean updateBlockState(MinecraftServer server, WorldPosIIdentifier identifier, class_2680 state) {
        class_3218 world = identifier.getWorld().toWorld(server);
        class_2680 before = world.method_8320(ReplayProcessor.toBlockPos(identifier.getPos()));
        // Block states are compared by identity; when they match, nothing is remembered and no
        // update is sent.
        if (before == state) {
            return false;
        }
        // The pre-change state is handed to the processor before the world is changed.
        processor.rememberOriginalState(identifier, before);
        return world.method_8652(ReplayProcessor.toBlockPos(identifier.getPos()), state, ReplayProcessor.BLOCK_UPDATE_FLAGS);
    }

    private void run(MinecraftServer server, TimeLine<?> timeLine, boolean silence) {
        // Skipped timelines are not added to touched either, so resetWorld does not restore their
        // state.
        if (processor.isGhostMode() && !timeLine.getType().isGhost()) {
            return;
        }
        // The key is recorded before running, so state from a timeline that throws midway is still
        // restored on reset.
        List<Object> key = getStateKey(timeLine);
        if (key != null) {
            touched.put(key, timeLine.getType().getFactory());
        }
        try {
            timeLine.runTimeLine(this, server, silence);
        } catch (RuntimeException e) {
            MCSRRankedSimulatorMod.LOGGER.debug("Replay timeline {} failed", timeLine.getType(), e);
        }
    }

    @Nullable
    private static List<Object> getStateKey(TimeLine<?> timeLine) {
        // Two timelines share a key when their inverted type sets match and their identifiers are
        // equal. A type with no inverted types gets null, so it is neither deduplicated nor
        // restored. List.of rejects null elements, so a type with inverted types needs a non-null
        // identifier.
        TimeLineType[] inverted = timeLine.getType().getFactory().getInvertedTypes();
        return inverted.length == 0 ? null : List.of(EnumSet.copyOf(Arrays.asList(inverted)), timeLine.getIdentifier());
    }

    /**
     * The replayed player entity, the boat it rides and the equipment and pose it carries across
     * respawns.
     */
    public class ReplayPlayerTracker {
        /**
         * Both start with no target and are filled by spawn and mount.
         */
        private final ReplayEntityTracker<ReplayPlayerEntity> entityTracker = new ReplayEntityTracker<>(null);
        private final ReplayEntityTracker<ReplayBoatEntity> boatTracker = new ReplayEntityTracker<>(null);
        /**
         * Equipment and pose are cached here so that each newly spawned entity gets them
         * reapplied.
         */
        private final Map<class_1304, class_1799> equipment = new EnumMap<>(class_1304.class);
        private class_4050 pose;
        private boolean riding;

        public ReplayEntityTracker<ReplayPlayerEntity> getEntityTracker() {
            return entityTracker;
        }

        /**
         * Moves the player, spawning it in the world first if it is not there; null angles keep
         * the current ones.
         */
        public void move(MinecraftServer server, WorldTypes world, class_1160 position, @Nullable Float yaw, @Nullable Float pitch) {
            // Returns the existing entity when it can be reused, otherwise spawns a new one at the
            // position.
            ReplayPlayerEntity entity = spawn(world.toWorld(server), position);
            float newYaw = yaw != null ? yaw : entity.field_6031;
            float newPitch = pitch != null ? pitch : entity.field_5965;
            ReplayBoatEntity boat = boatTracker.getTarget();
            // While riding a visible boat, the boat is moved beneath the position using the same
            // offset as mount, and only the rider's angles are set directly.
            if (riding && boatTracker.isVisible()) {
                class_243 boatPos = new class_243(position.method_4943(), position.method_4945() - boat.method_5621(), position.method_4947());
                boat.method_5641(boatPos.field_1352, boatPos.field_1351, boatPos.field_1350, boat.getDirection(boatPos), 0f);
                entity.field_6031 = newYaw;
                entity.field_5965 = newPitch;
            } else {
                entity.method_5641(position.method_4943(), position.method_4945(), position.method_4947(), newYaw, newPitch);
            }
            // Applied in both branches with the resolved yaw.
            entity.method_5847(newYaw);
        }

        public void look(WorldTypes world, float yaw, float pitch) {
            ReplayPlayerEntity entity = entityTracker.getTarget();
            // A look for another dimension, or for a player who is not spawned, is dropped without
            // spawning.
            if (entityTracker.isVisible() && WorldTypes.fromDimension(entity.field_6002.method_8597()) == world) {
                entity.field_6031 = yaw;
                entity.field_5965 = pitch;
                entity.method_5847(yaw);
            }
        }

        /**
         * Takes the player out of the world; a dying player plays the death animation first.
         */
        public void remove(boolean dying) {
            // Clearing riding first keeps a later spawn from remounting a boat.
            riding = false;
            despawn(dying);
        }

        private void despawn(boolean dying) {
            // The boat goes even when the player entity is not visible.
            removeBoat();
            ReplayPlayerEntity entity = entityTracker.getTarget();
            if (!entityTracker.isVisible()) {
                return;
            }
            if (dying) {
                entity.method_6033(0f);
            } else {
                entity.method_5650();
            }
        }

        /**
         * Cached even while the player is not spawned, so the next spawn applies it.
         */
        public void equip(class_1304 slot, class_1799 stack) {
            equipment.put(slot, stack);
            if (entityTracker.isVisible()) {
                entityTracker.getTarget().method_5673(slot, stack);
            }
        }

        public void setPose(class_4050 pose) {
            this.pose = pose;
            if (entityTracker.isVisible()) {
                entityTracker.getTarget().method_18380(pose);
            }
        }

        /**
         * Only the flag changes while the player is not spawned; spawn mounts later if the flag is
         * set.
         */
        public void setRiding(boolean riding) {
            this.riding = riding;
            if (!entityTracker.isVisible()) {
                return;
            }
            if (riding) {
                mount(entityTracker.getTarget());
            } else {
                entityTracker.getTarget().method_5848();
                removeBoat();
            }
        }

        private ReplayPlayerEntity spawn(class_3218 world, class_1160 position) {
            ReplayPlayerEntity entity = entityTracker.getTarget();
            // The entity is reused only while it is visible, passes the method_29504 check and is
            // in the requested world; a dimension change therefore spawns a fresh entity.
            if (entityTracker.isVisible() && !entity.method_29504() && entity.field_6002 == world) {
                return entity;
            }
            // Clears out the old entity and its boat before the replacement is created.
            despawn(false);
            entity = new ReplayPlayerEntity(Replay.REPLAY_PLAYER_ENTITY_TYPE, world);
            entity.setPlayer(player);
            // Placed with zero angles; move sets the real angles right after spawn returns.
            entity.method_5808(position.method_4943(), position.method_4945(), position.method_4947(), 0f, 0f);
            equipment.forEach(entity::method_5673);
            if (pose != null) {
                entity.method_18380(pose);
            }
            // The name tag follows the processor's setting at spawn time.
            entity.method_5880(processor.shouldDisplayNameTag());
            ((WorldEntityAddable) world).ranked$spawnEntityInReplay(entity);
            entityTracker.setTarget(entity);
            if (riding) {
                mount(entity);
            }
            return entity;
        }

        private void mount(ReplayPlayerEntity entity) {
            // Any earlier boat is removed, so at most one boat is tracked.
            removeBoat();
            ReplayBoatEntity boat = new ReplayBoatEntity(Replay.REPLAY_BOAT_ENTITY_TYPE, entity.field_6002);
            boat.method_5808(entity.method_23317(), entity.method_23318() - boat.method_5621(), entity.method_23321(), entity.field_6031, 0f);
            boat.setTargetPlayer(entity);
            ((WorldEntityAddable) entity.field_6002).ranked$spawnEntityInReplay(boat);
            boatTracker.setTarget(boat);
            entity.method_5873(boat, true);
        }

        private void removeBoat() {
            if (boatTracker.isVisible()) {
                boatTracker.getTarget().method_5650();
            }
            // The target is dropped even when the boat was not visible.
            boatTracker.setTarget(null);
        }

        /**
         * With false, nothing is removed from the world and only the references and cached state
         * are dropped.
         */
        private void clear(boolean removeFromWorld) {
            if (removeFromWorld) {
                remove(false);
            }
            riding = false;
            entityTracker.setTarget(null);
            boatTracker.setTarget(null);
            equipment.clear();
            pose = null;
        }
    }

    /**
     * Entities replayed for this player, by the entity id they had in the recording.
     */
    public class EntityManager {
        /**
         * A concurrent map, since getAllTrackers and get may be read while timelines add and
         * remove entries.
         */
        private final Map<Integer, ReplayEntityTracker<class_1297>> trackers = new ConcurrentHashMap<>();

        /**
         * Every replayed entity, the player and its boat included.
         */
        public Collection<ReplayEntityTracker<?>> getAllTrackers() {
            // A copy, so callers cannot change the map; the player and boat trackers may have no
            // target.
            List<ReplayEntityTracker<?>> all = new ArrayList<>(trackers.values());
            all.add(replayPlayerTracker.entityTracker);
            all.add(replayPlayerTracker.boatTracker);
            return all;
        }

        /**
         * Puts the entity into its world, replacing an earlier one with the same recorded id.
         */
        public void add(int recordedId, class_1297 entity) {
            // Removes any earlier entity under the same recorded id from the world, without a
            // death animation.
            remove(recordedId, false);
            ((WorldEntityAddable) entity.field_6002).ranked$spawnEntityInReplay(entity);
            trackers.put(recordedId, new ReplayEntityTracker<>(entity));
        }

        @Nullable
        public class_1297 get(int recordedId) {
            ReplayEntityTracker<class_1297> tracker = trackers.get(recordedId);
            // Null both for unknown ids and for trackers whose entity is not visible.
            return tracker != null && tracker.isVisible() ? tracker.getTarget() : null;
        }

        /**
         * A dying living entity plays its death animation and removes itself.
         */
        public void remove(int recordedId, boolean dying) {
            // The tracker leaves the map even when its entity is not visible.
            ReplayEntityTracker<class_1297> tracker = trackers.remove(recordedId);
            if (tracker == null || !tracker.isVisible()) {
                return;
            }
            if (dying && tracker.getTarget() instanceof class_1309 living) {
                living.method_6033(0f);
            } else {
                tracker.getTarget().method_5650();
            }
        }

        private void removeAll() {
            // Iterates over a snapshot of the ids because remove changes the map.
            for (Integer id : new ArrayList<>(trackers.keySet())) {
                remove(id, false);
            }
        }
    }
}
