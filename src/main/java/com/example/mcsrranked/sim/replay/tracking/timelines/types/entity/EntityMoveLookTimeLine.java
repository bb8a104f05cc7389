/*
 * Replays a tracked entity turning while keeping its position. The builder gathers the world, yaw,
 * pitch and entity id, toBytes packs them into 13 bytes, and the factory reads them back in the
 * same order. On playback the entity is looked up by id in the tracker's entity manager, so it has
 * to be registered there first, as EntityAddTimeLine does. If it is missing, the event does
 * nothing, and silence has no effect.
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

import net.minecraft.class_1297;
import net.minecraft.server.MinecraftServer;

/**
 * A tracked entity turning in place: [world byte][yaw, pitch floats][int entity id].
 */
public class EntityMoveLookTimeLine extends TimeLine<EmptyIdentifier> {
    /**
     * Written and read with the record, while runTimeLine finds the entity by its id alone.
     */
    private final WorldTypes world;
    private final float yaw, pitch;
    private final int entityId;

    protected EntityMoveLookTimeLine(WorldTypes world, float yaw, float pitch, int entityId) {
        super(TimeLineType.ENTITY_MOVE_LOOK);
        this.world = world;
        this.yaw = yaw;
        this.pitch = pitch;
        this.entityId = entityId;
    }

    @Override
    public EmptyIdentifier getIdentifier() {
        return new EmptyIdentifier();
    }

    /**
     * The entity's current coordinates from method_23317, method_23318 and method_23321 are passed
     * back unchanged along with the new angles, so only the facing moves. method_5847 then
     * receives the same yaw in a separate call.
     */
    @Override
    public void runTimeLine(OpponentPlayerTracker tracker, MinecraftServer server, boolean silence) {
        class_1297 entity = tracker.getEntityManager().get(entityId);
        if (entity != null) {
            entity.method_5641(entity.method_23317(), entity.method_23318(), entity.method_23321(), yaw, pitch);
            entity.method_5847(yaw);
        }
    }

    /**
     * One world byte plus yaw, pitch and id at 4 bytes each gives 13.
     */
    @Override
    public ByteBuffer toBytes() {
        return ByteBuffer.allocate(13).put((byte) world.ordinal()).putFloat(yaw).putFloat(pitch).putInt(entityId);
    }

    public static class EntityMoveLookTimeLineBuilder implements TimeLineBuilder {
        private WorldTypes world;
        private float yaw, pitch;
        /**
         * Defaults to 0 if setEntityId is never called.
         */
        private int entityId;

        public EntityMoveLookTimeLineBuilder setWorld(WorldTypes world) {
            this.world = world;
            return this;
        }

        public EntityMoveLookTimeLineBuilder setYaw(float yaw) {
            this.yaw = yaw;
            return this;
        }

        public EntityMoveLookTimeLineBuilder setPitch(float pitch) {
            this.pitch = pitch;
            return this;
        }

        public EntityMoveLookTimeLineBuilder setEntityId(int entityId) {
            this.entityId = entityId;
            return this;
        }

        @Override
        public EntityMoveLookTimeLine build() {
            return new EntityMoveLookTimeLine(world, yaw, pitch, entityId);
        }
    }

    public static class EntityMoveLookTimeLineFactory implements TimeLineFactorySingleton<EmptyIdentifier> {
        public static final EntityMoveLookTimeLineFactory INSTANCE = new EntityMoveLookTimeLineFactory();

        @Override
        public TimeLineType[] getInvertedTypes() {
            return new TimeLineType[0];
        }

        @Override
        public EntityMoveLookTimeLineBuilder getBuilder() {
            return new EntityMoveLookTimeLineBuilder();
        }

        @Override
        public EntityMoveLookTimeLine getFromBytes(ByteBuffer buffer) {
            // Reads the world byte, yaw, pitch and id left to right, matching toBytes. A world
            // byte outside WorldTypes.values() throws ArrayIndexOutOfBoundsException.
            return new EntityMoveLookTimeLine(WorldTypes.values()[buffer.get()], buffer.getFloat(), buffer.getFloat(), buffer.getInt());
        }

        @Override
        public void defaultExecute(OpponentPlayerTracker tracker, MinecraftServer server, EmptyIdentifier identifier) {
        }
    }
}
