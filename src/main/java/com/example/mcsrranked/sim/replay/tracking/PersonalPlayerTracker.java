package com.example.mcsrranked.sim.replay.tracking;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.local.LocalRankedSimulator;
import com.example.mcsrranked.sim.replay.file.ReplayManager;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.TimeLine;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_310;

/**
 * Records the local player: the mixins add timelines, stamped with the current tick, from the
 * server and client threads; every batch interval the client tick sends them as one
 * p$replay upload. Ticks are not counted while the game is paused.
 */
public class PersonalPlayerTracker {
    private static final int BATCH_TICKS = 20;
    private static final int OPTIMIZED_BATCH_TICKS = 100;

    private final List<Entry> pending = new ArrayList<>();
    private volatile ActiveType activeType = ActiveType.NONE;
    private volatile int tick;
    private volatile int range;
    private volatile boolean fastBatch;
    private volatile boolean optimized;
    private int ticksSinceUpload;

    public boolean isActive() {
        return activeType != ActiveType.NONE;
    }

    /**
     * Starting a recording makes this the client's current tracker and starts at tick 0.
     */
    public synchronized void setActiveType(ActiveType activeType) {
        if (activeType != ActiveType.NONE && this.activeType == ActiveType.NONE) {
            pending.clear();
            tick = 0;
            ticksSinceUpload = 0;
        }
        this.activeType = activeType;
        if (activeType != ActiveType.NONE) {
            MCSRRankedSimulatorClient.setCurrentReplayTracker(this);
        } else if (MCSRRankedSimulatorClient.getCurrentReplayTracker().orElse(null) == this) {
            MCSRRankedSimulatorClient.setCurrentReplayTracker(null);
        }
    }

    /**
     * Blocks around the player within which other entities are recorded.
     */
    public int getRange() {
        return range;
    }

    public void setRange(int range) {
        this.range = range;
    }

    /**
     * Uploads every tick instead of once per batch interval.
     */
    public void setFastBatch(boolean fastBatch) {
        this.fastBatch = fastBatch;
    }

    /**
     * Optimized live replay uploads less often.
     */
    public void setOptimized(boolean optimized) {
        this.optimized = optimized;
    }

    public synchronized void addTimeLine(TimeLine<?> timeLine) {
        if (isActive()) {
            pending.add(new Entry(tick, timeLine));
        }
    }

    /**
     * Client tick while active.
     */
    public void tickTracker() {
        if (!class_310.method_1551().field_1734) {
            tick++;
        }
        if (fastBatch || ++ticksSinceUpload >= (optimized ? OPTIMIZED_BATCH_TICKS : BATCH_TICKS)) {
            ticksSinceUpload = 0;
            uploadTimeLineBatch(false);
        }
    }

    /**
     * Sends the pending timelines; force sends even an empty batch (the player's header alone).
     */
    public void uploadTimeLineBatch(boolean force) {
        List<Entry> batch;
        synchronized (this) {
            if (pending.isEmpty() && !force) {
                return;
            }
            batch = new ArrayList<>(pending);
            pending.clear();
        }
        if (MCSRRankedSimulatorClient.LOCAL_PLAYER == null) {
            return;
        }
        LocalRankedSimulator.getInstance().emit("p$replay", encodeBatch(MCSRRankedSimulatorClient.LOCAL_PLAYER.getUUID(), tick, batch));
    }

    /**
     * Sends what is pending, with the tick recorded up to, and stops recording.
     */
    public void stopTracking() {
        boolean wasActive = isActive();
        setActiveType(ActiveType.NONE);
        uploadTimeLineBatch(wasActive);
    }

    public synchronized void reset() {
        pending.clear();
        tick = 0;
        ticksSinceUpload = 0;
        setActiveType(ActiveType.NONE);
    }

    public static byte[] encodeBatch(UUID uuid, List<Entry> entries) {
        return encodeBatch(uuid, entries.stream().mapToInt(Entry::tick).max().orElse(0), entries);
    }

    /**
     * Compressed [UUID most, least significant longs][int tick recorded up to] then per timeline
     * [int tick][byte TimeLineType id][timeline bytes], as OpponentPlayerTracker reads it.
     */
    public static byte[] encodeBatch(UUID uuid, int upToTick, List<Entry> entries) {
        List<ByteBuffer> payloads = new ArrayList<>(entries.size());
        int size = 20;
        for (Entry entry : entries) {
            ByteBuffer payload = (ByteBuffer) entry.timeLine().toBytes().rewind();
            payloads.add(payload);
            size += 5 + payload.remaining();
        }
        ByteBuffer out = ByteBuffer.allocate(size).putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits()).putInt(upToTick);
        for (int i = 0; i < entries.size(); i++) {
            out.putInt(entries.get(i).tick()).put(entries.get(i).timeLine().getType().getId()).put(payloads.get(i));
        }
        return ReplayManager.compress(out.array());
    }

    public record Entry(int tick, TimeLine<?> timeLine) {
    }

    public enum ActiveType {
        NONE, MATCH, RACE
    }
}
