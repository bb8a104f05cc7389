package com.example.mcsrranked.sim.replay.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mcsrranked.sim.model.MatchOption;
import com.example.mcsrranked.sim.model.MatchSplit;
import com.example.mcsrranked.sim.model.MatchType;
import com.example.mcsrranked.sim.replay.ReplayProcessor;
import com.example.mcsrranked.sim.replay.tracking.OpponentPlayerTracker;
import com.example.mcsrranked.sim.replay.tracking.PersonalPlayerTracker;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.player.PlayerRemoveTimeLine;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.player.PlayerSpawnTimeLine;
import com.example.mcsrranked.sim.replay.tracking.util.WorldTypes;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.SecretKey;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1160;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A replay saved as LocalReplayRecorder saves it opens again and plays back its timelines; names
 * are checked and old replays pruned.
 */
class ReplayFileTest {
    @TempDir
    static Path home;

    @BeforeAll
    static void useTempFolders() {
        // The replay folder is chosen once, from user.home or the game dir: both point here.
        System.setProperty("user.home", home.toString());
        FabricLoader.init(home.resolve("game"));
        Assumptions.assumeTrue(ReplayManager.REPLAY_FILE_PATH.startsWith(home), "replay folder was set up outside this test");
    }

    private static void putEntry(ZipOutputStream zip, String name, byte[] data) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }

    /**
     * Writes matchId.rrf the way LocalReplayRecorder does, with one batch encrypted under key and
     * metaKey as the meta's symmetricKey.
     */
    private static File writeReplay(int matchId, UUID player, String key, String metaKey) throws Exception {
        SecretKey secretKey = ReplayManager.toSecretKey(key);
        byte[] batch = PersonalPlayerTracker.encodeBatch(player, List.of(
                new PersonalPlayerTracker.Entry(0, PlayerSpawnTimeLine.PlayerSpawnTimeLineFactory.INSTANCE.getBuilder()
                        .setWorld(WorldTypes.OVERWORLD).setPosition(new class_1160(0.5f, 64f, 0.5f)).build()),
                new PersonalPlayerTracker.Entry(100, PlayerRemoveTimeLine.PlayerRemoveTimeLineFactory.INSTANCE.getBuilder()
                        .setWorld(WorldTypes.OVERWORLD).setDeath(true).build())));
        byte[] chunk = ReplayManager.encryptByteBuffer(secretKey, batch, false);
        assertEquals(0, chunk.length % 16);

        JsonObject meta = new JsonObject();
        meta.addProperty("version", 32);
        meta.addProperty("matchId", matchId);
        meta.addProperty("date", 1_700_000_000_000L);
        meta.addProperty("matchType", MatchType.CASUAL.getID());
        meta.addProperty("overworldSeed", MatchOption.encodeWireSeedLong(123L));
        meta.add("netherSeed", null);
        meta.addProperty("theEndSeed", MatchOption.encodeWireSeedLong(-5L));
        meta.addProperty("symmetricKey", metaKey);
        JsonObject result = new JsonObject();
        result.addProperty("uuid", player.toString());
        result.addProperty("time", 300_000L);
        meta.add("result", result);
        JsonArray players = new JsonArray();
        JsonObject p = new JsonObject();
        p.addProperty("uuid", player.toString());
        p.addProperty("nickname", "Runner");
        p.addProperty("country", "se");
        p.addProperty("elo", 1500);
        players.add(p);
        meta.add("players", players);

        JsonArray timelines = new JsonArray();
        JsonObject row = new JsonObject();
        row.addProperty("uuid", player.toString());
        row.addProperty("type", MatchSplit.ENTER_NETHER.getType());
        row.addProperty("time", 1000L);
        row.add("data", new JsonArray());
        row.addProperty("shown", false);
        timelines.add(row);

        Path path = ReplayManager.REPLAY_FILE_PATH.resolve(matchId + ".rrf");
        Files.createDirectories(path.getParent());
        try (OutputStream out = Files.newOutputStream(path); ZipOutputStream zip = new ZipOutputStream(out)) {
            putEntry(zip, "meta.json", meta.toString().getBytes(StandardCharsets.UTF_8));
            putEntry(zip, "timelines.json", timelines.toString().getBytes(StandardCharsets.UTF_8));
            putEntry(zip, "replay.rpd", ByteBuffer.allocate(4 + chunk.length).putInt(chunk.length).put(chunk).array());
        }
        return path.toFile();
    }

    @Test
    void savedReplayOpensAndPlaysBack() throws Exception {
        UUID player = UUID.randomUUID();
        String key = ReplayManager.createLocalSignedKey();
        assertEquals(key, ReplayManager.ensureReplaySignedKey(key));
        assertNotNull(ReplayManager.toSecretKey(ReplayManager.ensureReplaySignedKey("")));
        File written = writeReplay(42, player, key, key);

        ReplayRecordFile file = ReplayManager.convertReplayFile(written);
        assertEquals("42", file.getName());
        ReplayRecordFile.Meta meta = file.getMeta();
        assertEquals(42, meta.getMatchID());
        assertEquals(MatchType.CASUAL, meta.getMatchType());
        assertEquals(1_700_000_000_000L, meta.getDate().getTime());
        assertEquals(key, meta.getSymmetricKey());
        assertEquals(player, meta.getResult().getWinner());
        assertEquals("Runner", meta.getPlayers().get(0).getNickname());
        assertEquals(123L, meta.getOverworldSeed());
        assertEquals(123L, meta.getNetherSeed());
        assertEquals(-5L, meta.getTheEndSeed());

        ReplayProcessor processor = file.getProcessor();
        assertTrue(processor.isFromReplayFile());
        assertEquals(100, processor.getMaxTrackerTick());
        assertEquals(3000.0, processor.getFileReplayMsPerTick());
        OpponentPlayerTracker tracker = processor.getTracker(player).orElseThrow();
        assertEquals(100, tracker.getLastTicks());
        assertTrue(tracker.deathTickMap.get(100));
        assertEquals(MatchSplit.ENTER_NETHER, tracker.getMatchSplitData(20).getSplit());
        assertEquals(MatchSplit.STARTED, tracker.getMatchSplitData(19).getSplit());

        assertEquals(1, ReplayManager.readTimelinesFromRrf(42, "42").size());
        file.setName("my run");
        assertEquals("my run", file.getName());
        assertFalse(written.exists());
        assertEquals(file.getFile(), ReplayManager.resolveLocalReplayFile(42, "42"));
        ReplayManager.deleteReplayForMatch(42);
        assertNull(ReplayManager.resolveLocalReplayFile(42, "42"));
    }

    @Test
    void replayWithoutUsableKeyIsNotPlayed() throws Exception {
        ReplayRecordFile file = ReplayManager.convertReplayFile(writeReplay(7, UUID.randomUUID(), ReplayManager.createLocalSignedKey(), "not a key"));
        assertThrows(IOException.class, file::getProcessor);
        Files.delete(file.getFile().toPath());
    }

    @Test
    void replayNames() {
        assertTrue(ReplayManager.isValidReplayName("Match 42 - best run"));
        assertTrue(ReplayManager.isValidReplayName("a".repeat(64)));
        assertFalse(ReplayManager.isValidReplayName("a".repeat(65)));
        assertFalse(ReplayManager.isValidReplayName(""));
        assertFalse(ReplayManager.isValidReplayName("   "));
        assertFalse(ReplayManager.isValidReplayName(".."));
        assertFalse(ReplayManager.isValidReplayName("../42"));
        assertFalse(ReplayManager.isValidReplayName("a\\b"));
        assertFalse(ReplayManager.isValidReplayName("what?"));
        assertFalse(ReplayManager.isValidReplayName(null));
    }

    @Test
    void oldestReplaysArePruned() throws IOException {
        Path folder = ReplayManager.REPLAY_FILE_PATH;
        Files.createDirectories(folder);
        int count = ReplayManager.MAX_REPLAY_FILES + 2;
        for (int i = 0; i < count; i++) {
            Path file = folder.resolve("prune-" + i + ".rrf");
            Files.write(file, new byte[0]);
            file.toFile().setLastModified(1_000_000_000_000L + i * 1000L);
        }
        ReplayManager.deleteOldestFile();
        assertFalse(Files.exists(folder.resolve("prune-0.rrf")));
        assertFalse(Files.exists(folder.resolve("prune-1.rrf")));
        assertTrue(Files.exists(folder.resolve("prune-2.rrf")));
        assertTrue(Files.exists(folder.resolve("prune-" + (count - 1) + ".rrf")));
        for (int i = 2; i < count; i++) {
            Files.delete(folder.resolve("prune-" + i + ".rrf"));
        }
    }
}
