/*
 * Exercises ReplayManager and LocalReplayRecorder directly, without a host session, in a replay
 * folder under the system temporary directory. One test records a one-player casual match, reopens
 * the saved file and checks its meta, tracker data, timeline rows, renaming and deletion. Another
 * writes a replay by hand whose meta key is unusable and expects reading its data to fail. The
 * rest check the replay name rules, and check that filling the folder past MAX_REPLAY_FILES prunes
 * the oldest files. Every test here is skipped when the replay folder lies outside the temporary
 * directory.
 */
package com.example.mcsrranked.sim.replay.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.local.LocalReplayRecorder;
import com.example.mcsrranked.sim.model.MatchOption;
import com.example.mcsrranked.sim.model.MatchSplit;
import com.example.mcsrranked.sim.model.MatchType;
import com.example.mcsrranked.sim.model.OnlineMatch;
import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.example.mcsrranked.sim.model.OnlineQueue;
import com.example.mcsrranked.sim.model.PlayerPermission;
import com.example.mcsrranked.sim.model.PlayerStatus;
import com.example.mcsrranked.sim.model.PlayerTier;
import com.example.mcsrranked.sim.model.SimMatchTimeline;
import com.example.mcsrranked.sim.replay.Replay;
import com.example.mcsrranked.sim.replay.ReplayProcessor;
import com.example.mcsrranked.sim.replay.ReplayTestPaths;
import com.example.mcsrranked.sim.replay.SimGlobalPaths;
import com.example.mcsrranked.sim.replay.tracking.OpponentPlayerTracker;
import com.example.mcsrranked.sim.replay.tracking.PersonalPlayerTracker;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.player.PlayerRemoveTimeLine;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.player.PlayerSpawnTimeLine;
import com.example.mcsrranked.sim.replay.tracking.util.WorldTypes;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.minecraft.class_1160;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A match recorded through LocalReplayRecorder is saved, opens again and plays back its timelines;
 * names are checked and old replays pruned.
 */
class ReplayFileTest {
    @BeforeAll
    static void useTempFolders() throws IOException {
        // Sets the temporary home and game dirs, unless an earlier test in this JVM already did.
        ReplayTestPaths.setUp();
        // The JVM's replay folder is chosen by the first class that needs it, maybe another test's temporary folder
        // (made again here if that test has ended); never one outside the temporary folder.
        Path tmp = Path.of(System.getProperty("java.io.tmpdir")).toAbsolutePath().normalize();
        // An assumption rather than an assertion: a replay folder outside the temp dir skips this
        // class instead of writing files into that folder.
        Assumptions.assumeTrue(ReplayManager.REPLAY_FILE_PATH.toAbsolutePath().normalize().startsWith(tmp), ReplayManager.REPLAY_FILE_PATH + " is not a test folder");
        SimGlobalPaths.ensureReplayDirs();
    }

    @Test
    void recordedMatchIsSavedAndPlaysBack() throws Exception {
        OnlinePlayer local = new OnlinePlayer(UUID.randomUUID(), "Runner", 1500, "se", PlayerTier.fromScore(1500), false, false, PlayerStatus.ONLINE);
        OnlinePlayer before = MCSRRankedSimulatorClient.LOCAL_PLAYER;
        // Swapped in for the recording and restored in finally, so later tests see the previous
        // local player.
        MCSRRankedSimulatorClient.LOCAL_PLAYER = local;
        try {
            recordAndPlayBack(local);
        } finally {
            MCSRRankedSimulatorClient.LOCAL_PLAYER = before;
        }
    }

    private static void recordAndPlayBack(OnlinePlayer local) throws Exception {
        String key = ReplayManager.createLocalSignedKey();
        // A key that is already usable comes back unchanged.
        assertEquals(key, ReplayManager.ensureReplaySignedKey(key));
        OnlineMatch match = new OnlineMatch(MatchType.CASUAL, "code", List.of(local), local, Set.of(), key, 2,
                PlayerPermission.privateRoomFull(), new MatchOption(), new OnlineQueue(MatchType.CASUAL));
        // The match's replay holds both the key string and a secret key made from it.
        assertNotNull(match.getReplay().getSecretKey());
        assertEquals(key, match.getReplay().getSymmetricKey());
        match.updateSplit(local.getUUID(), MatchSplit.ENTER_NETHER, 2000L);

        // What the personal tracker uploads during the match, through the recorder.
        match.prepareReplayRecording();
        // An empty batch comes first, then one with a nether spawn at tick 0 and a death at tick
        // 100; reading must skip past the empty one.
        LocalReplayRecorder.onPlayerUpload(null, match, PersonalPlayerTracker.encodeBatch(local.getUUID(), List.of()));
        LocalReplayRecorder.onPlayerUpload(null, match, PersonalPlayerTracker.encodeBatch(local.getUUID(), List.of(
                new PersonalPlayerTracker.Entry(0, PlayerSpawnTimeLine.PlayerSpawnTimeLineFactory.INSTANCE.getBuilder()
                        .setWorld(WorldTypes.NETHER).setPosition(new class_1160(0.5f, 64f, 0.5f)).build()),
                new PersonalPlayerTracker.Entry(100, PlayerRemoveTimeLine.PlayerRemoveTimeLineFactory.INSTANCE.getBuilder()
                        .setWorld(WorldTypes.NETHER).setDeath(true).build()))));
        // Saved as 42.rrf, so the replay's name starts as the match id.
        assertTrue(LocalReplayRecorder.finalizeMatch(match, 42));

        File written = ReplayManager.REPLAY_FILE_PATH.resolve("42.rrf").toFile();
        ReplayRecordFile file = ReplayManager.convertReplayFile(written);
        assertEquals("42", file.getName());
        ReplayRecordFile.Meta meta = file.getMeta();
        assertEquals(42, meta.getMatchID());
        assertEquals(MatchType.CASUAL, meta.getMatchType());
        assertEquals(key, meta.getSymmetricKey());
        // With a single player, that player is recorded as the winner.
        assertEquals(local.getUUID(), meta.getResult().getWinner());
        assertEquals("Runner", meta.getPlayers().get(0).getNickname());

        ReplayProcessor processor = file.getProcessor();
        assertTrue(processor.isFromReplayFile());
        // The replay ends at 100, the tick of the last entry, the death.
        assertEquals(100, processor.getMaxTrackerTick());
        OpponentPlayerTracker tracker = processor.getTracker(local.getUUID()).orElseThrow();
        assertEquals(100, tracker.getLastTicks());
        assertEquals(WorldTypes.NETHER, tracker.playerDimensionCache.get(0));
        // deathTickMap holds true at the tick where the remove entry set death.
        assertTrue(tracker.deathTickMap.get(100));
        assertTrue(tracker.splitTimeTreeMap.values().stream().anyMatch(split -> split.getSplit() == MatchSplit.ENTER_NETHER));

        List<SimMatchTimeline> rows = ReplayManager.readTimelinesFromRrf(42, "42");
        assertTrue(rows.stream().anyMatch(row -> row.getType().equals(MatchSplit.ENTER_NETHER.getType()) && row.getTime() == 2000L));
        // Renaming moves the file on disk, so 42.rrf is gone, yet looking up match 42 under the
        // name 42 still finds the renamed file.
        file.setName("my run");
        assertEquals("my run", file.getName());
        assertFalse(written.exists());
        assertEquals(file.getFile(), ReplayManager.resolveLocalReplayFile(42, "42"));
        ReplayManager.deleteReplayForMatch(42);
        // After deletion, lookup for match 42 returns null.
        assertNull(ReplayManager.resolveLocalReplayFile(42, "42"));
    }

    @Test
    void replayWithoutUsableKeyIsNotPlayed() throws Exception {
        // Empty input is turned into a key that converts to a secret key, while a Replay built
        // from a malformed key has no secret key.
        assertNotNull(ReplayManager.toSecretKey(ReplayManager.ensureReplaySignedKey("")));
        assertNull(new Replay("not a key").getSecretKey());

        // The meta names match 7 but carries the malformed key, so the meta still reads while the
        // data cannot be decrypted.
        JsonObject meta = new JsonObject();
        meta.addProperty("matchId", 7);
        meta.addProperty("symmetricKey", "not a key");
        // Encrypted with a fresh, unrelated key; the result is a whole number of 16-byte blocks.
        byte[] chunk = ReplayManager.encryptByteBuffer(ReplayManager.toSecretKey(ReplayManager.createLocalSignedKey()),
                PersonalPlayerTracker.encodeBatch(UUID.randomUUID(), List.of()), false);
        assertEquals(0, chunk.length % 16);
        Path path = ReplayManager.REPLAY_FILE_PATH.resolve("7.rrf");
        Files.createDirectories(path.getParent());
        // The file is a zip of meta.json and replay.rpd; the data entry is a 4-byte big-endian
        // length followed by the chunk.
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(path))) {
            zip.putNextEntry(new ZipEntry("meta.json"));
            zip.write(meta.toString().getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("replay.rpd"));
            zip.write(ByteBuffer.allocate(4 + chunk.length).putInt(chunk.length).put(chunk).array());
        }
        ReplayRecordFile file = ReplayManager.convertReplayFile(path.toFile());
        assertEquals(7, file.getMeta().getMatchID());
        // Reading the meta works, but building the processor throws IOException because no usable
        // key exists.
        assertThrows(IOException.class, file::getProcessor);
        Files.delete(path);
    }

    @Test
    void replayNames() {
        assertTrue(ReplayManager.isValidReplayName("Match 42 - best run"));
        // 64 characters is the longest accepted name; 65 fails.
        assertTrue(ReplayManager.isValidReplayName("a".repeat(64)));
        assertFalse(ReplayManager.isValidReplayName("a".repeat(65)));
        // Empty, blank, dot-dot, path separators, a question mark and null are all refused.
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
        // Two files over the limit, so exactly the two oldest should go.
        int count = ReplayManager.MAX_REPLAY_FILES + 2;
        for (int i = 0; i < count; i++) {
            Path file = folder.resolve("prune-" + i + ".rrf");
            Files.write(file, new byte[0]);
            // Modification times one second apart make prune-0 the oldest and prune-(count - 1)
            // the newest.
            file.toFile().setLastModified(1_000_000_000_000L + i * 1000L);
        }
        // count - MAX_REPLAY_FILES = 2, so prune-0 and prune-1 are deleted while prune-2 and
        // everything newer stay.
        ReplayManager.deleteOldestFile();
        assertFalse(Files.exists(folder.resolve("prune-0.rrf")));
        assertFalse(Files.exists(folder.resolve("prune-1.rrf")));
        assertTrue(Files.exists(folder.resolve("prune-2.rrf")));
        assertTrue(Files.exists(folder.resolve("prune-" + (count - 1) + ".rrf")));
        // Removes the surviving files so later tests start with the folder below the limit.
        for (int i = 2; i < count; i++) {
            Files.delete(folder.resolve("prune-" + i + ".rrf"));
        }
    }
}
