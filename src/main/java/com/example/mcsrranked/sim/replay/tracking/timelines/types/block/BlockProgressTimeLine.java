/*
 * Records the replay player's breaking progress at one block and replays it as a class_2620 packet
 * sent to every player entry of the target world. Seeking skips the packets. Only BLOCK_PROGRESS
 * is its inverted type, so the last stage per position is the one left after a seek, and
 * defaultExecute sends -1 there to clear the cracks. BlockUpdateTimeLineV2 shares sendProgress and
 * also sends -1 after an update.
 */
package com.example.mcsrranked.sim.replay.tracking.timelines.types.block;

import com.example.mcsrranked.sim.replay.ReplayEntityTracker;
import com.example.mcsrranked.sim.replay.ReplayProcessor;
import com.example.mcsrranked.sim.replay.render.ReplayPlayerEntity;
import com.example.mcsrranked.sim.replay.tracking.OpponentPlayerTracker;
import com.example.mcsrranked.sim.replay.tracking.timelines.TimeLineBuilder;
import com.example.mcsrranked.sim.replay.tracking.timelines.TimeLineFactorySingleton;
import com.example.mcsrranked.sim.replay.tracking.timelines.TimeLineType;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.PositionITimeLine;
import com.example.mcsrranked.sim.replay.tracking.util.WorldTypes;
import com.example.mcsrranked.sim.replay.tracking.util.identifier.WorldPosIIdentifier;

import java.nio.ByteBuffer;

import net.minecraft.class_2338;
import net.minecraft.class_2620;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * The player's block breaking stage (0 to 9; anything else clears the cracks):
 * [world byte][BlockPos long][byte stage].
 */
public class BlockProgressTimeLine extends PositionITimeLine<WorldPosIIdentifier> {
    private final byte progress;

    protected BlockProgressTimeLine(WorldTypes world, long position, byte progress) {
        super(TimeLineType.BLOCK_PROGRESS, world, position);
        this.progress = progress;
    }

    @Override
    public WorldPosIIdentifier getIdentifier() {
        return new WorldPosIIdentifier(getWorld(), getBlockPos());
    }

    @Override
    public void runTimeLine(OpponentPlayerTracker tracker, MinecraftServer server, boolean silence) {
        // Only packets are sent here and no server state changes, so a silenced run has no effect
        // at all.
        if (!silence) {
            sendProgress(tracker, getWorld().toWorld(server), getBlockPos(), progress);
        }
    }

    @Override
    public ByteBuffer toBytes() {
        // Rewinding moves the parent's nine-byte buffer back to position 0, so remaining() is 9
        // and put copies all of it. Without the rewind remaining() would be 0 and the prefix would
        // be lost. Total size is 9 + 1 = 10 bytes.
        ByteBuffer position = (ByteBuffer) super.toBytes().rewind();
        return ByteBuffer.allocate(position.remaining() + 1).put(position).put(progress);
    }

    static void sendProgress(OpponentPlayerTracker tracker, class_3218 world, class_2338 pos, int progress) {
        ReplayEntityTracker<ReplayPlayerEntity> player = tracker.getReplayPlayerTracker().getEntityTracker();
        // The breaker id is 0 when the replay player is not visible, because there is then no
        // target entity id to use.
        int breakerId = player.isVisible() ? player.getTarget().method_5628() : 0;
        // Sends one packet per entry of method_18456; with no entries, nothing is sent.
        for (class_3222 viewer : world.method_18456()) {
            viewer.field_13987.method_14364(new class_2620(breakerId, pos, progress));
        }
    }

    public static class BlockProgressTimeLineBuilder implements TimeLineBuilder {
        private WorldTypes world;
        private long position;
        private byte progress;

        public BlockProgressTimeLineBuilder setWorld(WorldTypes world) {
            this.world = world;
            return this;
        }

        public BlockProgressTimeLineBuilder setPosition(class_2338 position) {
            this.position = position.method_10063();
            return this;
        }

        public BlockProgressTimeLineBuilder setProgress(byte progress) {
            this.progress = progress;
            return this;
        }

        @Override
        public BlockProgressTimeLine build() {
            return new BlockProgressTimeLine(world, position, progress);
        }
    }

    public static class BlockProgressTimeLineFactory implements TimeLineFactorySingleton<WorldPosIIdentifier> {
        public static final BlockProgressTimeLineFactory INSTANCE = new BlockProgressTimeLineFactory();

        @Override
        public TimeLineType[] getInvertedTypes() {
            return new TimeLineType[] {TimeLineType.BLOCK_PROGRESS};
        }

        @Override
        public BlockProgressTimeLineBuilder getBuilder() {
            return new BlockProgressTimeLineBuilder();
        }

        @Override
        public BlockProgressTimeLine getFromBytes(ByteBuffer buffer) {
            // Reads the world byte, the long and the stage byte in toBytes order, since Java
            // evaluates the arguments left to right.
            return new BlockProgressTimeLine(WorldTypes.values()[buffer.get()], buffer.getLong(), buffer.get());
        }

        @Override
        public void defaultExecute(OpponentPlayerTracker tracker, MinecraftServer server, WorldPosIIdentifier identifier) {
            // The -1 is outside 0 to 9, which the class comment gives as the case that clears the
            // cracks.
            sendProgress(tracker, identifier.getWorld().toWorld(server), ReplayProcessor.toBlockPos(identifier.getPos()), -1);
        }
    }
}
