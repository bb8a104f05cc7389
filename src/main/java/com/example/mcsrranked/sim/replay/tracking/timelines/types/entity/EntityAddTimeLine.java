/*
 * Replays the appearance of an entity by creating a fresh entity of the recorded type and
 * registering it with the tracker's entity manager under the recorded id. The builder takes the
 * world, position, angles and id, and through setData the raw registry id of the live entity's
 * type. toBytes packs all of this into 29 bytes, and the factory reads it back in order. The
 * damage, look and move timelines look entities up by that same id in the manager, so they only
 * find an entity once something, such as this add, has registered the id. Silence has no effect
 * here.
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
import net.minecraft.class_1308;
import net.minecraft.class_2378;
import net.minecraft.server.MinecraftServer;

/**
 * An entity coming into the recorded range, replayed as an entity of the same type without AI:
 * [world byte][x, y, z, yaw, pitch floats][int entity id][int entity type raw id].
 */
public class EntityAddTimeLine extends TimeLine<EmptyIdentifier> {
    private final WorldTypes world;
    private final class_1160 position;
    private final float yaw, pitch;
    private final int entityId;
    /**
     * Raw numeric id in the entity type registry. setData takes it with method_10249, and on
     * playback method_10200 turns it back into a type.
     */
    private final int entityType;

    protected EntityAddTimeLine(WorldTypes world, class_1160 position, float yaw, float pitch, int entityId, int entityType) {
        super(TimeLineType.ENTITY_ADD);
        this.world = world;
        this.position = position;
        this.yaw = yaw;
        this.pitch = pitch;
        this.entityId = entityId;
        this.entityType = entityType;
    }

    @Override
    public EmptyIdentifier getIdentifier() {
        return new EmptyIdentifier();
    }

    /**
     * If method_5883 gives null, nothing is registered, and later events for this id find no
     * entity. Otherwise the new entity is placed and turned with method_5808 and gets
     * method_5875(true). A class_1308 also gets method_5977(true). Only then does add store the
     * entity under entityId.
     */
    @Override
    public void runTimeLine(OpponentPlayerTracker tracker, MinecraftServer server, boolean silence) {
        class_1297 entity = class_2378.field_11145.method_10200(entityType).method_5883(world.toWorld(server));
        if (entity == null) {
            return;
        }
        entity.method_5808(position.method_4943(), position.method_4945(), position.method_4947(), yaw, pitch);
        entity.method_5875(true);
        if (entity instanceof class_1308 mob) {
            mob.method_5977(true);
        }
        tracker.getEntityManager().add(entityId, entity);
    }

    /**
     * One world byte, two 4-byte angles and two 4-byte ints take 17 of the 29 bytes, leaving 12
     * for putVector, which writes the position right after the world byte.
     */
    @Override
    public ByteBuffer toBytes() {
        return putVector(ByteBuffer.allocate(29).put((byte) world.ordinal()), position)
                .putFloat(yaw).putFloat(pitch).putInt(entityId).putInt(entityType);
    }

    public static class EntityAddTimeLineBuilder implements TimeLineBuilder {
        /**
         * There is no default, so setWorld must be called before the built timeline is serialized
         * or run, because toBytes reads world.ordinal() and runTimeLine calls world.toWorld.
         */
        private WorldTypes world;
        private class_1160 position = new class_1160(0, 0, 0);
        private float yaw, pitch;
        private int entityId;
        /**
         * Stays 0 unless setData is called, so a builder that skips setData records the raw id 0.
         */
        private int entityType;

        public EntityAddTimeLineBuilder setWorld(WorldTypes world) {
            this.world = world;
            return this;
        }

        public EntityAddTimeLineBuilder setPosition(class_1160 position) {
            this.position = position;
            return this;
        }

        public EntityAddTimeLineBuilder setYaw(float yaw) {
            this.yaw = yaw;
            return this;
        }

        public EntityAddTimeLineBuilder setPitch(float pitch) {
            this.pitch = pitch;
            return this;
        }

        public EntityAddTimeLineBuilder setEntityId(int entityId) {
            this.entityId = entityId;
            return this;
        }

        /**
         * Keeps the entity's type, which is what the replay spawns.
         */
        public EntityAddTimeLineBuilder setData(class_1297 entity) {
            this.entityType = class_2378.field_11145.method_10249(entity.method_5864());
            return this;
        }

        @Override
        public EntityAddTimeLine build() {
            return new EntityAddTimeLine(world, position, yaw, pitch, entityId, entityType);
        }
    }

    public static class EntityAddTimeLineFactory implements TimeLineFactorySingleton<EmptyIdentifier> {
        public static final EntityAddTimeLineFactory INSTANCE = new EntityAddTimeLineFactory();

        @Override
        public TimeLineType[] getInvertedTypes() {
            return new TimeLineType[0];
        }

        @Override
        public EntityAddTimeLineBuilder getBuilder() {
            return new EntityAddTimeLineBuilder();
        }

        @Override
        public EntityAddTimeLine getFromBytes(ByteBuffer buffer) {
            // The world byte, vector, angles, entity id and type id are consumed left to right, in
            // the order toBytes wrote them.
            return new EntityAddTimeLine(WorldTypes.values()[buffer.get()], getVector(buffer), buffer.getFloat(), buffer.getFloat(), buffer.getInt(), buffer.getInt());
        }

        @Override
        public void defaultExecute(OpponentPlayerTracker tracker, MinecraftServer server, EmptyIdentifier identifier) {
        }
    }
}
