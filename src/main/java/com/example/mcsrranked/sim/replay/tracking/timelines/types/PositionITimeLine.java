/*
 * Holds the world and the packed block position shared by position-keyed timelines, and writes
 * them as a nine-byte prefix that subclasses extend.
 */
package com.example.mcsrranked.sim.replay.tracking.timelines.types;

import com.example.mcsrranked.sim.replay.tracking.timelines.TimeLineType;
import com.example.mcsrranked.sim.replay.tracking.util.WorldTypes;
import com.example.mcsrranked.sim.replay.tracking.util.identifier.Identifier;

import java.nio.ByteBuffer;

import net.minecraft.class_2338;

/**
 * A timeline at a block position: [world ordinal byte][BlockPos long].
 */
public abstract class PositionITimeLine<I extends Identifier> extends TimeLine<I> {
    private final WorldTypes world;
    private final long position;

    protected PositionITimeLine(TimeLineType type, WorldTypes world, long position) {
        super(type);
        this.world = world;
        this.position = position;
    }

    public WorldTypes getWorld() {
        return world;
    }

    /**
     * Decodes the packed long on each call.
     */
    public class_2338 getBlockPos() {
        return class_2338.method_10092(position);
    }

    @Override
    public ByteBuffer toBytes() {
        // One byte plus eight. The buffer comes back at position 9 and is not flipped, so
        // subclasses rewind it before copying it.
        return ByteBuffer.allocate(9).put((byte) world.ordinal()).putLong(position);
    }
}
