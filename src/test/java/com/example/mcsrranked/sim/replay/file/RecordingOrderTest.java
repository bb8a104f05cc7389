/*
 * Records a ranked match whose splits are registered out of time order. Its recording arrives in
 * three 60-tick batches plus an empty closing batch, and the saved 77.rrf is read back. The replay
 * must last to tick 240, and the dimension changes must land at ticks 0, 80 and 150 across batch
 * boundaries. Split rows must come out sorted by time, both in the tracker and in the timeline
 * rows read from the file. The local player is swapped for the test and restored in finally.
 */
package com.example.mcsrranked.sim.replay.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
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
import com.example.mcsrranked.sim.replay.ReplayProcessor;
import com.example.mcsrranked.sim.replay.ReplayTestPaths;
import com.example.mcsrranked.sim.replay.tracking.OpponentPlayerTracker;
import com.example.mcsrranked.sim.replay.tracking.PersonalPlayerTracker;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.player.PlayerPositionPosTimeLine;
import com.example.mcsrranked.sim.replay.tracking.util.WorldTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1160;

import org.junit.jupiter.api.Test;

/**
 * A match uploads its recording in many batches and reaches its splits in any order: the saved replay reads
 * back every batch in tick order, lasts until the recording stopped, and has its split rows by time.
 */
class RecordingOrderTest {
    @Test
    void batchesAndSplitsReadBackInOrder() throws Exception {
        // Points the replay folder at a temporary one before REPLAY_FILE_PATH is used below.
        ReplayTestPaths.setUp();
        OnlinePlayer local = new OnlinePlayer(UUID.randomUUID(), "Runner", 1500, "se", PlayerTier.fromScore(1500), false, false, PlayerStatus.ONLINE);
        OnlinePlayer before = MCSRRankedSimulatorClient.LOCAL_PLAYER;
        MCSRRankedSimulatorClient.LOCAL_PLAYER = local;
        try {
            OnlineMatch match = new OnlineMatch(MatchType.RANKED, "code", List.of(local), local, Set.of(), ReplayManager.createLocalSignedKey(), 2,
                    PlayerPermission.privateRoomFull(), new MatchOption(), new OnlineQueue(MatchType.RANKED));
            // Bastion at 9000 is given before nether at 4000, so reading back has to sort them.
            match.updateSplit(local.getUUID(), MatchSplit.ENTER_BASTION, 9000L);
            match.updateSplit(local.getUUID(), MatchSplit.ENTER_NETHER, 4000L);
            match.prepareReplayRecording();
            // Three batches of 60 ticks: overworld, nether from tick 80, overworld again from tick 150.
            for (int batch = 0; batch < 3; batch++) {
                List<PersonalPlayerTracker.Entry> entries = new ArrayList<>();
                // Batch 0 covers ticks 0 to 59, batch 1 60 to 119 and batch 2 120 to 179; ticks 80
                // and 150 fall inside batches, and x equals the tick.
                for (int tick = batch * 60; tick < batch * 60 + 60; tick++) {
                    // Ticks 80 to 149 are in the nether, all others in the overworld.
                    WorldTypes world = tick >= 80 && tick < 150 ? WorldTypes.NETHER : WorldTypes.OVERWORLD;
                    entries.add(new PersonalPlayerTracker.Entry(tick, PlayerPositionPosTimeLine.PlayerPositionPosTimeLineFactory.INSTANCE.getBuilder()
                            .setWorld(world).setPosition(new class_1160(tick, 64f, 0f)).build()));
                }
                LocalReplayRecorder.onPlayerUpload(null, match, PersonalPlayerTracker.encodeBatch(local.getUUID(), entries));
            }
            // The player stood still until the recording stopped at tick 240.
            LocalReplayRecorder.onPlayerUpload(null, match, PersonalPlayerTracker.encodeBatch(local.getUUID(), 240, List.of()));
            // Saved under id 77; a false result would mean no file was written.
            assertTrue(LocalReplayRecorder.finalizeMatch(match, 77));

            ReplayRecordFile file = ReplayManager.convertReplayFile(ReplayManager.REPLAY_FILE_PATH.resolve("77.rrf").toFile());
            ReplayProcessor processor = file.getProcessor();
            OpponentPlayerTracker tracker = processor.getTracker(local.getUUID()).orElseThrow();
            // The length comes from the empty batch at 240, not from 179, the last tick with an
            // entry.
            assertEquals(240, processor.getMaxTrackerTick());
            // Only changes are cached, at 0, 80 and 150, not one entry per tick.
            assertEquals(Map.of(0, WorldTypes.OVERWORLD, 80, WorldTypes.NETHER, 150, WorldTypes.OVERWORLD), tracker.playerDimensionCache);
            assertEquals(List.of(MatchSplit.ENTER_NETHER, MatchSplit.ENTER_BASTION),
                    tracker.splitTimeTreeMap.tailMap(1).values().stream().map(split -> split.getSplit()).toList());
            // Split times become ticks at 50 each: 4000 / 50 = 80 and 9000 / 50 = 180.
            assertEquals(List.of(80, 180), List.copyOf(tracker.splitTimeTreeMap.tailMap(1).keySet()));

            List<SimMatchTimeline> rows = ReplayManager.readTimelinesFromRrf(77, "77");
            // Rows read from the file are sorted by time, with the STARTED row at 0 first.
            assertEquals(List.of(0L, 4000L, 9000L), rows.stream().map(SimMatchTimeline::getTime).toList());
            assertEquals(List.of(MatchSplit.STARTED.getType(), MatchSplit.ENTER_NETHER.getType(), MatchSplit.ENTER_BASTION.getType()),
                    rows.stream().map(SimMatchTimeline::getType).toList());
            // Removes 77.rrf so the shared temporary folder does not keep it for other tests.
            ReplayManager.deleteReplayForMatch(77);
        } finally {
            MCSRRankedSimulatorClient.LOCAL_PLAYER = before;
        }
    }
}
