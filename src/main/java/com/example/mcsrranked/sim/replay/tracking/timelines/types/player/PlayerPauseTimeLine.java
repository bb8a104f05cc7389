/*
 * Records the game pausing or resuming as a single flag byte and reads it back, while replaying it
 * does nothing. The builder holds the flag, toBytes writes 1 for paused and 0 otherwise, and the
 * factory's getFromBytes restores it.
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
 * The recording game paused or resumed: [byte paused]. The recorder counts no ticks while the game
 * is paused, so playback has no pause to show or skip.
 */
public class PlayerPauseTimeLine extends TimeLine<EmptyIdentifier> {
    /**
     * Kept only for serialisation; runTimeLine never reads it.
     */
    private final boolean pause;

    protected PlayerPauseTimeLine(boolean pause) {
        super(TimeLineType.PLAYER_PAUSE);
        this.pause = pause;
    }

    @Override
    public EmptyIdentifier getIdentifier() {
        // Returns a fresh EmptyIdentifier on each call; nothing in this event can tell two pause
        // events apart.
        return new EmptyIdentifier();
    }

    @Override
    public void runTimeLine(OpponentPlayerTracker tracker, MinecraftServer server, boolean silence) {
    }

    @Override
    public ByteBuffer toBytes() {
        return ByteBuffer.allocate(1).put((byte) (pause ? 1 : 0));
    }

    public static class PlayerPauseTimeLineBuilder implements TimeLineBuilder {
        private boolean pause;

        public PlayerPauseTimeLineBuilder setPause(boolean pause) {
            this.pause = pause;
            return this;
        }

        @Override
        public PlayerPauseTimeLine build() {
            return new PlayerPauseTimeLine(pause);
        }
    }

    public static class PlayerPauseTimeLineFactory implements TimeLineFactorySingleton<EmptyIdentifier> {
        public static final PlayerPauseTimeLineFactory INSTANCE = new PlayerPauseTimeLineFactory();

        @Override
        public TimeLineType[] getInvertedTypes() {
            return new TimeLineType[0];
        }

        @Override
        public PlayerPauseTimeLineBuilder getBuilder() {
            return new PlayerPauseTimeLineBuilder();
        }

        @Override
        public PlayerPauseTimeLine getFromBytes(ByteBuffer buffer) {
            // Any non-zero byte, not only 1, reads as paused, so 1 and -1 both give true.
            return new PlayerPauseTimeLine(buffer.get() != 0);
        }

        /**
         * Does nothing for this event type, for any identifier passed.
         */
        @Override
        public void defaultExecute(OpponentPlayerTracker tracker, MinecraftServer server, EmptyIdentifier identifier) {
        }
    }
}
