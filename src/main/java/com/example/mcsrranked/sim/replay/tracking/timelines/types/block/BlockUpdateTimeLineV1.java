/*
 * Records one block change at a world position in a replay, converts it to and from bytes, and
 * applies it to the server world when the timeline runs. The factory reads a world ordinal, a
 * packed position, a raw block-state id and one event byte from a buffer. The constructor splits
 * that byte into an event type (the low bit) and a state value (the remaining bits). On run,
 * getUpdateType picks an UpdateEvent whose setter rebuilds the block state from the state value,
 * and UpdateEvent.getByte performs the reverse encoding.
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
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.class_1309;
import net.minecraft.class_2244;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2323;
import net.minecraft.class_2333;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2404;
import net.minecraft.class_2498;
import net.minecraft.class_2596;
import net.minecraft.class_2620;
import net.minecraft.class_2680;
import net.minecraft.class_2742;
import net.minecraft.class_2750;
import net.minecraft.class_2756;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_3612;
import net.minecraft.class_4770;
import net.minecraft.class_4969;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

@Deprecated
public class BlockUpdateTimeLineV1 extends PositionITimeLine<WorldPosIIdentifier> {
    /**
     * Raw block-state id as it was read; toBytes writes it back unchanged, so a round trip never
     * re-encodes the decoded state.
     */
    private final int rawBlock;
    private final class_2680 block;
    private final EventType eventType;
    private final byte stateValue;
    /**
     * The whole event byte, kept so it can be serialized exactly as it was received.
     */
    private final byte dataValue;

    /**
     * Splits eventData, for example 23 becomes eventType UPDATE (23 % 2 = 1) and stateValue 11 (23
     * / 2).
     */
    protected BlockUpdateTimeLineV1(WorldTypes world, long position, int block, byte eventData) {
        super(TimeLineType.BLOCK_UPDATE_V1, world, position);
        this.rawBlock = block;
        this.block = class_2248.method_9531(block);
        // eventData must be non-negative, because Java's % keeps the sign and values()[-1] would
        // throw.
        this.eventType = EventType.values()[eventData % 2];
        this.stateValue = (byte)(eventData / 2);
        this.dataValue = eventData;
    }

    public class_2680 getBlock() {
        return block;
    }

    @Override
    public WorldPosIIdentifier getIdentifier() {
        return new WorldPosIIdentifier(
                getWorld(),
                getBlockPos()
        );
    }

    @Override
    public void runTimeLine(OpponentPlayerTracker tracker, MinecraftServer server, boolean silence) {
        class_3218 world = getWorld().toWorld(server);
        // Passing null for both position and entity makes shouldUpdate true, so doors and updated
        // obsidian are matched here; blocks with no UpdateEvent are applied exactly as decoded.
        class_2680 blockState = Optional.ofNullable(getUpdateType(getEventType(), getBlock(), null, null))
                .map(updateEvent -> updateEvent.setter.update(getStateValue(), getBlock()))
                .orElse(getBlock());
        // Sound and packets below depend on this result, so nothing is played or sent when the
        // tracker reports no change.
        boolean result = tracker.updateBlockState(
                server,
                getIdentifier(),
                blockState
        );
        if (result) {
            ReplayEntityTracker<ReplayPlayerEntity> playerTracker = tracker.getReplayPlayerTracker().getEntityTracker();
            if (!silence && playerTracker.isVisible()) {
                // Only placements call method_6104 on the replay player and play a sound; UPDATE
                // events skip both but still send the packets.
                if (getEventType() == EventType.PLACE) {
                    playerTracker.getTarget().method_6104(playerTracker.getTarget().method_6058());
                    class_2498 blockSoundGroup = blockState.method_26231();
                    // Volume and pitch come from the state's sound group, for example group values
                    // 1.0 and 1.0 give volume 1.0 and pitch 0.8.
                    world.method_8396(null, getBlockPos(), blockState.method_26231().method_10598(), class_3419.field_15245, (blockSoundGroup.method_10597() + 1f) / 2f, blockSoundGroup.method_10599() * 0.8f);
                }
                // Every player in the target world receives a class_2620 for this position, built
                // with that player's own id.
                for (class_3222 serverPlayerEntity : world.method_18456()) {
                    serverPlayerEntity.field_13987.method_14364(new class_2620(serverPlayerEntity.method_5628(), getBlockPos(), -1));
                }
            }
        }
    }

    @Override
    public ByteBuffer toBytes() {
        // The super buffer is rewound so put copies its contents from the start.
        ByteBuffer superBuffer = (ByteBuffer) super.toBytes().rewind();
        // The extra 5 bytes hold the int block id and the event byte, the same order getFromBytes
        // reads them; the returned buffer's position is left at its end.
        return ByteBuffer.allocate(superBuffer.remaining() + 5).put(superBuffer).putInt(rawBlock).put(getDataValue());
    }

    public EventType getEventType() {
        return eventType;
    }

    public byte getStateValue() {
        return stateValue;
    }

    public byte getDataValue() {
        return dataValue;
    }

    @Deprecated
    public enum EventType {
        PLACE, UPDATE
    }

    @Deprecated
    public static BlockUpdateTimeLineV1.UpdateEvent getUpdateType(EventType eventType, class_2680 state, @Nullable class_2338 blockPos, @Nullable class_1309 entity) {
        // Lazy, so it is only evaluated by the door and obsidian checks; it is true when both
        // arguments are null, or when both are present and the entity's position is within 32.0 of
        // blockPos by method_19771, and false when only one is null.
        Supplier<Boolean> shouldUpdate = () -> (entity == null && blockPos == null) || (entity != null && blockPos != null && entity.method_24515().method_19771(blockPos, 32.0));
        // Checks run in order and the first match wins; the first five only apply to UPDATE
        // events.
        if (state.method_26204() == class_2246.field_10124 && eventType == EventType.UPDATE) {
            return BlockUpdateTimeLineV1.UpdateEvent.AIR;
        }
        if (state.method_26204() instanceof class_4770 && eventType == EventType.UPDATE) {
            return BlockUpdateTimeLineV1.UpdateEvent.FIRE;
        }
        if (state.method_26204() == class_2246.field_10027 && eventType == EventType.UPDATE) {
            return BlockUpdateTimeLineV1.UpdateEvent.END_PORTAL;
        }
        if (state.method_26204() == class_2246.field_10398 && eventType == EventType.UPDATE) {
            return BlockUpdateTimeLineV1.UpdateEvent.END_PORTAL_FRAME;
        }
        if (state.method_26204() == class_2246.field_23152 && eventType == EventType.UPDATE) {
            return BlockUpdateTimeLineV1.UpdateEvent.RESPAWN_ANCHOR_UPDATE;
        }
        // Beds match for either event type.
        if (state.method_26204() instanceof class_2244) {
            return BlockUpdateTimeLineV1.UpdateEvent.BED_UPDATE;
        }
        if (state.method_26204() instanceof class_2323 && shouldUpdate.get()) {
            return BlockUpdateTimeLineV1.UpdateEvent.DOOR_UPDATE;
        }
        // Fluids and obsidian are only matched on PLACE, except obsidian updates that pass
        // shouldUpdate.
        if (state.method_26204() instanceof class_2404 && eventType == EventType.PLACE) {
            return BlockUpdateTimeLineV1.UpdateEvent.FLUID;
        }
        if (state.method_26204() == class_2246.field_10540 && eventType == EventType.PLACE) {
            return BlockUpdateTimeLineV1.UpdateEvent.OBSIDIAN;
        }
        if (state.method_26204() == class_2246.field_10540 && eventType == EventType.UPDATE && shouldUpdate.get()) {
            return BlockUpdateTimeLineV1.UpdateEvent.OBSIDIAN;
        }
        return null;
    }

    @Deprecated
    public enum UpdateEvent {
        /**
         * Any class_4770 block other than field_10036 is replaced by field_10036's default state;
         * the value is ignored.
         */
        FIRE(
                state -> (byte)0,
                (value, state) -> state.method_26204() == class_2246.field_10036 ? state : class_2246.field_10036.method_9564()
        ),
        /**
         * Encodes part ordinal plus horizontal direction index times 2, for example 5 decodes to
         * part index 1 and direction index 2; the setter always builds on field_10120, ignoring
         * the given block.
         */
        BED_UPDATE(
                state -> (byte)(state.method_11654(class_2244.field_9967).ordinal() + (((class_2350)state.method_11654(class_2244.field_11177)).method_10161() * 2)),
                (value, state) -> class_2246.field_10120.method_9564().method_11657(class_2244.field_9967, class_2742.values()[value % 2]).method_11657(class_2244.field_11177, class_2350.method_10139(value / 2))
        ),
        /**
         * Encodes facing index (0 to 3), plus 4, 8 and 16 for the three other properties, so
         * values stay within 0 to 31 and getByte stays below 64.
         */
        DOOR_UPDATE(
                state -> (byte)(((class_2350)state.method_11654(class_2323.field_10938)).method_10161() + (state.method_11654(class_2323.field_10941).ordinal() * 4) + (state.method_11654(class_2323.field_10946).ordinal() * 8) + (state.method_11654(class_2323.field_10945) ? 16 : 0)),
                (value, state) -> {
                    int intValue = value;
                    // A null state falls back to field_10149, while runTimeLine passes the decoded
                    // block so the door type is kept; for example 27 sets field_10945 true, then
                    // field_12607 for 11, field_12588 for 3, and facing index 3.
                    class_2680 result = state == null ? class_2246.field_10149.method_9564() : state;
                    result = result.method_11657(class_2323.field_10945, intValue >= 16);
                    if (intValue >= 16)
                        intValue -= 16;
                    result = result.method_11657(class_2323.field_10946, intValue >= 8 ? class_2756.field_12607 : class_2756.field_12609);
                    if (intValue >= 8)
                        intValue -= 8;
                    result = result.method_11657(class_2323.field_10941, intValue >= 4 ? class_2750.field_12586 : class_2750.field_12588);
                    if (intValue >= 4)
                        intValue -= 4;
                    return result.method_11657(class_2323.field_10938, class_2350.method_10139(intValue));
                }
        ),
        /**
         * Stores the boolean property as 1 or 0; any non-zero value restores true.
         */
        END_PORTAL_FRAME(
                state -> {
                    Boolean filledState = (state.method_11654(class_2333.field_10958));
                    return (byte)(filledState ? 1 : 0);
                },
                (value, state) -> class_2246.field_10398.method_9564().method_11657(class_2333.field_10958, value != 0)
        ),
        END_PORTAL(
                state -> (byte)0,
                (value, state) -> class_2246.field_10027.method_9564()
        ),
        /**
         * Stores the integer property directly in the byte and restores it with intValue.
         */
        RESPAWN_ANCHOR_UPDATE(
                state -> ((Integer)state.method_11654(class_4969.field_23153)).byteValue(),
                (value, state) -> class_2246.field_23152.method_9564().method_11657(class_4969.field_23153, value.intValue())
        ),
        AIR(
                state -> (byte)0,
                (value, state) -> class_2246.field_10124.method_9564()
        ),
        OBSIDIAN(
                state -> (byte)0,
                (value, state) -> class_2246.field_10540.method_9564()
        ),
        /**
         * 0 means the block is field_10382; any other value rebuilds from field_15908's default
         * fluid state instead of field_15910's.
         */
        FLUID(
                state -> (byte)(state.method_26204() != class_2246.field_10382 ? 1 : 0),
                (value, state) -> value == 0 ? class_3612.field_15910.method_15785().method_15759() : class_3612.field_15908.method_15785().method_15759()
        );

        /**
         * Encodes a state into the value packed above the event bit; setter performs the reverse
         * from that value.
         */
        private final Function<class_2680, Byte> getter;
        private final UpdateEvent.StateUpdater setter;

        UpdateEvent(Function<class_2680, Byte> getter, UpdateEvent.StateUpdater setter) {
            this.getter = getter;
            this.setter = setter;
        }

        private interface StateUpdater {
            class_2680 update(Byte value, @Nullable class_2680 state);
        }

        /**
         * Produces the byte the constructor splits, for example getter value 11 with UPDATE gives
         * 11 * 2 + 1 = 23.
         */
        public byte getByte(BlockUpdateTimeLineV1.EventType eventType, class_2680 blockState) {
            return (byte)(this.getter.apply(blockState) * 2 + eventType.ordinal());
        }
    }

    @Deprecated
    public static class BlockUpdateTimeLineBuilder implements TimeLineBuilder {
        /**
         * Unset fields stay at their defaults (null world, zero position, block id and data) when
         * build is called.
         */
        private WorldTypes world;
        private long position;
        private int block;
        private byte dataValue;

        public BlockUpdateTimeLineBuilder setWorld(WorldTypes world) {
            this.world = world;
            return this;
        }

        /**
         * Stored packed as a long via method_10063, the same form the constructor and getFromBytes
         * take.
         */
        public BlockUpdateTimeLineBuilder setPosition(class_2338 position) {
            this.position = position.method_10063();
            return this;
        }

        /**
         * Stored as a raw id, which the constructor turns back into a state with method_9531.
         */
        public BlockUpdateTimeLineBuilder setBlock(class_2680 block) {
            this.block = class_2248.method_9507(block);
            return this;
        }

        /**
         * Expects the combined byte from UpdateEvent.getByte, not the bare state value.
         */
        public BlockUpdateTimeLineBuilder setDataValue(byte dataValue) {
            this.dataValue = dataValue;
            return this;
        }

        @Override
        public BlockUpdateTimeLineV1 build() {
            return new BlockUpdateTimeLineV1(world, position, block, dataValue);
        }
    }

    @Deprecated
    public static class BlockUpdateTimeLineFactory implements TimeLineFactorySingleton<WorldPosIIdentifier> {
        /**
         * Shared instance; the factory holds no state.
         */
        public static final BlockUpdateTimeLineFactory INSTANCE = new BlockUpdateTimeLineFactory();

        @Override
        public TimeLineType[] getInvertedTypes() {
            // Lists the timeline types this factory reports as inverted, including its own type
            // and both block update versions.
            return new TimeLineType[] { TimeLineType.BLOCK_BREAK, TimeLineType.BLOCK_UPDATE_V1, TimeLineType.BLOCK_UPDATE_V2, TimeLineType.BLOCK_REMOVE };
        }

        @Override
        public BlockUpdateTimeLineV1.BlockUpdateTimeLineBuilder getBuilder() {
            return new BlockUpdateTimeLineV1.BlockUpdateTimeLineBuilder();
        }

        @Override
        public BlockUpdateTimeLineV1 getFromBytes(ByteBuffer buffer) {
            // Argument evaluation order fixes the read order: world ordinal byte, long position,
            // int block id, event byte.
            return new BlockUpdateTimeLineV1(
                    WorldTypes.values()[buffer.get()],
                    buffer.getLong(),
                    buffer.getInt(),
                    buffer.get()
            );
        }

        @Override
        public void defaultExecute(OpponentPlayerTracker tracker, MinecraftServer server, WorldPosIIdentifier param) {
            // Leaves the state change to the tracker's processor, keyed by the world and position
            // identifier.
            tracker.getProcessor().resetBlockState(
                    server,
                    param
            );
        }
    }
}
