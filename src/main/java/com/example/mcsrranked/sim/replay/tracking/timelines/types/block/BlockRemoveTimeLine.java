/*
 * Records a block set to the class_2246.field_10124 default state at one position, with no sound
 * or particles, and replays it through the tracker's updateBlockState. It has no fields of its
 * own, so it inherits its parent's nine-byte toBytes, and the factory reads back just the world
 * byte and the long. As one of BLOCK_STATE_TYPES it competes with breaks and updates at the same
 * position during a seek, and defaultExecute lets the processor reset that position.
 */
package com.example.mcsrranked.sim.replay.tracking.timelines.types.block;

import com.example.mcsrranked.sim.replay.tracking.OpponentPlayerTracker;
import com.example.mcsrranked.sim.replay.tracking.timelines.TimeLineBuilder;
import com.example.mcsrranked.sim.replay.tracking.timelines.TimeLineFactorySingleton;
import com.example.mcsrranked.sim.replay.tracking.timelines.TimeLineType;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.PositionITimeLine;
import com.example.mcsrranked.sim.replay.tracking.util.WorldTypes;
import com.example.mcsrranked.sim.replay.tracking.util.identifier.WorldPosIIdentifier;

import java.nio.ByteBuffer;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.server.MinecraftServer;

/**
 * A block that turned to air without being broken by hand (bucket, explosion, fire going out).
 */
public class BlockRemoveTimeLine extends PositionITimeLine<WorldPosIIdentifier> {
    protected BlockRemoveTimeLine(WorldTypes world, long position) {
        super(TimeLineType.BLOCK_REMOVE, world, position);
    }

    @Override
    public WorldPosIIdentifier getIdentifier() {
        return new WorldPosIIdentifier(getWorld(), getBlockPos());
    }

    @Override
    public void runTimeLine(OpponentPlayerTracker tracker, MinecraftServer server, boolean silence) {
        // Runs the same way whether or not silence is set. It ignores the boolean result that
        // BlockBreakTimeLine uses to gate its effects.
        tracker.updateBlockState(server, getIdentifier(), class_2246.field_10124.method_9564());
    }

    public static class BlockRemoveTimeLineBuilder implements TimeLineBuilder {
        private WorldTypes world;
        private long position;

        public BlockRemoveTimeLineBuilder setWorld(WorldTypes world) {
            this.world = world;
            return this;
        }

        public BlockRemoveTimeLineBuilder setPosition(class_2338 position) {
            // Stores the packed long that getBlockPos decodes. setWorld must also be called before
            // build, since toBytes reads the world's ordinal.
            this.position = position.method_10063();
            return this;
        }

        @Override
        public BlockRemoveTimeLine build() {
            return new BlockRemoveTimeLine(world, position);
        }
    }

    public static class BlockRemoveTimeLineFactory implements TimeLineFactorySingleton<WorldPosIIdentifier> {
        public static final BlockRemoveTimeLineFactory INSTANCE = new BlockRemoveTimeLineFactory();

        @Override
        public TimeLineType[] getInvertedTypes() {
            return BlockUpdateTimeLineV2.BLOCK_STATE_TYPES;
        }

        @Override
        public BlockRemoveTimeLineBuilder getBuilder() {
            return new BlockRemoveTimeLineBuilder();
        }

        @Override
        public BlockRemoveTimeLine getFromBytes(ByteBuffer buffer) {
            // Reads nine bytes, the world byte first and then the long, matching toBytes through
            // left-to-right argument evaluation.
            return new BlockRemoveTimeLine(WorldTypes.values()[buffer.get()], buffer.getLong());
        }

        @Override
        public void defaultExecute(OpponentPlayerTracker tracker, MinecraftServer server, WorldPosIIdentifier identifier) {
            tracker.getProcessor().resetBlockState(server, identifier);
        }
    }
}
