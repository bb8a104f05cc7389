/*
 * Records and replays a projectile launched near the player, kept as world, position, velocity,
 * yaw, pitch, entity id, entity type raw id, a launch sound choice and three power values. The
 * factory's getFromEntity fills a builder from a live class_1676 with everything but the power,
 * and the builder's setVelocity supplies the power. toBytes packs 66 bytes and getFromBytes reads
 * them back. On playback runTimeLine creates a fresh entity of the recorded type, places it,
 * applies velocity and, for class_1668 entities, the power, registers it under the recorded id and
 * plays the launch sound unless silenced.
 */
package com.example.mcsrranked.sim.replay.tracking.timelines.types.item.projectile;

import com.example.mcsrranked.sim.replay.tracking.OpponentPlayerTracker;
import com.example.mcsrranked.sim.replay.tracking.timelines.TimeLineBuilder;
import com.example.mcsrranked.sim.replay.tracking.timelines.TimeLineFactorySingleton;
import com.example.mcsrranked.sim.replay.tracking.timelines.TimeLineType;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.TimeLine;
import com.example.mcsrranked.sim.replay.tracking.util.WorldTypes;
import com.example.mcsrranked.sim.replay.tracking.util.identifier.VelocityPosFIdentifier;
import com.example.mcsrranked.sim.util.ClientUtils;

import java.nio.ByteBuffer;

import net.minecraft.class_1160;
import net.minecraft.class_1297;
import net.minecraft.class_1668;
import net.minecraft.class_1676;
import net.minecraft.class_2378;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.server.MinecraftServer;

/**
 * A projectile launched near the player, replayed as a new projectile of its type with its launch
 * sound: [world byte][x, y, z floats][velocity x, y, z floats][yaw, pitch floats][int entity id]
 * [int entity type raw id][byte SoundPlayType ordinal][power x, y, z doubles].
 */
public class ProjectileEntityTimeLine extends TimeLine<VelocityPosFIdentifier> {
    private final WorldTypes world;
    private final class_1160 position;
    private final class_1160 velocity;
    private final float yaw, pitch;
    private final int entityId;
    private final int entityType;
    private final SoundPlayType sound;
    private final double powerX, powerY, powerZ;

    protected ProjectileEntityTimeLine(WorldTypes world, class_1160 position, class_1160 velocity, float yaw, float pitch, int entityId,
                                       int entityType, SoundPlayType sound, double powerX, double powerY, double powerZ) {
        super(TimeLineType.PROJECTILE_ENTITY);
        this.world = world;
        this.position = position;
        this.velocity = velocity;
        this.yaw = yaw;
        this.pitch = pitch;
        this.entityId = entityId;
        this.entityType = entityType;
        this.sound = sound;
        this.powerX = powerX;
        this.powerY = powerY;
        this.powerZ = powerZ;
    }

    @Override
    public VelocityPosFIdentifier getIdentifier() {
        // Builds a new VelocityPosFIdentifier from position, world and velocity, the same key
        // shape the dropped item event uses.
        return new VelocityPosFIdentifier(position, world, velocity);
    }

    @Override
    public void runTimeLine(OpponentPlayerTracker tracker, MinecraftServer server, boolean silence) {
        // The type comes from the raw id through field_11145.method_10200, and method_5883 creates
        // the entity in the world resolved from the server.
        class_1297 entity = class_2378.field_11145.method_10200(entityType).method_5883(world.toWorld(server));
        // When no entity is created the event ends here: nothing is registered and no sound plays.
        if (entity == null) {
            return;
        }
        entity.method_5808(position.method_4943(), position.method_4945(), position.method_4947(), yaw, pitch);
        entity.method_18799(new class_243(velocity.method_4943(), velocity.method_4945(), velocity.method_4947()));
        // Only class_1668 entities receive the three power values; other types ignore them during
        // playback.
        if (entity instanceof class_1668 explosive) {
            explosive.field_7601 = powerX;
            explosive.field_7600 = powerY;
            explosive.field_7599 = powerZ;
        }
        // The entity is registered under the recorded id before the sound plays, so
        // EntityMoveTimeLine and EntityRemoveTimeLine can find it by that id.
        tracker.getEntityManager().add(entityId, entity);
        // EMPTY has a null soundId and so plays nothing even when not silenced; any other id
        // string becomes a class_2960, is looked up in field_11156 and passed to method_5783 with
        // both float arguments set to 1.
        if (!silence && sound.soundId != null) {
            entity.method_5783(class_2378.field_11156.method_10223(new class_2960(sound.soundId)), 1f, 1f);
        }
    }

    @Override
    public ByteBuffer toBytes() {
        ByteBuffer buffer = ByteBuffer.allocate(66).put((byte) world.ordinal());
        // 66 bytes: 1 world, 12 position, 12 velocity, 4 each for yaw, pitch, entity id and type
        // id, 1 for the sound ordinal, then 8 each for the three power doubles (1 + 24 + 16 + 1 +
        // 24).
        return putVector(putVector(buffer, position), velocity).putFloat(yaw).putFloat(pitch).putInt(entityId).putInt(entityType)
                .put((byte) sound.ordinal()).putDouble(powerX).putDouble(powerY).putDouble(powerZ);
    }

    /**
     * The launch sound played with the projectile; the ordinal is stored.
     */
    public enum SoundPlayType {
        /**
         * EMPTY is ordinal 0, and the ordinal is what gets stored, so adding, removing or
         * reordering constants changes what existing recordings decode to.
         */
        EMPTY(null),
        GHAST_FIREBALL("entity.ghast.shoot"),
        BLAZE_FIREBALL("entity.blaze.shoot"),
        ENTITY_TRIDENT("item.trident.throw"),
        SHULKER_BULLET("entity.shulker.shoot"),
        DRAGON_FIREBALL("entity.ender_dragon.shoot"),
        WITHER_SKULL("entity.wither.shoot"),
        ENTITY_SHOT_CROSSBOW("item.crossbow.shoot"),
        SHOOT_ARROW("entity.arrow.shoot"),
        SHOOT_SNOWBALL("entity.snowball.throw"),
        FIREWORK_FIRE("entity.firework_rocket.launch"),
        PLAYER_PEARL_THROW("entity.ender_pearl.throw"),
        ENTITY_POTION_THROW("entity.splash_potion.throw");

        private final String soundId;

        SoundPlayType(String soundId) {
            this.soundId = soundId;
        }
    }

    public static class ProjectileEntityTimeLineBuilder implements TimeLineBuilder {
        private WorldTypes world;
        private class_1160 position = new class_1160(0, 0, 0);
        private class_1160 velocity = new class_1160(0, 0, 0);
        private float yaw, pitch;
        private int entityId;
        private int entityType;
        /**
         * The sound defaults to EMPTY, so a builder never given a sound serialises ordinal 0 and
         * replays with no sound; world has no default and must be set before toBytes.
         */
        private SoundPlayType sound = SoundPlayType.EMPTY;
        private double powerX, powerY, powerZ;

        /**
         * The acceleration of explosive projectiles (fireballs), which they keep each tick.
         */
        public ProjectileEntityTimeLineBuilder setVelocity(double x, double y, double z) {
            // Despite its name this sets only powerX, powerY and powerZ; the velocity field keeps
            // its zero default unless getFromEntity filled it. Power also defaults to zero, so
            // getFromEntity alone serialises three 0.0 doubles.
            this.powerX = x;
            this.powerY = y;
            this.powerZ = z;
            return this;
        }

        @Override
        public ProjectileEntityTimeLine build() {
            return new ProjectileEntityTimeLine(world, position, velocity, yaw, pitch, entityId, entityType, sound, powerX, powerY, powerZ);
        }
    }

    public static class ProjectileEntityTimeLineFactory implements TimeLineFactorySingleton<VelocityPosFIdentifier> {
        public static final ProjectileEntityTimeLineFactory INSTANCE = new ProjectileEntityTimeLineFactory();

        /**
         * A builder filled from the projectile as it is now.
         */
        public ProjectileEntityTimeLineBuilder getFromEntity(class_1676 entity, SoundPlayType sound) {
            // The factory is nested in the same top-level class, so it can write the builder's
            // private fields directly; power is left at zero, so setVelocity must be called
            // afterwards when it matters.
            ProjectileEntityTimeLineBuilder builder = getBuilder();
            builder.world = WorldTypes.fromDimension(entity.field_6002.method_8597());
            builder.position = ClientUtils.vec3dToVector3f(entity.method_19538());
            builder.velocity = ClientUtils.vec3dToVector3f(entity.method_18798());
            builder.yaw = entity.field_6031;
            builder.pitch = entity.field_5965;
            builder.entityId = entity.method_5628();
            // The type is stored as the raw id from method_10249, paired with the method_10200
            // lookup in runTimeLine.
            builder.entityType = class_2378.field_11145.method_10249(entity.method_5864());
            builder.sound = sound;
            return builder;
        }

        @Override
        public TimeLineType[] getInvertedTypes() {
            return new TimeLineType[0];
        }

        @Override
        public ProjectileEntityTimeLineBuilder getBuilder() {
            return new ProjectileEntityTimeLineBuilder();
        }

        @Override
        public ProjectileEntityTimeLine getFromBytes(ByteBuffer buffer) {
            // Reads follow the written order through left-to-right argument evaluation; both the
            // world byte and the sound byte index their enums' values() directly.
            return new ProjectileEntityTimeLine(WorldTypes.values()[buffer.get()], getVector(buffer), getVector(buffer), buffer.getFloat(), buffer.getFloat(),
                    buffer.getInt(), buffer.getInt(), SoundPlayType.values()[buffer.get()], buffer.getDouble(), buffer.getDouble(), buffer.getDouble());
        }

        @Override
        public void defaultExecute(OpponentPlayerTracker tracker, MinecraftServer server, VelocityPosFIdentifier identifier) {
        }
    }
}
