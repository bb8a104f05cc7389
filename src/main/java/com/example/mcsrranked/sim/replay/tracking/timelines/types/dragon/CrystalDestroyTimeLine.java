/*
 * Replays the removal of end crystals on one spike of the End, chosen by the spike's index in the
 * spike list. The builder holds a single byte index, toBytes writes it as the whole 1-byte
 * payload, and the factory reads it back. On playback the index is checked against the current
 * spike list before any entity is touched. Silence has no effect here.
 */
package com.example.mcsrranked.sim.replay.tracking.timelines.types.dragon;

import com.example.mcsrranked.sim.replay.tracking.OpponentPlayerTracker;
import com.example.mcsrranked.sim.replay.tracking.timelines.TimeLineBuilder;
import com.example.mcsrranked.sim.replay.tracking.timelines.TimeLineFactorySingleton;
import com.example.mcsrranked.sim.replay.tracking.timelines.TimeLineType;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.TimeLine;
import com.example.mcsrranked.sim.replay.tracking.util.WorldTypes;
import com.example.mcsrranked.sim.replay.tracking.util.identifier.EmptyIdentifier;

import java.nio.ByteBuffer;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1511;
import net.minecraft.class_3218;
import net.minecraft.class_3310;
import net.minecraft.server.MinecraftServer;

/**
 * An end crystal destroyed, by the index of its obsidian spike: [byte index].
 */
public class CrystalDestroyTimeLine extends TimeLine<EmptyIdentifier> {
    /**
     * Index into the list of the End world's spikes. Because it is a byte, its values run from
     * -128 to 127.
     */
    private final byte destroyIndex;

    protected CrystalDestroyTimeLine(byte destroyIndex) {
        super(TimeLineType.CRYSTAL_DESTROY);
        this.destroyIndex = destroyIndex;
    }

    @Override
    public EmptyIdentifier getIdentifier() {
        return new EmptyIdentifier();
    }

    /**
     * Fetches the End's spike list on every run. An index that is negative, or at least the list
     * size, returns without any change; for example, index 10 with a list of 10 spikes does
     * nothing. Otherwise, every class_1511 entity inside the box that method_13968 gives for the
     * chosen spike gets method_5650, so zero, one or several entities can be affected.
     */
    @Override
    public void runTimeLine(OpponentPlayerTracker tracker, MinecraftServer server, boolean silence) {
        class_3218 end = WorldTypes.END.toWorld(server);
        List<class_3310.class_3181> spikes = class_3310.method_14506(end);
        if (destroyIndex < 0 || destroyIndex >= spikes.size()) {
            return;
        }
        for (class_1297 crystal : end.method_8333(null, spikes.get(destroyIndex).method_13968(), entity -> entity instanceof class_1511)) {
            crystal.method_5650();
        }
    }

    /**
     * The single index byte is the whole record.
     */
    @Override
    public ByteBuffer toBytes() {
        return ByteBuffer.allocate(1).put(destroyIndex);
    }

    public static class CrystalDestroyTimeLineBuilder implements TimeLineBuilder {
        /**
         * Defaults to 0, the first spike, if setDestroyIndex is never called.
         */
        private byte destroyIndex;

        public CrystalDestroyTimeLineBuilder setDestroyIndex(byte destroyIndex) {
            this.destroyIndex = destroyIndex;
            return this;
        }

        @Override
        public CrystalDestroyTimeLine build() {
            return new CrystalDestroyTimeLine(destroyIndex);
        }
    }

    public static class CrystalDestroyTimeLineFactory implements TimeLineFactorySingleton<EmptyIdentifier> {
        public static final CrystalDestroyTimeLineFactory INSTANCE = new CrystalDestroyTimeLineFactory();

        @Override
        public TimeLineType[] getInvertedTypes() {
            return new TimeLineType[0];
        }

        @Override
        public CrystalDestroyTimeLineBuilder getBuilder() {
            return new CrystalDestroyTimeLineBuilder();
        }

        /**
         * Reads exactly one byte, matching toBytes.
         */
        @Override
        public CrystalDestroyTimeLine getFromBytes(ByteBuffer buffer) {
            return new CrystalDestroyTimeLine(buffer.get());
        }

        @Override
        public void defaultExecute(OpponentPlayerTracker tracker, MinecraftServer server, EmptyIdentifier identifier) {
        }
    }
}
