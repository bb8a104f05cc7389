/*
 * Records a move that changes the player's world or coordinates but not their facing, and replays
 * it by handing the world and position to the replay player tracker. The builder gathers values
 * while recording, toBytes writes them, and the factory's getFromBytes reads the same layout back
 * into a new timeline, so both sides must keep the order world, then vector.
 */
package com.example.mcsrranked.sim.replay.tracking.timelines.types.player;

import com.example.mcsrranked.sim.replay.tracking.OpponentPlayerTracker;
import com.example.mcsrranked.sim.replay.tracking.timelines.TimeLineBuilder;
import com.example.mcsrranked.sim.replay.tracking.timelines.TimeLineFactorySingleton;
import com.example.mcsrranked.sim.replay.tracking.timelines.TimeLineType;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.TimeLine;
import com.example.mcsrranked.sim.replay.tracking.util.WorldTypes;
import com.example.mcsrranked.sim.replay.tracking.util.identifier.EmptyIdentifier;

import java.nio.ByteBuffer;

import net.minecraft.class_1160;
import net.minecraft.server.MinecraftServer;

/**
 * The player moving without turning: [world byte][x, y, z floats].
 */
public class PlayerPositionPosTimeLine extends TimeLine<EmptyIdentifier> {
    private final WorldTypes world;
    private final class_1160 position;

    protected PlayerPositionPosTimeLine(WorldTypes world, class_1160 position) {
        super(TimeLineType.PLAYER_POSITION_POS);
        this.world = world;
        this.position = position;
    }

    public WorldTypes getWorld() {
        return world;
    }

    @Override
    public EmptyIdentifier getIdentifier() {
        return new EmptyIdentifier();
    }

    @Override
    public void runTimeLine(OpponentPlayerTracker tracker, MinecraftServer server, boolean silence) {
        // Yaw and pitch go to move as null, where PlayerPositionTimeLine passes its angles, so
        // this record carries no facing to apply.
        tracker.getReplayPlayerTracker().move(server, world, position, null, null);
    }

    @Override
    public ByteBuffer toBytes() {
        // Allocates 13 bytes: one world byte plus 12 for the three floats. The byte is the enum
        // ordinal, so WorldTypes must keep its constant order, and an ordinal of 128 or more would
        // wrap to a negative byte.
        return putVector(ByteBuffer.allocate(13).put((byte) world.ordinal()), position);
    }

    public static class PlayerPositionPosTimeLineBuilder implements TimeLineBuilder {
        /**
         * These are the defaults when a setter is skipped: the overworld at 0, 0, 0.
         */
        private WorldTypes world = WorldTypes.OVERWORLD;
        private class_1160 position = new class_1160(0, 0, 0);

        public PlayerPositionPosTimeLineBuilder setWorld(WorldTypes world) {
            this.world = world;
            return this;
        }

        public PlayerPositionPosTimeLineBuilder setPosition(class_1160 position) {
            this.position = position;
            return this;
        }

        @Override
        public PlayerPositionPosTimeLine build() {
            return new PlayerPositionPosTimeLine(world, position);
        }
    }

    public static class PlayerPositionPosTimeLineFactory implements TimeLineFactorySingleton<EmptyIdentifier> {
        public static final PlayerPositionPosTimeLineFactory INSTANCE = new PlayerPositionPosTimeLineFactory();

        @Override
        public TimeLineType[] getInvertedTypes() {
            return new TimeLineType[0];
        }

        @Override
        public PlayerPositionPosTimeLineBuilder getBuilder() {
            return new PlayerPositionPosTimeLineBuilder();
        }

        @Override
        public PlayerPositionPosTimeLine getFromBytes(ByteBuffer buffer) {
            // Java evaluates arguments left to right, so the world byte is read before the vector,
            // as toBytes writes them. A byte outside the WorldTypes range throws
            // ArrayIndexOutOfBoundsException.
            return new PlayerPositionPosTimeLine(WorldTypes.values()[buffer.get()], getVector(buffer));
        }

        @Override
        public void defaultExecute(OpponentPlayerTracker tracker, MinecraftServer server, EmptyIdentifier identifier) {
        }
    }
}
