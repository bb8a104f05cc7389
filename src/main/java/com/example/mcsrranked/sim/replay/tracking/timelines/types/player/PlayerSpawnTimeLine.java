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
 * The player added to a world (joining, changing dimension, respawning): [world byte][x, y, z, yaw, pitch floats].
 */
public class PlayerSpawnTimeLine extends TimeLine<EmptyIdentifier> {
    private final WorldTypes world;
    private final class_1160 position;
    private final float yaw, pitch;

    protected PlayerSpawnTimeLine(WorldTypes world, class_1160 position, float yaw, float pitch) {
        super(TimeLineType.PLAYER_SPAWN);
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
        return putVector(ByteBuffer.allocate(21).put((byte) world.ordinal()), position).putFloat(yaw).putFloat(pitch);
    }

    public static class PlayerSpawnTimeLineBuilder implements TimeLineBuilder {
        private WorldTypes world = WorldTypes.OVERWORLD;
        private class_1160 position = new class_1160(0, 0, 0);
        private float yaw, pitch;

        public PlayerSpawnTimeLineBuilder setWorld(WorldTypes world) {
            this.world = world;
            return this;
        }

        public PlayerSpawnTimeLineBuilder setPosition(class_1160 position) {
            this.position = position;
            return this;
        }

        public PlayerSpawnTimeLineBuilder setYaw(float yaw) {
            this.yaw = yaw;
            return this;
        }

        public PlayerSpawnTimeLineBuilder setPitch(float pitch) {
            this.pitch = pitch;
            return this;
        }

        @Override
        public PlayerSpawnTimeLine build() {
            return new PlayerSpawnTimeLine(world, position, yaw, pitch);
        }
    }

    public static class PlayerSpawnTimeLineFactory implements TimeLineFactorySingleton<EmptyIdentifier> {
        public static final PlayerSpawnTimeLineFactory INSTANCE = new PlayerSpawnTimeLineFactory();

        @Override
        public TimeLineType[] getInvertedTypes() {
            return new TimeLineType[0];
        }

        @Override
        public PlayerSpawnTimeLineBuilder getBuilder() {
            return new PlayerSpawnTimeLineBuilder();
        }

        @Override
        public PlayerSpawnTimeLine getFromBytes(ByteBuffer buffer) {
            return new PlayerSpawnTimeLine(WorldTypes.values()[buffer.get()], getVector(buffer), buffer.getFloat(), buffer.getFloat());
        }

        @Override
        public void defaultExecute(OpponentPlayerTracker tracker, MinecraftServer server, EmptyIdentifier identifier) {
        }
    }
}
