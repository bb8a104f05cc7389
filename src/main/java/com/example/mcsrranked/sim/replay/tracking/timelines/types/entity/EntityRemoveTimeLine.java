/*
 * Records and replays the removal of a tracked entity from the tracker's entity manager, keyed by
 * the same entity id that the spawn and move events use. A world byte, the id and a death flag are
 * packed into 6 bytes by toBytes and read back in the same order by getFromBytes. On playback the
 * entry is always removed, and a death is passed on only when playback is not silenced.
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

import net.minecraft.server.MinecraftServer;

/**
 * A tracked entity leaving the range, despawning or dying: [world byte][int entity id][byte death].
 */
public class EntityRemoveTimeLine extends TimeLine<EmptyIdentifier> {
    private final WorldTypes world;
    private final int entityId;
    private final boolean death;

    protected EntityRemoveTimeLine(WorldTypes world, int entityId, boolean death) {
        super(TimeLineType.ENTITY_REMOVE);
        this.world = world;
        this.entityId = entityId;
        this.death = death;
    }

    @Override
    public EmptyIdentifier getIdentifier() {
        return new EmptyIdentifier();
    }

    @Override
    public void runTimeLine(OpponentPlayerTracker tracker, MinecraftServer server, boolean silence) {
        // The flag passed is death && !silence: a recorded death replayed with silence true gives
        // false, so the entity is still removed but not as a death; a non-death removal gives
        // false in every case.
        tracker.getEntityManager().remove(entityId, death && !silence);
    }

    @Override
    public ByteBuffer toBytes() {
        // 6 bytes: the world ordinal, the 4-byte id, then 1 for a death or 0 otherwise.
        return ByteBuffer.allocate(6).put((byte) world.ordinal()).putInt(entityId).put((byte) (death ? 1 : 0));
    }

    public static class EntityRemoveTimeLineBuilder implements TimeLineBuilder {
        /**
         * world starts null and toBytes calls world.ordinal(), so setWorld must be called before
         * the built event is serialised.
         */
        private WorldTypes world;
        private int entityId;
        private boolean death;

        public EntityRemoveTimeLineBuilder setWorld(WorldTypes world) {
            this.world = world;
            return this;
        }

        public EntityRemoveTimeLineBuilder setEntityId(int entityId) {
            this.entityId = entityId;
            return this;
        }

        public EntityRemoveTimeLineBuilder setDeath(boolean death) {
            this.death = death;
            return this;
        }

        @Override
        public EntityRemoveTimeLine build() {
            return new EntityRemoveTimeLine(world, entityId, death);
        }
    }

    public static class EntityRemoveTimeLineFactory implements TimeLineFactorySingleton<EmptyIdentifier> {
        public static final EntityRemoveTimeLineFactory INSTANCE = new EntityRemoveTimeLineFactory();

        @Override
        public TimeLineType[] getInvertedTypes() {
            return new TimeLineType[0];
        }

        @Override
        public EntityRemoveTimeLineBuilder getBuilder() {
            return new EntityRemoveTimeLineBuilder();
        }

        @Override
        public EntityRemoveTimeLine getFromBytes(ByteBuffer buffer) {
            // Any non-zero last byte reads as a death; left-to-right argument evaluation keeps the
            // reads in the written order.
            return new EntityRemoveTimeLine(WorldTypes.values()[buffer.get()], buffer.getInt(), buffer.get() != 0);
        }

        @Override
        public void defaultExecute(OpponentPlayerTracker tracker, MinecraftServer server, EmptyIdentifier identifier) {
        }
    }
}
