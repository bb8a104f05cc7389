/*
 * Replays the dragon's position and facing, and hosts getDragon, the lookup that the other dragon
 * timelines share. The builder gathers a vector and two angles, toBytes packs them into 20 bytes,
 * and the factory reads them back in the same order through the inherited getVector. On playback
 * the first dragon in the End is moved and turned. When there is none, nothing happens, and
 * silence is ignored.
 */
package com.example.mcsrranked.sim.replay.tracking.timelines.types.dragon;

import com.example.mcsrranked.sim.replay.tracking.OpponentPlayerTracker;
import com.example.mcsrranked.sim.replay.tracking.timelines.TimeLineBuilder;
import com.example.mcsrranked.sim.replay.tracking.timelines.TimeLineFactorySingleton;
import com.example.mcsrranked.sim.replay.tracking.timelines.TimeLineType;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.TimeLine;
import com.example.mcsrranked.sim.replay.tracking.util.WorldTypes;
import com.example.mcsrranked.sim.replay.tracking.util.identifier.EmptyIdentifier;

import java.nio.ByteBuffer;
import java.util.List;

import net.minecraft.class_1160;
import net.minecraft.class_1510;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

/**
 * The dragon's position and rotation: [x, y, z, yaw, pitch floats].
 */
public class DragonPositionTimeLine extends TimeLine<EmptyIdentifier> {
    private final class_1160 position;
    private final float yaw, pitch;

    protected DragonPositionTimeLine(class_1160 position, float yaw, float pitch) {
        super(TimeLineType.DRAGON_POSITION);
        this.position = position;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    /**
     * The dragon of the End of the replay world, if it is alive.
     */
    @Nullable
    public static class_1510 getDragon(MinecraftServer server) {
        // Looks only at the End world and takes the first entry of method_18776, so if several
        // dragons are listed, the rest are ignored. An empty list gives null, and every caller in
        // these files checks for it.
        List<? extends class_1510> dragons = WorldTypes.END.toWorld(server).method_18776();
        return dragons.isEmpty() ? null : dragons.get(0);
    }

    @Override
    public EmptyIdentifier getIdentifier() {
        return new EmptyIdentifier();
    }

    /**
     * Passes the vector's three components and both angles in one call, so the position and the
     * rotation change together.
     */
    @Override
    public void runTimeLine(OpponentPlayerTracker tracker, MinecraftServer server, boolean silence) {
        class_1510 dragon = getDragon(server);
        if (dragon != null) {
            dragon.method_5641(position.method_4943(), position.method_4945(), position.method_4947(), yaw, pitch);
        }
    }

    /**
     * Of the 20 bytes, the two 4-byte angles take 8, leaving 12 for putVector. The position is
     * written first so that getFromBytes can read it first.
     */
    @Override
    public ByteBuffer toBytes() {
        return putVector(ByteBuffer.allocate(20), position).putFloat(yaw).putFloat(pitch);
    }

    public static class DragonPositionTimeLineBuilder implements TimeLineBuilder {
        /**
         * Starts at (0, 0, 0), so a builder used without setPosition does not yield a null
         * position.
         */
        private class_1160 position = new class_1160(0, 0, 0);
        private float yaw, pitch;

        public DragonPositionTimeLineBuilder setPosition(class_1160 position) {
            this.position = position;
            return this;
        }

        public DragonPositionTimeLineBuilder setYaw(float yaw) {
            this.yaw = yaw;
            return this;
        }

        public DragonPositionTimeLineBuilder setPitch(float pitch) {
            this.pitch = pitch;
            return this;
        }

        @Override
        public DragonPositionTimeLine build() {
            return new DragonPositionTimeLine(position, yaw, pitch);
        }
    }

    public static class DragonPositionTimeLineFactory implements TimeLineFactorySingleton<EmptyIdentifier> {
        public static final DragonPositionTimeLineFactory INSTANCE = new DragonPositionTimeLineFactory();

        @Override
        public TimeLineType[] getInvertedTypes() {
            return new TimeLineType[0];
        }

        @Override
        public DragonPositionTimeLineBuilder getBuilder() {
            return new DragonPositionTimeLineBuilder();
        }

        /**
         * Arguments are evaluated left to right: getVector consumes the position, then yaw, then
         * pitch, mirroring toBytes.
         */
        @Override
        public DragonPositionTimeLine getFromBytes(ByteBuffer buffer) {
            return new DragonPositionTimeLine(getVector(buffer), buffer.getFloat(), buffer.getFloat());
        }

        @Override
        public void defaultExecute(OpponentPlayerTracker tracker, MinecraftServer server, EmptyIdentifier identifier) {
        }
    }
}
