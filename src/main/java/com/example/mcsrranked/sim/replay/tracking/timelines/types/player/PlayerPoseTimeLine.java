/*
 * Records and replays the player's pose as one byte holding a class_4050 ordinal. The builder
 * takes the byte as given, toBytes and getFromBytes move it unchanged, and runTimeLine maps it
 * back through class_4050.values() before handing it to the replay player tracker.
 */
package com.example.mcsrranked.sim.replay.tracking.timelines.types.player;

import com.example.mcsrranked.sim.replay.ReplayConfig;
import com.example.mcsrranked.sim.replay.tracking.OpponentPlayerTracker;
import com.example.mcsrranked.sim.replay.tracking.timelines.TimeLineBuilder;
import com.example.mcsrranked.sim.replay.tracking.timelines.TimeLineFactorySingleton;
import com.example.mcsrranked.sim.replay.tracking.timelines.TimeLineType;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.TimeLine;
import com.example.mcsrranked.sim.replay.tracking.util.identifier.EmptyIdentifier;

import java.nio.ByteBuffer;

import net.minecraft.class_4050;
import net.minecraft.server.MinecraftServer;

/**
 * The player's pose (standing, sneaking, swimming, ...): [byte EntityPose ordinal].
 */
public class PlayerPoseTimeLine extends TimeLine<EmptyIdentifier> {
    private final byte pose;

    protected PlayerPoseTimeLine(byte pose) {
        super(TimeLineType.PLAYER_POSE);
        this.pose = pose;
    }

    @Override
    public EmptyIdentifier getIdentifier() {
        return new EmptyIdentifier();
    }

    @Override
    public void runTimeLine(OpponentPlayerTracker tracker, MinecraftServer server, boolean silence) {
        // An out-of-range byte, such as -1 or one equal to the number of class_4050 values, is
        // ignored and setPose is not called.
        if (pose < 0 || pose >= class_4050.values().length) {
            return;
        }
        tracker.getReplayPlayerTracker().setPose(class_4050.values()[pose]);
        // Only non-silent playback stamps the static ReplayConfig.CHANGE_POSE_TIME with the
        // current wall-clock milliseconds; the pose itself is set either way.
        if (!silence) {
            ReplayConfig.CHANGE_POSE_TIME = System.currentTimeMillis();
        }
    }

    @Override
    public ByteBuffer toBytes() {
        return ByteBuffer.allocate(1).put(pose);
    }

    public static class PlayerPoseTimeLineBuilder implements TimeLineBuilder {
        private byte pose;

        /**
         * The caller supplies the ordinal and nothing here checks it, so the range check happens
         * only at playback.
         */
        public PlayerPoseTimeLineBuilder setPose(byte pose) {
            this.pose = pose;
            return this;
        }

        @Override
        public PlayerPoseTimeLine build() {
            return new PlayerPoseTimeLine(pose);
        }
    }

    public static class PlayerPoseTimeLineFactory implements TimeLineFactorySingleton<EmptyIdentifier> {
        public static final PlayerPoseTimeLineFactory INSTANCE = new PlayerPoseTimeLineFactory();

        @Override
        public TimeLineType[] getInvertedTypes() {
            return new TimeLineType[0];
        }

        @Override
        public PlayerPoseTimeLineBuilder getBuilder() {
            return new PlayerPoseTimeLineBuilder();
        }

        @Override
        public PlayerPoseTimeLine getFromBytes(ByteBuffer buffer) {
            // The byte is passed through unchanged, so a stored value outside class_4050's range
            // survives decoding and is caught only in runTimeLine.
            return new PlayerPoseTimeLine(buffer.get());
        }

        @Override
        public void defaultExecute(OpponentPlayerTracker tracker, MinecraftServer server, EmptyIdentifier identifier) {
        }
    }
}
