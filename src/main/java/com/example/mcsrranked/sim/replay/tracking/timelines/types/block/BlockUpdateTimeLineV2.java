/*
 * Records a block placed or changed at one position as its raw state id plus an event kind. On
 * replay it decodes the id with class_2248.method_9531 and passes the state to the tracker's
 * updateBlockState. When that returns true, the run is not silenced and the replay player is
 * visible, a PLACE event calls method_6104 on the player and plays the state's sound-group sound,
 * and every event then clears break cracks through BlockProgressTimeLine.sendProgress.
 * getUpdateType decides which changes get recorded by delegating to BlockUpdateTimeLineV1 and
 * mapping its result by name.
 */
package com.example.mcsrranked.sim.replay.tracking.timelines.types.block;

import com.example.mcsrranked.sim.replay.ReplayEntityTracker;
import com.example.mcsrranked.sim.replay.render.ReplayPlayerEntity;
import com.example.mcsrranked.sim.replay.tracking.OpponentPlayerTracker;
import com.example.mcsrranked.sim.replay.tracking.timelines.TimeLineBuilder;
import com.example.mcsrranked.sim.replay.tracking.timelines.TimeLineFactorySingleton;
import com.example.mcsrranked.sim.replay.tracking.timelines.TimeLineType;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.PositionITimeLine;
import com.example.mcsrranked.sim.replay.tracking.util.WorldTypes;
import com.example.mcsrranked.sim.replay.tracking.util.identifier.WorldPosIIdentifier;

import java.nio.ByteBuffer;

import net.minecraft.class_1309;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2498;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3419;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

/**
 * A block placed or changed, stored with its full raw state id:
 * [world byte][BlockPos long][int raw state][byte EventType ordinal].
 */
public class BlockUpdateTimeLineV2 extends PositionITimeLine<WorldPosIIdentifier> {
    /**
     * Types that set the block state at a position; the latest of them decides the state.
     */
    @SuppressWarnings("deprecation")
    static final TimeLineType[] BLOCK_STATE_TYPES = {TimeLineType.BLOCK_BREAK, TimeLineType.BLOCK_UPDATE_V1, TimeLineType.BLOCK_UPDATE_V2, TimeLineType.BLOCK_REMOVE};

    /**
     * Written as the int from class_2248.method_9507, and turned back into a state by getBlock on
     * each call.
     */
    private final int rawBlock;
    private final EventType eventType;

    protected BlockUpdateTimeLineV2(WorldTypes world, long position, int rawBlock, EventType eventType) {
        super(TimeLineType.BLOCK_UPDATE_V2, world, position);
        this.rawBlock = rawBlock;
        this.eventType = eventType;
    }

    public class_2680 getBlock() {
        return class_2248.method_9531(rawBlock);
    }

    @Override
    public WorldPosIIdentifier getIdentifier() {
        return new WorldPosIIdentifier(getWorld(), getBlockPos());
    }

    @Override
    public void runTimeLine(OpponentPlayerTracker tracker, MinecraftServer server, boolean silence) {
        class_2680 state = getBlock();
        // Stops unless updateBlockState returns true, and stops when seeking. A silenced run
        // therefore neither plays the sound nor clears the cracks.
        if (!tracker.updateBlockState(server, getIdentifier(), state) || silence) {
            return;
        }
        ReplayEntityTracker<ReplayPlayerEntity> player = tracker.getReplayPlayerTracker().getEntityTracker();
        // When the replay player is hidden, the state change stands but no sound plays and the
        // cracks are left as they were.
        if (!player.isVisible()) {
            return;
        }
        class_3218 world = getWorld().toWorld(server);
        if (eventType == EventType.PLACE) {
            player.getTarget().method_6104(player.getTarget().method_6058());
            class_2498 sounds = state.method_26231();
            // Of the two sound-group floats, the first becomes (v + 1) / 2, so 1.0 stays 1.0 and
            // 0.5 becomes 0.75. The second is scaled by 0.8, so 1.0 becomes 0.8.
            world.method_8396(null, getBlockPos(), sounds.method_10598(), class_3419.field_15245, (sounds.method_10597() + 1f) / 2f, sounds.method_10599() * 0.8f);
        }
        // The -1 clears the cracks at this position for both PLACE and UPDATE events.
        BlockProgressTimeLine.sendProgress(tracker, world, getBlockPos(), -1);
    }

    @Override
    public ByteBuffer toBytes() {
        ByteBuffer position = (ByteBuffer) super.toBytes().rewind();
        // The rewound nine-byte prefix, four bytes of state id and one event byte make 14 bytes.
        // The event is stored by ordinal, so PLACE and UPDATE must keep their order.
        return ByteBuffer.allocate(position.remaining() + 5).put(position).putInt(rawBlock).put((byte) eventType.ordinal());
    }

    public enum EventType {
        PLACE, UPDATE
    }

    /**
     * The kinds of block change worth recording; same names and rules as the V1 events.
     */
    public enum UpdateEvent {
        /**
         * The names must match BlockUpdateTimeLineV1.UpdateEvent one for one, because
         * getUpdateType converts with valueOf, which throws IllegalArgumentException for any name
         * missing here.
         */
        FIRE, BED_UPDATE, DOOR_UPDATE, END_PORTAL_FRAME, END_PORTAL, RESPAWN_ANCHOR_UPDATE, AIR, OBSIDIAN, FLUID
    }

    /**
     * Null when the change is not recorded.
     */
    @SuppressWarnings("deprecation")
    public static UpdateEvent getUpdateType(EventType eventType, class_2680 state, @Nullable class_2338 blockPos, @Nullable class_1309 entity) {
        // The EventType is converted to V1's by name, so V1's EventType needs PLACE and UPDATE
        // constants. A null result from V1 stays null.
        BlockUpdateTimeLineV1.UpdateEvent event = BlockUpdateTimeLineV1.getUpdateType(
                BlockUpdateTimeLineV1.EventType.valueOf(eventType.name()), state, blockPos, entity);
        return event == null ? null : UpdateEvent.valueOf(event.name());
    }

    public static class BlockUpdateTimeLineBuilder implements TimeLineBuilder {
        private WorldTypes world;
        private long position;
        private int block;
        /**
         * Defaults to UPDATE, so a build without setPlaced records no place sound and no
         * method_6104 call.
         */
        private EventType eventType = EventType.UPDATE;

        public BlockUpdateTimeLineBuilder setWorld(WorldTypes world) {
            this.world = world;
            return this;
        }

        public BlockUpdateTimeLineBuilder setPosition(class_2338 position) {
            this.position = position.method_10063();
            return this;
        }

        public BlockUpdateTimeLineBuilder setBlock(class_2680 block) {
            this.block = class_2248.method_9507(block);
            return this;
        }

        public BlockUpdateTimeLineBuilder setPlaced(EventType eventType) {
            this.eventType = eventType;
            return this;
        }

        @Override
        public BlockUpdateTimeLineV2 build() {
            return new BlockUpdateTimeLineV2(world, position, block, eventType);
        }
    }

    public static class BlockUpdateTimeLineFactory implements TimeLineFactorySingleton<WorldPosIIdentifier> {
        public static final BlockUpdateTimeLineFactory INSTANCE = new BlockUpdateTimeLineFactory();

        @Override
        public TimeLineType[] getInvertedTypes() {
            return BLOCK_STATE_TYPES;
        }

        @Override
        public BlockUpdateTimeLineBuilder getBuilder() {
            return new BlockUpdateTimeLineBuilder();
        }

        @Override
        public BlockUpdateTimeLineV2 getFromBytes(ByteBuffer buffer) {
            // Reads the world byte, the long, the int and the event byte in that order, the same
            // order toBytes wrote them.
            return new BlockUpdateTimeLineV2(WorldTypes.values()[buffer.get()], buffer.getLong(), buffer.getInt(), EventType.values()[buffer.get()]);
        }

        @Override
        public void defaultExecute(OpponentPlayerTracker tracker, MinecraftServer server, WorldPosIIdentifier identifier) {
            tracker.getProcessor().resetBlockState(server, identifier);
        }
    }
}
