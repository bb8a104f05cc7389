/*
 * Replays the dragon's health after a change. The builder takes an int, toBytes writes it as 4
 * bytes, and getFromBytes reads it back with getInt. On playback the value is applied to the
 * dragon found through DragonPositionTimeLine.getDragon, but only when that dragon exists and the
 * value is above zero. Silence is ignored.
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
 * The dragon's health after a hit, rounded up: [int health].
 */
public class DragonHealthTimeLine extends TimeLine<EmptyIdentifier> {
    /**
     * Whole-number health. The builder defaults it to 0, which runTimeLine then skips.
     */
    private final int health;

    protected DragonHealthTimeLine(int health) {
        super(TimeLineType.DRAGON_HEALTH);
        this.health = health;
    }

    @Override
    public EmptyIdentifier getIdentifier() {
        return new EmptyIdentifier();
    }

    /**
     * A health of 0 or below is skipped; for example, 0 or -3 leave the dragon as it is, and
     * passing 0f is left to DragonDeathTimeLine. A value such as 150 is handed straight to
     * method_6033.
     */
    @Override
    public void runTimeLine(OpponentPlayerTracker tracker, MinecraftServer server, boolean silence) {
        class_1510 dragon = DragonPositionTimeLine.getDragon(server);
        if (dragon != null && health > 0) {
            dragon.method_6033(health);
        }
    }

    /**
     * Four bytes, exactly one int.
     */
    @Override
    public ByteBuffer toBytes() {
        return ByteBuffer.allocate(4).putInt(health);
    }

    public static class DragonHealthTimeLineBuilder implements TimeLineBuilder {
        private int health;

        public DragonHealthTimeLineBuilder setHealth(int health) {
            this.health = health;
            return this;
        }

        @Override
        public DragonHealthTimeLine build() {
            return new DragonHealthTimeLine(health);
        }
    }

    public static class DragonHealthTimeLineFactory implements TimeLineFactorySingleton<EmptyIdentifier> {
        public static final DragonHealthTimeLineFactory INSTANCE = new DragonHealthTimeLineFactory();

        @Override
        public TimeLineType[] getInvertedTypes() {
            return new TimeLineType[0];
        }

        @Override
        public DragonHealthTimeLineBuilder getBuilder() {
            return new DragonHealthTimeLineBuilder();
        }

        @Override
        public DragonHealthTimeLine getFromBytes(ByteBuffer buffer) {
            // Reads the single int that toBytes wrote.
            return new DragonHealthTimeLine(buffer.getInt());
        }

        @Override
        public void defaultExecute(OpponentPlayerTracker tracker, MinecraftServer server, EmptyIdentifier identifier) {
        }
    }
}
