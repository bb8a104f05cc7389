/*
 * Checks timeline encodings by building buffers in each type's byte layout, reading them through
 * the type's factory and writing them back with toBytes; assertRoundTrip requires that every input
 * byte is consumed and that the output is identical. One builder-made position timeline also fixes
 * the field order on the write side, and two asserts fix the type id range. A batch from
 * PersonalPlayerTracker.encodeBatch is decompressed, its UUID header is read, and the rest is fed
 * to an OpponentPlayerTracker, whose maps then show each entry at its tick. ReplayTestPaths.setUp
 * runs once before any of this.
 */
package com.example.mcsrranked.sim.replay.tracking;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mcsrranked.sim.model.BasePlayer;
import com.example.mcsrranked.sim.replay.ReplayProcessor;
import com.example.mcsrranked.sim.replay.ReplayTestPaths;
import com.example.mcsrranked.sim.replay.file.ReplayManager;
import com.example.mcsrranked.sim.replay.tracking.timelines.TimeLineType;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.TimeLine;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.player.PlayerPositionTimeLine;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.player.PlayerRemoveTimeLine;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.player.PlayerSpawnTimeLine;
import com.example.mcsrranked.sim.replay.tracking.util.WorldTypes;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1160;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Each kind of timeline encoding reads back to the same bytes, and a recorded batch reads back
 * into a player's timelines.
 */
class TimeLineEncodingTest {
    @BeforeAll
    static void useTempFolders() throws IOException {
        ReplayTestPaths.setUp();
    }

    /**
     * Reads the bytes with the type's factory, checks all were consumed, writes them again.
     */
    private static void assertRoundTrip(TimeLineType type, ByteBuffer written) {
        // array() returns the whole backing array whatever the buffer's position, so every caller
        // must allocate exactly the encoded length: 14 for BLOCK_UPDATE_V1 is 1 + 8 + 4 + 1 bytes.
        byte[] bytes = written.array();
        // The put calls left the written buffer's position at its end, so a fresh wrapper is
        // needed for the factory to start reading at byte 0.
        ByteBuffer in = ByteBuffer.wrap(bytes);
        TimeLine<?> timeLine = type.getFactory().getFromBytes(in);
        // If a layout is longer than the factory reads, bytes are left over and this fails; a
        // shorter one makes the read run past the end and throw instead.
        assertFalse(in.hasRemaining(), type + " left bytes unread");
        assertEquals(type, timeLine.getType());
        // rewind resets the position before the compare; since array() is the full backing array,
        // toBytes must also allocate exactly the read length.
        assertArrayEquals(bytes, ((ByteBuffer) timeLine.toBytes().rewind()).array(), type + " wrote other bytes");
    }

    @Test
    void blockPositionEncodings() {
        // Every byte of this value differs, so a reader that swaps byte order or reads the wrong
        // width gives another long.
        long pos = 0x0123_4567_89AB_CDEFL;
        // Both block update versions take a byte, a long, an int and a byte: 1 + 8 + 4 + 1 = 14.
        assertRoundTrip(TimeLineType.BLOCK_UPDATE_V1, ByteBuffer.allocate(14).put((byte) 1).putLong(pos).putInt(42).put((byte) 7));
        assertRoundTrip(TimeLineType.BLOCK_UPDATE_V2, ByteBuffer.allocate(14).put((byte) 2).putLong(pos).putInt(4242).put((byte) 0));
        assertRoundTrip(TimeLineType.BLOCK_BREAK, ByteBuffer.allocate(9).put((byte) 0).putLong(pos));
        assertRoundTrip(TimeLineType.BLOCK_PROGRESS, ByteBuffer.allocate(10).put((byte) 0).putLong(pos).put((byte) 9));
        // The negated position makes the high bit set, so sign handling of the long is covered
        // too.
        assertRoundTrip(TimeLineType.CHEST_ANIMATION, ByteBuffer.allocate(10).put((byte) 0).putLong(-pos).put((byte) 1));
    }

    @Test
    void floatPositionEncodings() {
        // One byte then five floats: 1 + 5 × 4 = 21.
        assertRoundTrip(TimeLineType.PLAYER_POSITION, ByteBuffer.allocate(21).put((byte) 1).putFloat(1.5f).putFloat(64f).putFloat(-3.25f).putFloat(90f).putFloat(-12.5f));
        // One byte, five floats and two ints: 1 + 20 + 8 = 29.
        assertRoundTrip(TimeLineType.ENTITY_ADD, ByteBuffer.allocate(29).put((byte) 0).putFloat(1f).putFloat(2f).putFloat(3f).putFloat(4f).putFloat(5f).putInt(77).putInt(12));
        assertRoundTrip(TimeLineType.EXPLOSION_EFFECT, ByteBuffer.allocate(17).put((byte) 2).putFloat(8f).putFloat(70f).putFloat(-8f).putFloat(6f));
        assertRoundTrip(TimeLineType.PLAYER_POSITION_LOOK, ByteBuffer.allocate(9).put((byte) 0).putFloat(181f).putFloat(-90f));

        // Built through the builder rather than from bytes, so the reads below fix the order
        // toBytes writes in: world ordinal, x, y, z, yaw, pitch.
        PlayerPositionTimeLine built = PlayerPositionTimeLine.PlayerPositionTimeLineFactory.INSTANCE.getBuilder()
                .setWorld(WorldTypes.END).setPosition(new class_1160(10.5f, 65f, -0.5f)).setYaw(45f).setPitch(10f).build();
        ByteBuffer bytes = (ByteBuffer) built.toBytes().rewind();
        assertEquals(WorldTypes.END.ordinal(), bytes.get());
        assertEquals(10.5f, bytes.getFloat());
        assertEquals(65f, bytes.getFloat());
        assertEquals(-0.5f, bytes.getFloat());
        assertEquals(45f, bytes.getFloat());
        assertEquals(10f, bytes.getFloat());
    }

    @Test
    void velocityAndDoubleEncodings() {
        // 1 byte, eight floats (32), two ints (8), one byte and three doubles (24) add up to 66.
        ByteBuffer projectile = ByteBuffer.allocate(66).put((byte) 1).putFloat(1f).putFloat(2f).putFloat(3f).putFloat(0.1f).putFloat(-0.2f).putFloat(0.3f)
                .putFloat(30f).putFloat(-5f).putInt(901).putInt(33).put((byte) 1).putDouble(0.01).putDouble(-0.02).putDouble(0.03);
        assertRoundTrip(TimeLineType.PROJECTILE_ENTITY, projectile);
        // One byte, eight floats and two ints: 1 + 32 + 8 = 41.
        assertRoundTrip(TimeLineType.ITEM_ENTITY, ByteBuffer.allocate(41).put((byte) 0).putFloat(1f).putFloat(2f).putFloat(3f).putFloat(0f).putFloat(0.2f).putFloat(0f)
                .putFloat(0f).putFloat(180f).putInt(5).putInt(640));
    }

    @Test
    void primitiveAndEmptyEncodings() {
        assertRoundTrip(TimeLineType.ITEM_EQUIP, ByteBuffer.allocate(6).put((byte) 5).putInt(713).put((byte) 1));
        assertRoundTrip(TimeLineType.DRAGON_HEALTH, ByteBuffer.allocate(4).putInt(197));
        // A negative int here checks that the value is read back signed.
        assertRoundTrip(TimeLineType.ENTITY_REMOVE, ByteBuffer.allocate(6).put((byte) 1).putInt(-3).put((byte) 1));
        assertRoundTrip(TimeLineType.PLAYER_POSE, ByteBuffer.allocate(1).put((byte) 3));
        assertRoundTrip(TimeLineType.PLAYER_REMOVE, ByteBuffer.allocate(2).put((byte) 2).put((byte) 1));
        // A zero-length buffer: the factory must read nothing and toBytes must write nothing.
        assertRoundTrip(TimeLineType.DRAGON_DEATH, ByteBuffer.allocate(0));
        // Ids are stored, so they stay fixed.
        assertEquals(0, TimeLineType.BLOCK_UPDATE_V1.getId());
        // The highest id that the next line still accepts must map to PLAYER_SPAWN, so a new type
        // added after it changes what this assertion expects.
        assertEquals(TimeLineType.PLAYER_SPAWN, TimeLineType.byId(TimeLineType.values().length - 1));
        // One past the last id must fail with IllegalArgumentException rather than an array index
        // error.
        assertThrows(IllegalArgumentException.class, () -> TimeLineType.byId(TimeLineType.values().length));
    }

    @Test
    void batchReadsBackIntoTheTracker() throws Exception {
        // A random id, so the header check cannot pass on a zero value.
        UUID uuid = UUID.randomUUID();
        TimeLine<?> spawn = PlayerSpawnTimeLine.PlayerSpawnTimeLineFactory.INSTANCE.getBuilder()
                .setWorld(WorldTypes.NETHER).setPosition(new class_1160(0f, 70f, 0f)).build();
        TimeLine<?> death = PlayerRemoveTimeLine.PlayerRemoveTimeLineFactory.INSTANCE.getBuilder()
                .setWorld(WorldTypes.NETHER).setDeath(true).build();
        // Two entries, a spawn at tick 3 and a death at tick 40; the tracker checks below follow
        // from these ticks.
        byte[] payload = PersonalPlayerTracker.encodeBatch(uuid, List.of(new PersonalPlayerTracker.Entry(3, spawn), new PersonalPlayerTracker.Entry(40, death)));

        // The payload is compressed; after decompressing it, the first 16 bytes are the UUID, and
        // Java's left-to-right argument order makes the first getLong the most significant half.
        ByteBuffer plain = ByteBuffer.wrap(ReplayManager.decompress(payload));
        assertEquals(uuid, new UUID(plain.getLong(), plain.getLong()));
        OpponentPlayerTracker tracker = new OpponentPlayerTracker(new ReplayProcessor(), new BasePlayer(uuid, "P", "xx", 0));
        assertFalse(tracker.isActive());
        // The buffer is handed on positioned just past the 16-byte UUID header.
        tracker.receiveOpponentTimeLine(plain);

        assertTrue(tracker.isActive());
        // The later of the two entries, tick 40, becomes the last tick.
        assertEquals(40, tracker.getLastTicks());
        // Only the spawn at tick 3 adds a dimension entry; the remove entry at tick 40 does not
        // appear here.
        assertEquals(Map.of(3, WorldTypes.NETHER), tracker.playerDimensionCache);
        // The remove built with setDeath(true) is recorded as true at its own tick, 40.
        assertEquals(Map.of(40, true), tracker.deathTickMap);
    }
}
