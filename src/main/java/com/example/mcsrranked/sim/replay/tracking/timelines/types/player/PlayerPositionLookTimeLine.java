/*
 * Records and replays the player turning, as a world plus yaw and pitch. toBytes packs 9 bytes and
 * getFromBytes reads them back; on playback runTimeLine passes all three values to the replay
 * player tracker's look method. Unlike the entity and item events, the builder starts with
 * OVERWORLD, so an event built without setWorld still serialises.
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

import net.minecraft.server.MinecraftServer;

/**
 * The player turning in place (head yaw and pitch): [world byte][yaw, pitch floats].
 */
public class PlayerPositionLookTimeLine extends TimeLine<EmptyIdentifier> {
    private final WorldTypes world;
    private final float yaw, pitch;

    protected PlayerPositionLookTimeLine(WorldTypes world, float yaw, float pitch) {
        super(TimeLineType.PLAYER_POSITION_LOOK);
        this.world = world;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    /**
     * Exposes the stored world to other code; yaw and pitch have no getters.
     */
    public WorldTypes getWorld() {
        return world;
    }

    @Override
    public EmptyIdentifier getIdentifier() {
        // Returns a fresh EmptyIdentifier on each call.
        return new EmptyIdentifier();
    }

    @Override
    public void runTimeLine(OpponentPlayerTracker tracker, MinecraftServer server, boolean silence) {
        // The world goes to look along with the angles, so the tracker gets the dimension with
        // every turn rather than only on a world change.
        tracker.getReplayPlayerTracker().look(world, yaw, pitch);
    }

    @Override
    public ByteBuffer toBytes() {
        // 9 bytes: 1 for the world ordinal, then 4 each for yaw and pitch.
        return ByteBuffer.allocate(9).put((byte) world.ordinal()).putFloat(yaw).putFloat(pitch);
    }

    public static class PlayerPositionLookTimeLineBuilder implements TimeLineBuilder {
        /**
         * A builder with no setWorld call writes OVERWORLD's ordinal instead of failing on a null
         * world.
         */
        private WorldTypes world = WorldTypes.OVERWORLD;
        private float yaw, pitch;

        public PlayerPositionLookTimeLineBuilder setWorld(WorldTypes world) {
            this.world = world;
            return this;
        }

        public PlayerPositionLookTimeLineBuilder setYaw(float yaw) {
            this.yaw = yaw;
            return this;
        }

        public PlayerPositionLookTimeLineBuilder setPitch(float pitch) {
            this.pitch = pitch;
            return this;
        }

        @Override
        public PlayerPositionLookTimeLine build() {
            return new PlayerPositionLookTimeLine(world, yaw, pitch);
        }
    }

    public static class PlayerPositionLookTimeLineFactory implements TimeLineFactorySingleton<EmptyIdentifier> {
        public static final PlayerPositionLookTimeLineFactory INSTANCE = new PlayerPositionLookTimeLineFactory();

        @Override
        public TimeLineType[] getInvertedTypes() {
            return new TimeLineType[0];
        }

        @Override
        public PlayerPositionLookTimeLineBuilder getBuilder() {
            return new PlayerPositionLookTimeLineBuilder();
        }

        @Override
        public PlayerPositionLookTimeLine getFromBytes(ByteBuffer buffer) {
            // The world byte indexes WorldTypes.values() directly; yaw then pitch are read in the
            // written order because arguments are evaluated left to right.
            return new PlayerPositionLookTimeLine(WorldTypes.values()[buffer.get()], buffer.getFloat(), buffer.getFloat());
        }

        @Override
        public void defaultExecute(OpponentPlayerTracker tracker, MinecraftServer server, EmptyIdentifier identifier) {
        }
    }
}
