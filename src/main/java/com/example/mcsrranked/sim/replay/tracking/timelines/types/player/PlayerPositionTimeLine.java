/*
 * Records a player move that includes facing, and replays it by passing world, position, yaw and
 * pitch to the replay player tracker's move. A second constructor takes the TimeLineType, so a
 * subclass can reuse the same fields, layout and playback under another type, as
 * PlayerSpawnTimeLine does. The builder's fields are protected for the same reason: a subclass
 * builder can pass them to its own constructor. toBytes and getFromBytes must agree on the order
 * world, vector, yaw, pitch.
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
 * The player moving and turning: [world byte][x, y, z, yaw, pitch floats].
 */
public class PlayerPositionTimeLine extends TimeLine<EmptyIdentifier> {
    private final WorldTypes world;
    private final class_1160 position;
    private final float yaw, pitch;

    protected PlayerPositionTimeLine(WorldTypes world, class_1160 position, float yaw, float pitch) {
        this(TimeLineType.PLAYER_POSITION, world, position, yaw, pitch);
    }

    /**
     * The type passed here is the only thing that tells a PlayerSpawnTimeLine apart from a plain
     * move.
     */
    protected PlayerPositionTimeLine(TimeLineType type, WorldTypes world, class_1160 position, float yaw, float pitch) {
        super(type);
        this.world = world;
        this.position = position;
        this.yaw = yaw;
        this.pitch = pitch;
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
        tracker.getReplayPlayerTracker().move(server, world, position, yaw, pitch);
    }

    @Override
    public ByteBuffer toBytes() {
        // Allocates 21 bytes: the world byte, 12 bytes of vector, then 4 each for yaw and pitch.
        // PlayerSpawnTimeLine data is written by this same method, so a change here changes both.
        return putVector(ByteBuffer.allocate(21).put((byte) world.ordinal()), position).putFloat(yaw).putFloat(pitch);
    }

    public static class PlayerPositionTimeLineBuilder implements TimeLineBuilder {
        protected WorldTypes world = WorldTypes.OVERWORLD;
        protected class_1160 position = new class_1160(0, 0, 0);
        /**
         * Yaw and pitch stay 0 when they are not set.
         */
        protected float yaw, pitch;

        public PlayerPositionTimeLineBuilder setWorld(WorldTypes world) {
            this.world = world;
            return this;
        }

        public PlayerPositionTimeLineBuilder setPosition(class_1160 position) {
            this.position = position;
            return this;
        }

        public PlayerPositionTimeLineBuilder setYaw(float yaw) {
            this.yaw = yaw;
            return this;
        }

        public PlayerPositionTimeLineBuilder setPitch(float pitch) {
            this.pitch = pitch;
            return this;
        }

        @Override
        public PlayerPositionTimeLine build() {
            return new PlayerPositionTimeLine(world, position, yaw, pitch);
        }
    }

    public static class PlayerPositionTimeLineFactory implements TimeLineFactorySingleton<EmptyIdentifier> {
        public static final PlayerPositionTimeLineFactory INSTANCE = new PlayerPositionTimeLineFactory();

        @Override
        public TimeLineType[] getInvertedTypes() {
            return new TimeLineType[0];
        }

        @Override
        public PlayerPositionTimeLineBuilder getBuilder() {
            return new PlayerPositionTimeLineBuilder();
        }

        @Override
        public PlayerPositionTimeLine getFromBytes(ByteBuffer buffer) {
            // Arguments are evaluated left to right, so the two floats after the vector are read
            // as yaw, then pitch, the order toBytes writes them. Swapping the parameters here
            // would silently swap the angles.
            return new PlayerPositionTimeLine(WorldTypes.values()[buffer.get()], getVector(buffer), buffer.getFloat(), buffer.getFloat());
        }

        /**
         * Does nothing, like the other player timelines in this package.
         */
        @Override
        public void defaultExecute(OpponentPlayerTracker tracker, MinecraftServer server, EmptyIdentifier identifier) {
        }
    }
}
