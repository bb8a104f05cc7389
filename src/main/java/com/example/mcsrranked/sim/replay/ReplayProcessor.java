package com.example.mcsrranked.sim.replay;

import com.example.mcsrranked.sim.model.BasePlayer;
import com.example.mcsrranked.sim.model.MatchSplit;
import com.example.mcsrranked.sim.model.MatchSplitTime;
import com.example.mcsrranked.sim.replay.file.ReplayProgressTimeline;
import com.example.mcsrranked.sim.replay.render.BlockBreakingStack;
import com.example.mcsrranked.sim.replay.render.ReplayPlayerEntity;
import com.example.mcsrranked.sim.replay.tracking.OpponentPlayerTracker;
import com.example.mcsrranked.sim.replay.tracking.util.identifier.WorldPosIIdentifier;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import net.minecraft.class_2338;
import net.minecraft.class_2382;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

/**
 * Plays recorded players back into the server world, one recorded tick per replay tick. Ticked
 * and seeking on the server thread; the controls are set from the client thread.
 */
public class ReplayProcessor {
    /**
     * Send the change to clients without updating neighbours, so replayed blocks stay as recorded.
     */
    public static final int BLOCK_UPDATE_FLAGS = 2 | 16;

    private final boolean fromReplayFile;
    private final long replayTimeMs;
    private final List<BasePlayer> players = new CopyOnWriteArrayList<>();
    private final Map<UUID, OpponentPlayerTracker> trackerMap = new ConcurrentHashMap<>();
    private final Map<WorldPosIIdentifier, class_2680> originalStates = new ConcurrentHashMap<>();

    private volatile boolean active;
    private volatile boolean started;
    private volatile boolean loading;
    private volatile boolean paused;
    private volatile boolean live;
    private volatile boolean ghostMode;
    private volatile boolean ghostModeOnly;
    private volatile boolean followDimension = true;
    private volatile boolean displayNameTag = true;
    private volatile int currentTicks;
    private volatile int tickSpeed = 1;
    private volatile UUID focused;

    public ReplayProcessor() {
        this(false, 0L);
    }

    /**
     * @param replayTimeMs the recorded match time, which spreads over the recorded ticks
     */
    public ReplayProcessor(boolean fromReplayFile, long replayTimeMs) {
        this.fromReplayFile = fromReplayFile;
        this.replayTimeMs = replayTimeMs;
    }

    public static class_2338 toBlockPos(class_2382 pos) {
        return pos instanceof class_2338 blockPos ? blockPos : new class_2338(pos.method_10263(), pos.method_10264(), pos.method_10260());
    }

    public void addPlayer(BasePlayer player) {
        if (!trackerMap.containsKey(player.getUUID())) {
            players.add(player);
            trackerMap.put(player.getUUID(), new OpponentPlayerTracker(this, player));
        }
    }

    public void removePlayer(UUID uuid) {
        players.removeIf(player -> player.getUUID().equals(uuid));
        trackerMap.remove(uuid);
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * True while the replay drives a world of its own; a ghost beside a live run does not.
     */
    public boolean shouldStopTick() {
        return active && !ghostModeOnly;
    }

    public boolean shouldOpenReplayPauseMenu() {
        return shouldStopTick();
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isFromReplayFile() {
        return fromReplayFile;
    }

    /**
     * The recorded match time per recorded tick, 50 when either is unknown.
     */
    public double getFileReplayMsPerTick() {
        int maxTick = getMaxTrackerTick();
        return replayTimeMs > 0 && maxTick > 0 ? (double) replayTimeMs / maxTick : 50.0;
    }

    public boolean shouldAdvanceFileReplayTick() {
        return currentTicks < getMaxTrackerTick();
    }

    public boolean isGhostModeOnly() {
        return ghostModeOnly;
    }

    /**
     * Only the players are replayed, into a world the local player is playing.
     */
    public void enableGhostOnly() {
        this.ghostModeOnly = true;
        this.ghostMode = true;
    }

    public boolean isGhostMode() {
        return ghostMode;
    }

    /**
     * Ghost mode shows the players alone: the world goes back to how it was, then the current
     * tick is rebuilt with or without the world's changes.
     */
    public void setGhostMode(boolean ghostMode, MinecraftServer server) {
        server.execute(() -> {
            this.ghostMode = ghostMode;
            for (OpponentPlayerTracker tracker : trackerMap.values()) {
                tracker.resetWorld(server);
                tracker.moveToTick(server, -1, currentTicks);
            }
        });
    }

    public boolean isFollowDimension() {
        return followDimension;
    }

    public void setFollowDimension(boolean followDimension) {
        this.followDimension = followDimension;
    }

    public boolean shouldDisplayNameTag() {
        return displayNameTag;
    }

    public void setDisplayNameTag(boolean displayNameTag) {
        this.displayNameTag = displayNameTag;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isLive() {
        return live;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public int getCurrentTicks() {
        return currentTicks;
    }

    public void setCurrentTicks(int currentTicks) {
        this.currentTicks = currentTicks;
    }

    public int getTickSpeed() {
        return tickSpeed;
    }

    public void setTickSpeed(int tickSpeed) {
        this.tickSpeed = tickSpeed;
    }

    public int getMaxTrackerTick() {
        return trackerMap.values().stream().mapToInt(OpponentPlayerTracker::getLastTicks).max().orElse(0);
    }

    /**
     * One replay tick (server thread): the first plays the recording's tick 0, each later one the
     * next tick, until the last recorded tick.
     */
    public void tickTracker(MinecraftServer server) {
        if (!active || loading) {
            return;
        }
        if (!started) {
            started = true;
            currentTicks = 0;
        } else if (paused || currentTicks >= getMaxTrackerTick()) {
            return;
        } else {
            currentTicks++;
        }
        for (OpponentPlayerTracker tracker : trackerMap.values()) {
            tracker.tick(server, currentTicks);
        }
        updateViewer(server);
    }

    public void moveToTick(MinecraftServer server, int tick) {
        moveToTick(server, tick, null);
    }

    /**
     * Seeks on the server thread; afterMove then runs on the client thread.
     */
    public void moveToTick(MinecraftServer server, int tick, @Nullable Runnable afterMove) {
        int target = Math.max(0, Math.min(tick, getMaxTrackerTick()));
        loading = true;
        server.execute(() -> {
            try {
                int from = started ? currentTicks : -1;
                for (OpponentPlayerTracker tracker : trackerMap.values()) {
                    tracker.moveToTick(server, from, target);
                }
                started = true;
                currentTicks = target;
                updateViewer(server);
            } finally {
                loading = false;
            }
            class_310 client = class_310.method_1551();
            client.execute(() -> {
                if (client.field_1769 != null) {
                    ((BlockBreakingStack) client.field_1769).ranked$clearAllBreakingInfo();
                }
                if (afterMove != null) {
                    afterMove.run();
                }
            });
        });
    }

    public Collection<OpponentPlayerTracker> getActiveTrackers() {
        return trackerMap.values().stream().filter(OpponentPlayerTracker::isActive).collect(Collectors.toList());
    }

    public Optional<OpponentPlayerTracker> getFocusedTracker() {
        UUID uuid = focused;
        return uuid == null ? Optional.empty() : Optional.ofNullable(trackerMap.get(uuid));
    }

    /**
     * Focuses a player; while the replay drives the world the viewer is taken to them.
     */
    public void setFocusedTracker(UUID uuid, MinecraftServer server) {
        this.focused = uuid;
        if (shouldStopTick()) {
            server.execute(() -> teleportViewer(server));
        }
    }

    public Optional<OpponentPlayerTracker> getTracker(UUID uuid) {
        return Optional.ofNullable(trackerMap.get(uuid));
    }

    public Map<UUID, OpponentPlayerTracker> getTrackerMap() {
        return trackerMap;
    }

    public List<? extends BasePlayer> getPlayers() {
        return players;
    }

    /**
     * A split row of a recorded player, shown on the time bar.
     */
    public void updateTimeline(ReplayProgressTimeline timeline) {
        MatchSplit split = timeline.toMatchSplit();
        OpponentPlayerTracker tracker = trackerMap.get(timeline.getUUID());
        if (split != null && tracker != null) {
            tracker.splitTimeTreeMap.put(timeline.getTick(), new MatchSplitTime(split, timeline.getTime()));
        }
    }

    public void rememberOriginalState(WorldPosIIdentifier identifier, class_2680 state) {
        originalStates.putIfAbsent(identifier, state);
    }

    /**
     * Puts back the block that was there before the replay changed it.
     */
    public void resetBlockState(MinecraftServer server, WorldPosIIdentifier identifier) {
        class_2680 original = originalStates.remove(identifier);
        if (original != null) {
            identifier.getWorld().toWorld(server).method_8652(toBlockPos(identifier.getPos()), original, BLOCK_UPDATE_FLAGS);
        }
    }

    /**
     * Back to the start with the recorded data kept; the entities are forgotten with the world.
     */
    public void reset() {
        started = false;
        loading = false;
        paused = false;
        live = false;
        currentTicks = 0;
        originalStates.clear();
        trackerMap.values().forEach(OpponentPlayerTracker::forgetWorld);
    }

    /**
     * Focuses the first player with data, applies the name tag setting, and keeps the viewer in
     * the focused player's dimension when following.
     */
    private void updateViewer(MinecraftServer server) {
        for (OpponentPlayerTracker tracker : trackerMap.values()) {
            ReplayEntityTracker<ReplayPlayerEntity> entity = tracker.getReplayPlayerTracker().getEntityTracker();
            if (entity.isVisible()) {
                entity.getTarget().method_5880(displayNameTag);
            }
        }
        if (!shouldStopTick()) {
            return;
        }
        if (focused == null) {
            getActiveTrackers().stream().findFirst().ifPresent(tracker -> {
                focused = tracker.getUuid();
                teleportViewer(server);
            });
        }
        ReplayEntityTracker<ReplayPlayerEntity> target = getFocusedTracker().map(tracker -> tracker.getReplayPlayerTracker().getEntityTracker()).orElse(null);
        if (followDimension && target != null && target.isVisible()) {
            for (class_3222 viewer : server.method_3760().method_14571()) {
                if (viewer.method_14220() != target.getTarget().field_6002) {
                    teleportViewer(server);
                    return;
                }
            }
        }
    }

    private void teleportViewer(MinecraftServer server) {
        ReplayEntityTracker<ReplayPlayerEntity> target = getFocusedTracker().map(tracker -> tracker.getReplayPlayerTracker().getEntityTracker()).orElse(null);
        if (target == null || !target.isVisible()) {
            return;
        }
        ReplayPlayerEntity entity = target.getTarget();
        for (class_3222 viewer : server.method_3760().method_14571()) {
            viewer.method_14251((class_3218) entity.field_6002, entity.method_23317(), entity.method_23318() + 2, entity.method_23321(), entity.field_6031, entity.field_5965);
        }
    }
}
