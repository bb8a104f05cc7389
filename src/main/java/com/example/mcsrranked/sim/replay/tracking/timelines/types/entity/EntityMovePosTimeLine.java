/*
 * Replays a tracked entity moving while keeping its facing, the counterpart of
 * EntityMoveLookTimeLine. The builder gathers the world, a position vector and the entity id,
 * toBytes packs them into 17 bytes, and the factory reads them back in the same order through the
 * inherited getVector. On playback the entity is looked up by id in the tracker's entity manager
 * and moved only if it is found. Silence has no effect.
 */
package com.example.mcsrranked.sim.replay.tracking.timelines.types.entity;

import com.example.mcsrranked.sim.replay.tracking.OpponentPlayerTracker;
import com.example.mcsrranked.sim.replay.tracking.timelines.TimeLineBuilder;
import com.example.mcsrranked.sim.replay.tracking.timelines.TimeLineFactorySingleton;
import com.example.mcsrranked.sim.replay.tracking.timelines.TimeLineType;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.TimeLine;
import com.example.mcsrranked.sim.replay.tracking.util.WorldTypes;
import com.example.mcsrranked.sim.replay.tracking.util.identifier.EmptyIdentifier;

import java.nio.ByteBuffer;

import net.minecraft.class_1160;
import net.minecraft.class_1297;
import net.minecraft.server.MinecraftServer;

/**
 * A tracked entity moving without turning: [world byte][x, y, z floats][int entity id].
 */
public class EntityMovePosTimeLine extends TimeLine<EmptyIdentifier> {
    private final WorldTypes world;
    private final class_1160 position;
    /**
     * Key into the tracker's entity manager, the same kind of int key that EntityAddTimeLine
     * stores entities under.
     */
    private final int entityId;

    protected EntityMovePosTimeLine(WorldTypes world, class_1160 position, int entityId) {
        super(TimeLineType.ENTITY_MOVE_POS);
        this.world = world;
        this.position = position;
        this.entityId = entityId;
    }

    @Override
    public EmptyIdentifier getIdentifier() {
        return new EmptyIdentifier();
    }

    /**
     * The new position is passed with the entity's current field_6031 and field_5965 values, so
     * the angles it already has go back unchanged. A missing entity, for example one whose add was
     * never replayed, skips the move.
     */
    @Override
    public void runTimeLine(OpponentPlayerTracker tracker, MinecraftServer server, boolean silence) {
        class_1297 entity = tracker.getEntityManager().get(entityId);
        if (entity != null) {
            entity.method_5641(position.method_4943(), position.method_4945(), position.method_4947(), entity.field_6031, entity.field_5965);
        }
    }

    @Override
    public ByteBuffer toBytes() {
        // One world byte and a 4-byte id leave 12 of the 17 bytes for putVector. The vector is
        // written before the id, which is the order getFromBytes expects.
        return putVector(ByteBuffer.allocate(17).put((byte) world.ordinal()), position).putInt(entityId);
    }

    public static class EntityMovePosTimeLineBuilder implements TimeLineBuilder {
        private WorldTypes world;
        /**
         * Starts at (0, 0, 0), so build() without setPosition gives the origin rather than null.
         */
        private class_1160 position = new class_1160(0, 0, 0);
        private int entityId;

        public EntityMovePosTimeLineBuilder setWorld(WorldTypes world) {
            this.world = world;
            return this;
        }

        public EntityMovePosTimeLineBuilder setPosition(class_1160 position) {
            this.position = position;
            return this;
        }

        public EntityMovePosTimeLineBuilder setEntityId(int entityId) {
            this.entityId = entityId;
            return this;
        }

        @Override
        public EntityMovePosTimeLine build() {
            return new EntityMovePosTimeLine(world, position, entityId);
        }
    }

    public static class EntityMovePosTimeLineFactory implements TimeLineFactorySingleton<EmptyIdentifier> {
        public static final EntityMovePosTimeLineFactory INSTANCE = new EntityMovePosTimeLineFactory();

        @Override
        public TimeLineType[] getInvertedTypes() {
            return new TimeLineType[0];
        }

        @Override
        public EntityMovePosTimeLineBuilder getBuilder() {
            return new EntityMovePosTimeLineBuilder();
        }

        @Override
        public EntityMovePosTimeLine getFromBytes(ByteBuffer buffer) {
            // getVector runs between reading the world byte and reading the id, because Java
            // evaluates arguments left to right, which matches the write order.
            return new EntityMovePosTimeLine(WorldTypes.values()[buffer.get()], getVector(buffer), buffer.getInt());
        }

        @Override
        public void defaultExecute(OpponentPlayerTracker tracker, MinecraftServer server, EmptyIdentifier identifier) {
        }
    }
}
