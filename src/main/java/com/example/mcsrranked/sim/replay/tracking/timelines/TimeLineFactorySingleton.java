package com.example.mcsrranked.sim.replay.tracking.timelines;

import com.example.mcsrranked.sim.replay.tracking.OpponentPlayerTracker;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.TimeLine;
import com.example.mcsrranked.sim.replay.tracking.util.identifier.Identifier;

import java.nio.ByteBuffer;

import net.minecraft.server.MinecraftServer;

/**
 * One per timeline type. Timelines of the inverted types overwrite the same state of an identifier,
 * so a seek runs only the latest of them per identifier, and defaultExecute restores the state
 * from before the recording.
 */
public interface TimeLineFactorySingleton<I extends Identifier> {
    TimeLineType[] getInvertedTypes();

    TimeLineBuilder getBuilder();

    /**
     * Reads exactly the bytes the timeline's toBytes wrote.
     */
    TimeLine<I> getFromBytes(ByteBuffer buffer);

    void defaultExecute(OpponentPlayerTracker tracker, MinecraftServer server, I identifier);
}
