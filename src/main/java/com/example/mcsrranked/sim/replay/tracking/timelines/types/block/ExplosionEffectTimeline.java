/*
 * Records where an explosion happened and how large it was, so that a replay can make it heard
 * again. The builder collects the world, the position and the radius, and build() fixes them in an
 * immutable timeline. toBytes writes them in a fixed 17-byte layout, and the factory's
 * getFromBytes reads them back in the same order. On playback, runTimeLine acts only when silence
 * is false, and getIdentifier uses the same world and position.
 */
package com.example.mcsrranked.sim.replay.tracking.timelines.types.block;

import com.example.mcsrranked.sim.replay.tracking.OpponentPlayerTracker;
import com.example.mcsrranked.sim.replay.tracking.timelines.TimeLineBuilder;
import com.example.mcsrranked.sim.replay.tracking.timelines.TimeLineFactorySingleton;
import com.example.mcsrranked.sim.replay.tracking.timelines.TimeLineType;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.TimeLine;
import com.example.mcsrranked.sim.replay.tracking.util.WorldTypes;
import com.example.mcsrranked.sim.replay.tracking.util.identifier.WorldPosFIdentifier;

import java.nio.ByteBuffer;

import net.minecraft.class_1160;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3419;
import net.minecraft.server.MinecraftServer;

/**
 * The sound of an explosion; its block damage is recorded as separate removals:
 * [world byte][x, y, z, radius floats].
 */
public class ExplosionEffectTimeline extends TimeLine<WorldPosFIdentifier> {
    /**
     * Stored by its ordinal in the first serialized byte, so the order of the WorldTypes constants
     * is part of the saved format.
     */
    private final WorldTypes world;
    private final float x, y, z;
    private final float radius;

    protected ExplosionEffectTimeline(WorldTypes world, float x, float y, float z, float radius) {
        super(TimeLineType.EXPLOSION_EFFECT);
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
    }

    /**
     * Identifies the event by its world and exact float position, wrapped in a new vector on each
     * call.
     */
    @Override
    public WorldPosFIdentifier getIdentifier() {
        return new WorldPosFIdentifier(world, new class_1160(x, y, z));
    }

    /**
     * When silence is true, nothing happens. Otherwise the float position is turned into a
     * class_2338, and the entity.generic.explode entry is looked up by name and passed along with
     * 4f and 1f.
     */
    @Override
    public void runTimeLine(OpponentPlayerTracker tracker, MinecraftServer server, boolean silence) {
        if (!silence) {
            world.toWorld(server).method_8396(null, new class_2338(x, y, z), class_2378.field_11156.method_10223(new class_2960("entity.generic.explode")), class_3419.field_15245, 4f, 1f);
        }
    }

    /**
     * One world byte plus four 4-byte floats gives the 17 bytes allocated, so the record fills the
     * buffer exactly.
     */
    @Override
    public ByteBuffer toBytes() {
        return ByteBuffer.allocate(17).put((byte) world.ordinal()).putFloat(x).putFloat(y).putFloat(z).putFloat(radius);
    }

    public static class ExplosionEffectTimelineBuilder implements TimeLineBuilder {
        /**
         * There is no default world, so setWorld must be called before the built timeline is
         * serialized, because toBytes reads world.ordinal().
         */
        private WorldTypes world;
        private float x, y, z;
        private float radius;

        public ExplosionEffectTimelineBuilder setWorld(WorldTypes world) {
            this.world = world;
            return this;
        }

        public ExplosionEffectTimelineBuilder setPosition(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }

        public ExplosionEffectTimelineBuilder setRadius(float radius) {
            this.radius = radius;
            return this;
        }

        @Override
        public ExplosionEffectTimeline build() {
            return new ExplosionEffectTimeline(world, x, y, z, radius);
        }
    }

    public static class ExplosionEffectTimelineFactory implements TimeLineFactorySingleton<WorldPosFIdentifier> {
        public static final ExplosionEffectTimelineFactory INSTANCE = new ExplosionEffectTimelineFactory();

        @Override
        public TimeLineType[] getInvertedTypes() {
            return new TimeLineType[0];
        }

        @Override
        public ExplosionEffectTimelineBuilder getBuilder() {
            return new ExplosionEffectTimelineBuilder();
        }

        /**
         * Java evaluates arguments left to right, so the byte and the four floats are read in the
         * order toBytes wrote them. A world byte outside the range of WorldTypes.values(),
         * including a negative one, throws ArrayIndexOutOfBoundsException.
         */
        @Override
        public ExplosionEffectTimeline getFromBytes(ByteBuffer buffer) {
            return new ExplosionEffectTimeline(WorldTypes.values()[buffer.get()], buffer.getFloat(), buffer.getFloat(), buffer.getFloat(), buffer.getFloat());
        }

        /**
         * No default action is run for this type.
         */
        @Override
        public void defaultExecute(OpponentPlayerTracker tracker, MinecraftServer server, WorldPosFIdentifier identifier) {
        }
    }
}
