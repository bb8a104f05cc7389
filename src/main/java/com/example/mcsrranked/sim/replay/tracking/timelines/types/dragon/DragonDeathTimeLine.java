/*
 * Replays the dragon's death as an event with no payload. toBytes writes zero bytes and
 * getFromBytes reads none, so the record consists of its type alone. On playback it finds the
 * End's dragon through DragonPositionTimeLine.getDragon and passes 0f to method_6033. When no
 * dragon is present nothing happens, and silence is ignored.
 */
package com.example.mcsrranked.sim.replay.tracking.timelines.types.dragon;

import com.example.mcsrranked.sim.replay.tracking.OpponentPlayerTracker;
import com.example.mcsrranked.sim.replay.tracking.timelines.TimeLineBuilder;
import com.example.mcsrranked.sim.replay.tracking.timelines.TimeLineFactorySingleton;
import com.example.mcsrranked.sim.replay.tracking.timelines.TimeLineType;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.TimeLine;
import com.example.mcsrranked.sim.replay.tracking.util.identifier.EmptyIdentifier;

import java.nio.ByteBuffer;

import net.minecraft.class_1510;
import net.minecraft.server.MinecraftServer;

/**
 * The dragon dying; carries no data. Its health drops to zero and its own death sequence plays.
 */
public class DragonDeathTimeLine extends TimeLine<EmptyIdentifier> {
    protected DragonDeathTimeLine() {
        super(TimeLineType.DRAGON_DEATH);
    }

    @Override
    public EmptyIdentifier getIdentifier() {
        return new EmptyIdentifier();
    }

    /**
     * DragonHealthTimeLine skips values of zero or less, so this is the path that hands 0f to the
     * dragon.
     */
    @Override
    public void runTimeLine(OpponentPlayerTracker tracker, MinecraftServer server, boolean silence) {
        class_1510 dragon = DragonPositionTimeLine.getDragon(server);
        if (dragon != null) {
            dragon.method_6033(0f);
        }
    }

    /**
     * An empty payload: allocate(0) has no room and needs none.
     */
    @Override
    public ByteBuffer toBytes() {
        return ByteBuffer.allocate(0);
    }

    /**
     * Has nothing to set, and build() returns a new timeline on each call.
     */
    public static class DragonDeathTimeLineBuilder implements TimeLineBuilder {
        @Override
        public DragonDeathTimeLine build() {
            return new DragonDeathTimeLine();
        }
    }

    public static class DragonDeathTimeLineFactory implements TimeLineFactorySingleton<EmptyIdentifier> {
        public static final DragonDeathTimeLineFactory INSTANCE = new DragonDeathTimeLineFactory();

        @Override
        public TimeLineType[] getInvertedTypes() {
            return new TimeLineType[0];
        }

        @Override
        public DragonDeathTimeLineBuilder getBuilder() {
            return new DragonDeathTimeLineBuilder();
        }

        /**
         * Leaves the buffer position unchanged, because nothing was written for this type.
         */
        @Override
        public DragonDeathTimeLine getFromBytes(ByteBuffer buffer) {
            return new DragonDeathTimeLine();
        }

        @Override
        public void defaultExecute(OpponentPlayerTracker tracker, MinecraftServer server, EmptyIdentifier identifier) {
        }
    }
}
