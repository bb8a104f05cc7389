/*
 * Records a chest lid state at one position and replays it by setting that state on the block
 * entity there, when that entity implements ChestAnimationModifier. The stored boolean goes out as
 * a single byte after the nine-byte position prefix. Only CHEST_ANIMATION is an inverted type, so
 * after a seek the last recorded state for each position applies, and defaultExecute sets the lid
 * closed.
 */
package com.example.mcsrranked.sim.replay.tracking.timelines.types.block;

import com.example.mcsrranked.sim.replay.ReplayProcessor;
import com.example.mcsrranked.sim.replay.render.ChestAnimationModifier;
import com.example.mcsrranked.sim.replay.tracking.OpponentPlayerTracker;
import com.example.mcsrranked.sim.replay.tracking.timelines.TimeLineBuilder;
import com.example.mcsrranked.sim.replay.tracking.timelines.TimeLineFactorySingleton;
import com.example.mcsrranked.sim.replay.tracking.timelines.TimeLineType;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.PositionITimeLine;
import com.example.mcsrranked.sim.replay.tracking.util.WorldTypes;
import com.example.mcsrranked.sim.replay.tracking.util.identifier.WorldPosIIdentifier;

import java.nio.ByteBuffer;

import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.server.MinecraftServer;

/**
 * A chest lid opening or closing: [world byte][BlockPos long][byte open].
 */
public class ChestAnimationTimeLine extends PositionITimeLine<WorldPosIIdentifier> {
    private final boolean open;

    protected ChestAnimationTimeLine(WorldTypes world, long position, boolean open) {
        super(TimeLineType.CHEST_ANIMATION, world, position);
        this.open = open;
    }

    public boolean isOpen() {
        return open;
    }

    @Override
    public WorldPosIIdentifier getIdentifier() {
        return new WorldPosIIdentifier(getWorld(), getBlockPos());
    }

    @Override
    public void runTimeLine(OpponentPlayerTracker tracker, MinecraftServer server, boolean silence) {
        // Applied even when silence is set, so after a seek the lid shows the recorded state
        // rather than staying as it was.
        setOpen(server, getIdentifier(), open);
    }

    @Override
    public ByteBuffer toBytes() {
        ByteBuffer position = (ByteBuffer) super.toBytes().rewind();
        // The nine rewound bytes plus one: 1 for open, 0 for closed, 10 bytes in all.
        return ByteBuffer.allocate(position.remaining() + 1).put(position).put((byte) (open ? 1 : 0));
    }

    private static void setOpen(MinecraftServer server, WorldPosIIdentifier identifier, boolean open) {
        // Looks up the block entity at the identifier's position in its world on every run rather
        // than keeping a reference to one.
        class_2586 blockEntity = identifier.getWorld().toWorld(server).method_8321(ReplayProcessor.toBlockPos(identifier.getPos()));
        // Any other block entity, or none at all, makes the call do nothing, for example when no
        // chest is at that position any more.
        if (blockEntity instanceof ChestAnimationModifier chest) {
            chest.ranked$setOpen(open);
        }
    }

    public static class ChestAnimationTimeLineBuilder implements TimeLineBuilder {
        private WorldTypes world;
        private long position;
        /**
         * False until setOpen is called, so a builder used without it records a closed lid.
         */
        private boolean open;

        public ChestAnimationTimeLineBuilder setWorld(WorldTypes world) {
            this.world = world;
            return this;
        }

        public ChestAnimationTimeLineBuilder setPosition(class_2338 position) {
            this.position = position.method_10063();
            return this;
        }

        public ChestAnimationTimeLineBuilder setOpen(boolean open) {
            this.open = open;
            return this;
        }

        @Override
        public ChestAnimationTimeLine build() {
            return new ChestAnimationTimeLine(world, position, open);
        }
    }

    public static class ChestAnimationTimeLineFactory implements TimeLineFactorySingleton<WorldPosIIdentifier> {
        public static final ChestAnimationTimeLineFactory INSTANCE = new ChestAnimationTimeLineFactory();

        @Override
        public TimeLineType[] getInvertedTypes() {
            return new TimeLineType[] {TimeLineType.CHEST_ANIMATION};
        }

        @Override
        public ChestAnimationTimeLineBuilder getBuilder() {
            return new ChestAnimationTimeLineBuilder();
        }

        @Override
        public ChestAnimationTimeLine getFromBytes(ByteBuffer buffer) {
            // Any non-zero byte reads as open. The bytes are read as world, long, then flag, the
            // same order toBytes wrote them.
            return new ChestAnimationTimeLine(WorldTypes.values()[buffer.get()], buffer.getLong(), buffer.get() != 0);
        }

        @Override
        public void defaultExecute(OpponentPlayerTracker tracker, MinecraftServer server, WorldPosIIdentifier identifier) {
            setOpen(server, identifier, false);
        }
    }
}
