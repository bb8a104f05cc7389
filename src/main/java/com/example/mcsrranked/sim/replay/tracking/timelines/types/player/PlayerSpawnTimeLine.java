/*
 * Reuses PlayerPositionTimeLine for its fields, its 21-byte layout and its playback, changing only
 * the TimeLineType that the timeline carries.
 */
package com.example.mcsrranked.sim.replay.tracking.timelines.types.player;

import com.example.mcsrranked.sim.replay.tracking.timelines.TimeLineType;
import com.example.mcsrranked.sim.replay.tracking.util.WorldTypes;

import java.nio.ByteBuffer;

import net.minecraft.class_1160;

/**
 * The player added to a world (joining, changing dimension, respawning): encoded and played back as a
 * PlayerPositionTimeLine, under its own type.
 */
public class PlayerSpawnTimeLine extends PlayerPositionTimeLine {
    protected PlayerSpawnTimeLine(WorldTypes world, class_1160 position, float yaw, float pitch) {
        super(TimeLineType.PLAYER_SPAWN, world, position, yaw, pitch);
    }

    /**
     * Builds from the protected fields and the setters inherited from
     * PlayerPositionTimeLineBuilder. Those setters return the parent type, but build() on the
     * chain still dispatches to this override.
     */
    public static class PlayerSpawnTimeLineBuilder extends PlayerPositionTimeLineBuilder {
        @Override
        public PlayerSpawnTimeLine build() {
            return new PlayerSpawnTimeLine(world, position, yaw, pitch);
        }
    }

    public static class PlayerSpawnTimeLineFactory extends PlayerPositionTimeLineFactory {
        /**
         * Hides the parent's INSTANCE, so the two factories' INSTANCE fields are different
         * objects.
         */
        public static final PlayerSpawnTimeLineFactory INSTANCE = new PlayerSpawnTimeLineFactory();

        @Override
        public PlayerSpawnTimeLineBuilder getBuilder() {
            return new PlayerSpawnTimeLineBuilder();
        }

        @Override
        public PlayerSpawnTimeLine getFromBytes(ByteBuffer buffer) {
            // Reads in the same order as the parent, but is overridden so the decoded object
            // carries the spawn type.
            return new PlayerSpawnTimeLine(WorldTypes.values()[buffer.get()], getVector(buffer), buffer.getFloat(), buffer.getFloat());
        }
    }
}
