package com.example.mcsrranked.sim.replay.tracking.timelines.types;

import com.example.mcsrranked.sim.replay.tracking.OpponentPlayerTracker;
import com.example.mcsrranked.sim.replay.tracking.timelines.TimeLineType;
import com.example.mcsrranked.sim.replay.tracking.util.identifier.Identifier;

import java.nio.ByteBuffer;

import net.minecraft.class_1160;
import net.minecraft.server.MinecraftServer;

/**
 * One recorded event. toBytes returns an exact-size buffer left unflipped (callers rewind it);
 * the type's factory reads it back. The type id and the tick are framed outside.
 */
public abstract class TimeLine<I extends Identifier> {
    private final TimeLineType type;

    protected TimeLine(TimeLineType type) {
        this.type = type;
    }

    public TimeLineType getType() {
        return type;
    }

    public abstract I getIdentifier();

    /**
     * Runs on the server thread; silence is set while seeking and skips sounds and animations.
     */
    public abstract void runTimeLine(OpponentPlayerTracker tracker, MinecraftServer server, boolean silence);

    public abstract ByteBuffer toBytes();

    protected static ByteBuffer putVector(ByteBuffer buffer, class_1160 vector) {
        return buffer.putFloat(vector.method_4943()).putFloat(vector.method_4945()).putFloat(vector.method_4947());
    }

    protected static class_1160 getVector(ByteBuffer buffer) {
        return new class_1160(buffer.getFloat(), buffer.getFloat(), buffer.getFloat());
    }
}
