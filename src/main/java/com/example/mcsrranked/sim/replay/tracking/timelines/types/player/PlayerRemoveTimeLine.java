/*
 * Records the player being taken out of a world, either by dying or by leaving it, and replays it
 * by telling the replay player tracker to remove the player. The world is stored, written, read
 * back and exposed by getWorld, but playback passes only the death flag. The data is two bytes,
 * world then death, written by toBytes and read in the same order by the factory.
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
 * The player leaving a world (changing dimension) or dying: [world byte][byte death].
 */
public class PlayerRemoveTimeLine extends TimeLine<EmptyIdentifier> {
    private final WorldTypes world;
    private final boolean death;

    protected PlayerRemoveTimeLine(WorldTypes world, boolean death) {
        super(TimeLineType.PLAYER_REMOVE);
        this.world = world;
        this.death = death;
    }

    public WorldTypes getWorld() {
        return world;
    }

    public boolean isDeath() {
        return death;
    }

    @Override
    public EmptyIdentifier getIdentifier() {
        return new EmptyIdentifier();
    }

    @Override
    public void runTimeLine(OpponentPlayerTracker tracker, MinecraftServer server, boolean silence) {
        // The death flag reaches remove only when playback is not silenced. A silent run removes
        // the player as a plain removal even for a death: death true and silence true gives
        // remove(false).
        tracker.getReplayPlayerTracker().remove(death && !silence);
    }

    @Override
    public ByteBuffer toBytes() {
        // Death is stored as 1 or 0; when reading, any nonzero byte counts as a death.
        return ByteBuffer.allocate(2).put((byte) world.ordinal()).put((byte) (death ? 1 : 0));
    }

    public static class PlayerRemoveTimeLineBuilder implements TimeLineBuilder {
        private WorldTypes world = WorldTypes.OVERWORLD;
        /**
         * Defaults to false, so a builder with no setDeath call records a plain removal.
         */
        private boolean death;

        public PlayerRemoveTimeLineBuilder setWorld(WorldTypes world) {
            this.world = world;
            return this;
        }

        public PlayerRemoveTimeLineBuilder setDeath(boolean death) {
            this.death = death;
            return this;
        }

        @Override
        public PlayerRemoveTimeLine build() {
            return new PlayerRemoveTimeLine(world, death);
        }
    }

    public static class PlayerRemoveTimeLineFactory implements TimeLineFactorySingleton<EmptyIdentifier> {
        public static final PlayerRemoveTimeLineFactory INSTANCE = new PlayerRemoveTimeLineFactory();

        @Override
        public TimeLineType[] getInvertedTypes() {
            return new TimeLineType[0];
        }

        @Override
        public PlayerRemoveTimeLineBuilder getBuilder() {
            return new PlayerRemoveTimeLineBuilder();
        }

        @Override
        public PlayerRemoveTimeLine getFromBytes(ByteBuffer buffer) {
            // The world byte is read before the death byte because Java evaluates arguments left
            // to right.
            return new PlayerRemoveTimeLine(WorldTypes.values()[buffer.get()], buffer.get() != 0);
        }

        @Override
        public void defaultExecute(OpponentPlayerTracker tracker, MinecraftServer server, EmptyIdentifier identifier) {
        }
    }
}
