/*
 * Records a block break at one world position. On replay it sets the position to the
 * class_2246.field_10124 default state through the tracker; unless seeking, it then fires the
 * break world event and calls method_6104 on the visible replay player. The builder packs the
 * position into a long, toBytes inherits the nine-byte layout, and the factory reads it back in
 * the same order. Break, remove and both update types share BLOCK_STATE_TYPES as inverted types,
 * so a seek runs only the latest of them per position, and defaultExecute hands the position to
 * the processor's resetBlockState.
 */
package com.example.mcsrranked.sim.replay.tracking.timelines.types.block;

import com.example.mcsrranked.sim.replay.ReplayEntityTracker;
import com.example.mcsrranked.sim.replay.render.ReplayPlayerEntity;
import com.example.mcsrranked.sim.replay.tracking.OpponentPlayerTracker;
import com.example.mcsrranked.sim.replay.tracking.timelines.TimeLineBuilder;
import com.example.mcsrranked.sim.replay.tracking.timelines.TimeLineFactorySingleton;
import com.example.mcsrranked.sim.replay.tracking.timelines.TimeLineType;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.PositionITimeLine;
import com.example.mcsrranked.sim.replay.tracking.util.WorldTypes;
import com.example.mcsrranked.sim.replay.tracking.util.identifier.WorldPosIIdentifier;

import java.nio.ByteBuffer;

import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

/**
 * A block broken by the player: it turns to air, with break particles and sound.
 */
public class BlockBreakTimeLine extends PositionITimeLine<WorldPosIIdentifier> {
    /**
     * World event that plays a block's break particles and sound; its data is the raw state id.
     */
    private static final int BREAK_EVENT = 2001;

    protected BlockBreakTimeLine(WorldTypes world, long position) {
        super(TimeLineType.BLOCK_BREAK, world, position);
    }

    @Override
    public WorldPosIIdentifier getIdentifier() {
        return new WorldPosIIdentifier(getWorld(), getBlockPos());
    }

    @Override
    public void runTimeLine(OpponentPlayerTracker tracker, MinecraftServer server, boolean silence) {
        class_3218 world = getWorld().toWorld(server);
        // Read before updateBlockState changes the position, because the break event's data is the
        // raw id of the state being replaced, not of the new one.
        class_2680 before = world.method_8320(getBlockPos());
        // The effects follow only when updateBlockState returns true and the timeline is not being
        // run for a seek.
        if (tracker.updateBlockState(server, getIdentifier(), class_2246.field_10124.method_9564()) && !silence) {
            world.method_8444(null, BREAK_EVENT, getBlockPos(), class_2248.method_9507(before));
            ReplayEntityTracker<ReplayPlayerEntity> player = tracker.getReplayPlayerTracker().getEntityTracker();
            // getTarget is used only while the replay player is visible.
            if (player.isVisible()) {
                player.getTarget().method_6104(player.getTarget().method_6058());
            }
        }
    }

    public static class BlockBreakTimeLineBuilder implements TimeLineBuilder {
        private WorldTypes world;
        private long position;

        public BlockBreakTimeLineBuilder setWorld(WorldTypes world) {
            this.world = world;
            return this;
        }

        public BlockBreakTimeLineBuilder setPosition(class_2338 position) {
            // Stores the packed long that getBlockPos decodes. setWorld must also be called before
            // build, since toBytes reads the world's ordinal.
            this.position = position.method_10063();
            return this;
        }

        @Override
        public BlockBreakTimeLine build() {
            return new BlockBreakTimeLine(world, position);
        }
    }

    public static class BlockBreakTimeLineFactory implements TimeLineFactorySingleton<WorldPosIIdentifier> {
        public static final BlockBreakTimeLineFactory INSTANCE = new BlockBreakTimeLineFactory();

        @Override
        public TimeLineType[] getInvertedTypes() {
            return BlockUpdateTimeLineV2.BLOCK_STATE_TYPES;
        }

        @Override
        public BlockBreakTimeLineBuilder getBuilder() {
            return new BlockBreakTimeLineBuilder();
        }

        @Override
        public BlockBreakTimeLine getFromBytes(ByteBuffer buffer) {
            // Java evaluates arguments left to right, so the world byte is read before the long,
            // matching toBytes.
            return new BlockBreakTimeLine(WorldTypes.values()[buffer.get()], buffer.getLong());
        }

        @Override
        public void defaultExecute(OpponentPlayerTracker tracker, MinecraftServer server, WorldPosIIdentifier identifier) {
            tracker.getProcessor().resetBlockState(server, identifier);
        }
    }
}
