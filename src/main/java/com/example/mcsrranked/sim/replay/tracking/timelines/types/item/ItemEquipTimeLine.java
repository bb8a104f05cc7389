/*
 * Records and replays what the player holds or wears in one equipment slot, stored as a slot byte,
 * an item raw id and an enchanted flag. The builder turns a class_1792 into its raw id with
 * method_10249; on playback createStack turns the id back into a class_1799 with method_10200, and
 * runTimeLine hands that stack to the replay player tracker for the slot taken from
 * class_1304.values(). ItemEntityTimeLine also calls the static createStack to build the stack of
 * a dropped item.
 */
package com.example.mcsrranked.sim.replay.tracking.timelines.types.item;

import com.example.mcsrranked.sim.replay.tracking.OpponentPlayerTracker;
import com.example.mcsrranked.sim.replay.tracking.timelines.TimeLineBuilder;
import com.example.mcsrranked.sim.replay.tracking.timelines.TimeLineFactorySingleton;
import com.example.mcsrranked.sim.replay.tracking.timelines.TimeLineType;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.TimeLine;
import com.example.mcsrranked.sim.replay.tracking.util.identifier.EmptyIdentifier;

import java.nio.ByteBuffer;

import net.minecraft.class_1304;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2378;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.server.MinecraftServer;

/**
 * An item in one of the player's equipment slots (EquipmentSlot ordinal: 0 main hand, 1 off hand,
 * 2 to 5 armour): [byte slot][int item raw id][byte enchanted].
 */
public class ItemEquipTimeLine extends TimeLine<EmptyIdentifier> {
    private final byte slot;
    private final int item;
    private final boolean enchanted;

    protected ItemEquipTimeLine(byte slot, int item, boolean enchanted) {
        super(TimeLineType.ITEM_EQUIP);
        this.slot = slot;
        this.item = item;
        this.enchanted = enchanted;
    }

    /**
     * A stack of the item; an enchanted one gets an empty enchantment entry so it shows the glint.
     */
    public static class_1799 createStack(int rawItem, boolean enchanted) {
        // The raw id written at record time is resolved through the same registry here, so
        // recorder and replayer must map ids to the same items.
        class_1799 stack = new class_1799(class_2378.field_11142.method_10200(rawItem));
        if (enchanted) {
            // The list holds a single empty class_2487 and is stored under the "Enchantments" key
            // of the tag returned by method_7948.
            class_2499 enchantments = new class_2499();
            enchantments.add(new class_2487());
            stack.method_7948().method_10566("Enchantments", enchantments);
        }
        return stack;
    }

    @Override
    public EmptyIdentifier getIdentifier() {
        return new EmptyIdentifier();
    }

    @Override
    public void runTimeLine(OpponentPlayerTracker tracker, MinecraftServer server, boolean silence) {
        // The slot byte indexes class_1304.values(); a negative value or one at or past the array
        // length is skipped, so a bad byte never throws here.
        if (slot >= 0 && slot < class_1304.values().length) {
            // A new stack is built each time the event is replayed, so no stack is shared between
            // replays.
            tracker.getReplayPlayerTracker().equip(class_1304.values()[slot], createStack(item, enchanted));
        }
    }

    @Override
    public ByteBuffer toBytes() {
        // 6 bytes: the slot, the 4-byte raw id, then 1 or 0 for enchanted.
        return ByteBuffer.allocate(6).put(slot).putInt(item).put((byte) (enchanted ? 1 : 0));
    }

    public static class ItemEquipTimeLineBuilder implements TimeLineBuilder {
        private byte slot;
        private int item;
        private boolean enchanted;

        public ItemEquipTimeLineBuilder setSlot(byte slot) {
            this.slot = slot;
            return this;
        }

        public ItemEquipTimeLineBuilder setItem(class_1792 item) {
            // Only the raw int is kept, so the item is stored by registry id rather than by
            // reference.
            this.item = class_2378.field_11142.method_10249(item);
            return this;
        }

        public ItemEquipTimeLineBuilder setEnchanted(boolean enchanted) {
            this.enchanted = enchanted;
            return this;
        }

        @Override
        public ItemEquipTimeLine build() {
            return new ItemEquipTimeLine(slot, item, enchanted);
        }
    }

    public static class ItemEquipTimeLineFactory implements TimeLineFactorySingleton<EmptyIdentifier> {
        public static final ItemEquipTimeLineFactory INSTANCE = new ItemEquipTimeLineFactory();

        @Override
        public TimeLineType[] getInvertedTypes() {
            return new TimeLineType[0];
        }

        @Override
        public ItemEquipTimeLineBuilder getBuilder() {
            return new ItemEquipTimeLineBuilder();
        }

        @Override
        public ItemEquipTimeLine getFromBytes(ByteBuffer buffer) {
            // Slot, id and flag are read in the written order through left-to-right argument
            // evaluation; any non-zero flag byte counts as enchanted.
            return new ItemEquipTimeLine(buffer.get(), buffer.getInt(), buffer.get() != 0);
        }

        @Override
        public void defaultExecute(OpponentPlayerTracker tracker, MinecraftServer server, EmptyIdentifier identifier) {
        }
    }
}
