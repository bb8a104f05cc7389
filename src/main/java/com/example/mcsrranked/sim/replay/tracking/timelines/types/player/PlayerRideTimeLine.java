/*
 * Records the player starting or stopping a ride, and replays it by setting the replay player
 * tracker's riding state. The whole record is one byte, so nothing about the vehicle itself is
 * kept. The builder, toBytes and the factory's getFromBytes only move that one boolean.
 */
package com.example.mcsrranked.sim.replay.tracking.timelines.types.player;

import com.example.mcsrranked.sim.replay.tracking.OpponentPlayerTracker;
import com.example.mcsrranked.sim.replay.tracking.timelines.TimeLineBuilder;
import com.example.mcsrranked.sim.replay.tracking.timelines.TimeLineFactorySingleton;
import com.example.mcsrranked.sim.replay.tracking.timelines.TimeLineType;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.TimeLine;
import com.example.mcsrranked.sim.replay.tracking.util.identifier.EmptyIdentifier;

import java.nio.ByteBuffer;

import net.minecraft.server.MinecraftServer;

/**
 * The player getting into or out of a vehicle, replayed as a boat: [byte riding].
 */
public class PlayerRideTimeLine extends TimeLine<EmptyIdentifier> {
    /**
     * True while riding; false means the player got off.
     */
    private final boolean riding;

    protected PlayerRideTimeLine(boolean riding) {
        super(TimeLineType.PLAYER_RIDE);
        this.riding = riding;
    }

    @Override
    public EmptyIdentifier getIdentifier() {
        return new EmptyIdentifier();
    }

    @Override
    public void runTimeLine(OpponentPlayerTracker tracker, MinecraftServer server, boolean silence) {
        // Only the flag is passed, with no server, world or position, unlike in the move
        // timelines.
        tracker.getReplayPlayerTracker().setRiding(riding);
    }

    @Override
    public ByteBuffer toBytes() {
        // One byte: 1 for riding and 0 for not.
        return ByteBuffer.allocate(1).put((byte) (riding ? 1 : 0));
    }

    public static class PlayerRideTimeLineBuilder implements TimeLineBuilder {
        /**
         * Defaults to false when setRiding is not called.
         */
        private boolean riding;

        public PlayerRideTimeLineBuilder setRiding(boolean riding) {
            this.riding = riding;
            return this;
        }

        @Override
        public PlayerRideTimeLine build() {
            return new PlayerRideTimeLine(riding);
        }
    }

    public static class PlayerRideTimeLineFactory implements TimeLineFactorySingleton<EmptyIdentifier> {
        public static final PlayerRideTimeLineFactory INSTANCE = new PlayerRideTimeLineFactory();

        @Override
        public TimeLineType[] getInvertedTypes() {
            return new TimeLineType[0];
        }

        @Override
        public PlayerRideTimeLineBuilder getBuilder() {
            return new PlayerRideTimeLineBuilder();
        }

        @Override
        public PlayerRideTimeLine getFromBytes(ByteBuffer buffer) {
            // Any nonzero byte reads as riding, so a stored 1 round-trips and any other nonzero
            // value also counts as true.
            return new PlayerRideTimeLine(buffer.get() != 0);
        }

        /**
         * Takes no default action.
         */
        @Override
        public void defaultExecute(OpponentPlayerTracker tracker, MinecraftServer server, EmptyIdentifier identifier) {
        }
    }
}
