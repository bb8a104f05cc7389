/*
 * Records and replays a dropped item entity: world, position, velocity, pitch, yaw, entity id and
 * item raw id. toBytes packs them into 41 bytes and getFromBytes reads them back in the same
 * order. On playback runTimeLine builds a new class_1542 holding a non-enchanted stack from
 * ItemEquipTimeLine.createStack, gives it the recorded velocity and angles, and registers it in
 * the tracker's entity manager under the recorded id, where EntityMoveTimeLine and
 * EntityRemoveTimeLine later find it. Unlike the entity and player events, its identifier is built
 * from position, world and velocity.
 */
package com.example.mcsrranked.sim.replay.tracking.timelines.types.item.projectile;

import com.example.mcsrranked.sim.replay.tracking.OpponentPlayerTracker;
import com.example.mcsrranked.sim.replay.tracking.timelines.TimeLineBuilder;
import com.example.mcsrranked.sim.replay.tracking.timelines.TimeLineFactorySingleton;
import com.example.mcsrranked.sim.replay.tracking.timelines.TimeLineType;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.TimeLine;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.item.ItemEquipTimeLine;
import com.example.mcsrranked.sim.replay.tracking.util.WorldTypes;
import com.example.mcsrranked.sim.replay.tracking.util.identifier.VelocityPosFIdentifier;
import com.example.mcsrranked.sim.util.ClientUtils;

import java.nio.ByteBuffer;

import net.minecraft.class_1160;
import net.minecraft.class_1542;
import net.minecraft.class_1792;
import net.minecraft.class_2378;
import net.minecraft.class_243;
import net.minecraft.server.MinecraftServer;

/**
 * A dropped item appearing near the player: [world byte][x, y, z floats][velocity x, y, z floats]
 * [pitch, yaw floats][int entity id][int item raw id].
 */
public class ItemEntityTimeLine extends TimeLine<VelocityPosFIdentifier> {
    private final WorldTypes world;
    private final class_1160 position;
    private final class_1160 velocity;
    private final float pitch, yaw;
    private final int entityId;
    private final int item;

    protected ItemEntityTimeLine(WorldTypes world, class_1160 position, class_1160 velocity, float pitch, float yaw, int entityId, int item) {
        super(TimeLineType.ITEM_ENTITY);
        this.world = world;
        this.position = position;
        this.velocity = velocity;
        this.pitch = pitch;
        this.yaw = yaw;
        this.entityId = entityId;
        this.item = item;
    }

    @Override
    public VelocityPosFIdentifier getIdentifier() {
        // Builds a new VelocityPosFIdentifier on each call from the stored position, world and
        // velocity.
        return new VelocityPosFIdentifier(position, world, velocity);
    }

    @Override
    public void runTimeLine(OpponentPlayerTracker tracker, MinecraftServer server, boolean silence) {
        // The world is resolved from the server through toWorld on every replay; the stack is
        // always made without the glint, since this event has no enchanted flag.
        class_1542 entity = new class_1542(world.toWorld(server), position.method_4943(), position.method_4945(), position.method_4947(),
                ItemEquipTimeLine.createStack(item, false));
        // The float velocity is widened into a class_243 before it is passed to method_18799.
        entity.method_18799(new class_243(velocity.method_4943(), velocity.method_4945(), velocity.method_4947()));
        entity.field_6031 = yaw;
        entity.field_5965 = pitch;
        // Registering under the recorded id, not the new entity's own, lets later move and remove
        // events carrying that recorded id reach this entity.
        tracker.getEntityManager().add(entityId, entity);
    }

    @Override
    public ByteBuffer toBytes() {
        ByteBuffer buffer = ByteBuffer.allocate(41).put((byte) world.ordinal());
        // 41 bytes: 1 world byte, 12 for position and 12 for velocity through putVector, then 4
        // each for pitch, yaw, entity id and item id (1 + 24 + 16). Pitch comes before yaw here,
        // the reverse of EntityMoveTimeLine, and both the constructor and getFromBytes keep this
        // pitch-then-yaw order.
        return putVector(putVector(buffer, position), velocity).putFloat(pitch).putFloat(yaw).putInt(entityId).putInt(item);
    }

    public static class ItemEntityTimeLineBuilder implements TimeLineBuilder {
        private WorldTypes world;
        /**
         * Position and velocity default to the origin so build never passes null; world has no
         * default and must be set before toBytes reads its ordinal.
         */
        private class_1160 position = new class_1160(0, 0, 0);
        private class_1160 velocity = new class_1160(0, 0, 0);
        private float pitch, yaw;
        private int entityId;
        private int item;

        public ItemEntityTimeLineBuilder setWorld(WorldTypes world) {
            this.world = world;
            return this;
        }

        public ItemEntityTimeLineBuilder setPosition(class_1160 position) {
            this.position = position;
            return this;
        }

        public ItemEntityTimeLineBuilder setVelocity(class_243 velocity) {
            // The class_243 is converted by ClientUtils.vec3dToVector3f into the class_1160 form
            // in which velocity is stored and written.
            this.velocity = ClientUtils.vec3dToVector3f(velocity);
            return this;
        }

        public ItemEntityTimeLineBuilder setPitch(float pitch) {
            this.pitch = pitch;
            return this;
        }

        public ItemEntityTimeLineBuilder setYaw(float yaw) {
            this.yaw = yaw;
            return this;
        }

        public ItemEntityTimeLineBuilder setEntityId(int entityId) {
            this.entityId = entityId;
            return this;
        }

        public ItemEntityTimeLineBuilder setItem(class_1792 item) {
            this.item = class_2378.field_11142.method_10249(item);
            return this;
        }

        @Override
        public ItemEntityTimeLine build() {
            return new ItemEntityTimeLine(world, position, velocity, pitch, yaw, entityId, item);
        }
    }

    public static class ItemEntityTimeLineFactory implements TimeLineFactorySingleton<VelocityPosFIdentifier> {
        public static final ItemEntityTimeLineFactory INSTANCE = new ItemEntityTimeLineFactory();

        @Override
        public TimeLineType[] getInvertedTypes() {
            return new TimeLineType[0];
        }

        @Override
        public ItemEntityTimeLineBuilder getBuilder() {
            return new ItemEntityTimeLineBuilder();
        }

        @Override
        public ItemEntityTimeLine getFromBytes(ByteBuffer buffer) {
            // Because Java evaluates arguments left to right, the two getVector calls read
            // position then velocity and the two getFloat calls read pitch then yaw, matching
            // toBytes.
            return new ItemEntityTimeLine(WorldTypes.values()[buffer.get()], getVector(buffer), getVector(buffer),
                    buffer.getFloat(), buffer.getFloat(), buffer.getInt(), buffer.getInt());
        }

        @Override
        public void defaultExecute(OpponentPlayerTracker tracker, MinecraftServer server, VelocityPosFIdentifier identifier) {
        }
    }
}
