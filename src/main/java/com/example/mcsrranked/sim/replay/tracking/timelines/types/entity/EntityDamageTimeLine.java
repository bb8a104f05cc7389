/*
 * Replays an entity being hurt by sending a hurt status for the tracked entity and, when a player
 * dealt the damage, acting on the replay player as well. The builder records the world, the
 * victim's id from method_5628, and whether the attacker is a class_1657. toBytes packs this into
 * 6 bytes for the factory to read back. The entity comes from the tracker's entity manager, so it
 * must have been registered there first, for example by EntityAddTimeLine.
 */
package com.example.mcsrranked.sim.replay.tracking.timelines.types.entity;

import com.example.mcsrranked.sim.replay.ReplayEntityTracker;
import com.example.mcsrranked.sim.replay.render.ReplayPlayerEntity;
import com.example.mcsrranked.sim.replay.tracking.OpponentPlayerTracker;
import com.example.mcsrranked.sim.replay.tracking.timelines.TimeLineBuilder;
import com.example.mcsrranked.sim.replay.tracking.timelines.TimeLineFactorySingleton;
import com.example.mcsrranked.sim.replay.tracking.timelines.TimeLineType;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.TimeLine;
import com.example.mcsrranked.sim.replay.tracking.util.WorldTypes;
import com.example.mcsrranked.sim.replay.tracking.util.identifier.EmptyIdentifier;

import java.nio.ByteBuffer;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

/**
 * An entity taking damage, and whether a player dealt it: [world byte][int entity id][byte by player].
 */
public class EntityDamageTimeLine extends TimeLine<EmptyIdentifier> {
    /**
     * Entity status that plays the hurt animation and sound on clients.
     */
    private static final byte HURT_STATUS = 2;

    /**
     * Used only to choose the world that method_8421 is called on; the entity itself is found by
     * its id.
     */
    private final WorldTypes world;
    private final int entityId;
    /**
     * Serialized as one byte, 1 for true and 0 for false.
     */
    private final boolean byPlayer;

    protected EntityDamageTimeLine(WorldTypes world, int entityId, boolean byPlayer) {
        super(TimeLineType.ENTITY_DAMAGE);
        this.world = world;
        this.entityId = entityId;
        this.byPlayer = byPlayer;
    }

    @Override
    public EmptyIdentifier getIdentifier() {
        return new EmptyIdentifier();
    }

    /**
     * The early return covers both silence and a missing entity, so in either case neither the
     * status nor the replay player step runs. The player step also needs the replay player's
     * entity tracker to report isVisible; it then calls method_6104 on its target, passing that
     * target's own method_6058 value.
     */
    @Override
    public void runTimeLine(OpponentPlayerTracker tracker, MinecraftServer server, boolean silence) {
        class_1297 entity = tracker.getEntityManager().get(entityId);
        if (silence || entity == null) {
            return;
        }
        world.toWorld(server).method_8421(entity, HURT_STATUS);
        ReplayEntityTracker<ReplayPlayerEntity> player = tracker.getReplayPlayerTracker().getEntityTracker();
        if (byPlayer && player.isVisible()) {
            player.getTarget().method_6104(player.getTarget().method_6058());
        }
    }

    /**
     * One world byte, a 4-byte id and one flag byte make 6.
     */
    @Override
    public ByteBuffer toBytes() {
        return ByteBuffer.allocate(6).put((byte) world.ordinal()).putInt(entityId).put((byte) (byPlayer ? 1 : 0));
    }

    public static class EntityDamageTimeLineBuilder implements TimeLineBuilder {
        private WorldTypes world;
        private int entityId;
        private boolean byPlayer;

        public EntityDamageTimeLineBuilder setWorld(WorldTypes world) {
            this.world = world;
            return this;
        }

        /**
         * Reads the id directly from the entity, so a null entity here throws a
         * NullPointerException.
         */
        public EntityDamageTimeLineBuilder setEntity(class_1297 entity) {
            this.entityId = entity.method_5628();
            return this;
        }

        /**
         * A null attacker, or any attacker that is not a class_1657, leaves byPlayer false.
         */
        public EntityDamageTimeLineBuilder setAttacker(@Nullable class_1297 attacker) {
            this.byPlayer = attacker instanceof class_1657;
            return this;
        }

        @Override
        public EntityDamageTimeLine build() {
            return new EntityDamageTimeLine(world, entityId, byPlayer);
        }
    }

    public static class EntityDamageTimeLineFactory implements TimeLineFactorySingleton<EmptyIdentifier> {
        public static final EntityDamageTimeLineFactory INSTANCE = new EntityDamageTimeLineFactory();

        @Override
        public TimeLineType[] getInvertedTypes() {
            return new TimeLineType[0];
        }

        @Override
        public EntityDamageTimeLineBuilder getBuilder() {
            return new EntityDamageTimeLineBuilder();
        }

        @Override
        public EntityDamageTimeLine getFromBytes(ByteBuffer buffer) {
            // Any non-zero flag byte reads as true, so the 1 written by toBytes comes back as true
            // and 0 as false.
            return new EntityDamageTimeLine(WorldTypes.values()[buffer.get()], buffer.getInt(), buffer.get() != 0);
        }

        @Override
        public void defaultExecute(OpponentPlayerTracker tracker, MinecraftServer server, EmptyIdentifier identifier) {
        }
    }
}
