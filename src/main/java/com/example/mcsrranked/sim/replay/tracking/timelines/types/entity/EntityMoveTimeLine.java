/*
 * Records and replays the move of one tracked entity, kept as a world, a class_1160 position, yaw,
 * pitch and an entity id. The builder gathers the values, toBytes packs them into 25 bytes, and
 * the factory's getFromBytes unpacks the same layout. On playback runTimeLine looks the entity up
 * by id in the tracker's entity manager, the same map that ItemEntityTimeLine and
 * ProjectileEntityTimeLine add to and EntityRemoveTimeLine removes from, so a move applies only
 * while an entity is registered under that id.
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
 * A tracked entity moving and turning: [world byte][x, y, z, yaw, pitch floats][int entity id].
 */
public class EntityMoveTimeLine extends TimeLine<EmptyIdentifier> {
    private final WorldTypes world;
    private final class_1160 position;
    private final float yaw, pitch;
    /**
     * Key into the tracker's entity manager; it must equal the id the entity was added under by a
     * spawn event.
     */
    private final int entityId;

    protected EntityMoveTimeLine(WorldTypes world, class_1160 position, float yaw, float pitch, int entityId) {
        super(TimeLineType.ENTITY_MOVE);
        this.world = world;
        this.position = position;
        this.yaw = yaw;
        this.pitch = pitch;
        this.entityId = entityId;
    }

    @Override
    public EmptyIdentifier getIdentifier() {
        // Returns a fresh EmptyIdentifier on each call, unlike the item and projectile events,
        // which build a VelocityPosFIdentifier from their fields.
        return new EmptyIdentifier();
    }

    @Override
    public void runTimeLine(OpponentPlayerTracker tracker, MinecraftServer server, boolean silence) {
        class_1297 entity = tracker.getEntityManager().get(entityId);
        // An id with no registered entity, for example one already removed by
        // EntityRemoveTimeLine, makes the event do nothing.
        if (entity != null) {
            // Coordinates come from the three components of position; yaw is passed again on its
            // own to method_5847 afterwards.
            entity.method_5641(position.method_4943(), position.method_4945(), position.method_4947(), yaw, pitch);
            entity.method_5847(yaw);
        }
    }

    @Override
    public ByteBuffer toBytes() {
        // 25 bytes: 1 for the world ordinal, 12 written by putVector for x, y and z, then 4 each
        // for yaw, pitch and entity id. The buffer is returned with its position at the end, not
        // flipped.
        return putVector(ByteBuffer.allocate(25).put((byte) world.ordinal()), position).putFloat(yaw).putFloat(pitch).putInt(entityId);
    }

    public static class EntityMoveTimeLineBuilder implements TimeLineBuilder {
        private WorldTypes world;
        /**
         * Position defaults to the origin so build never passes null; world has no default, so
         * setWorld is needed before the built event is serialised, because toBytes reads
         * world.ordinal().
         */
        private class_1160 position = new class_1160(0, 0, 0);
        private float yaw, pitch;
        private int entityId;

        public EntityMoveTimeLineBuilder setWorld(WorldTypes world) {
            this.world = world;
            return this;
        }

        public EntityMoveTimeLineBuilder setPosition(class_1160 position) {
            this.position = position;
            return this;
        }

        public EntityMoveTimeLineBuilder setYaw(float yaw) {
            this.yaw = yaw;
            return this;
        }

        public EntityMoveTimeLineBuilder setPitch(float pitch) {
            this.pitch = pitch;
            return this;
        }

        public EntityMoveTimeLineBuilder setEntityId(int entityId) {
            this.entityId = entityId;
            return this;
        }

        @Override
        public EntityMoveTimeLine build() {
            return new EntityMoveTimeLine(world, position, yaw, pitch, entityId);
        }
    }

    public static class EntityMoveTimeLineFactory implements TimeLineFactorySingleton<EmptyIdentifier> {
        public static final EntityMoveTimeLineFactory INSTANCE = new EntityMoveTimeLineFactory();

        @Override
        public TimeLineType[] getInvertedTypes() {
            return new TimeLineType[0];
        }

        @Override
        public EntityMoveTimeLineBuilder getBuilder() {
            return new EntityMoveTimeLineBuilder();
        }

        @Override
        public EntityMoveTimeLine getFromBytes(ByteBuffer buffer) {
            // Java evaluates arguments left to right, so the reads follow the order toBytes wrote
            // them; the world byte indexes WorldTypes.values() directly, so the enum order must
            // match the one used when recording.
            return new EntityMoveTimeLine(WorldTypes.values()[buffer.get()], getVector(buffer), buffer.getFloat(), buffer.getFloat(), buffer.getInt());
        }

        @Override
        public void defaultExecute(OpponentPlayerTracker tracker, MinecraftServer server, EmptyIdentifier identifier) {
        }
    }
}
