/*
 * Builds replay files the way a finished match does, for host tests that need a saved replay
 * without playing one. recordMatch sets up the shared test paths and installs a temporary local
 * player. It then builds a one-player casual match, feeds one encoded batch of tracker entries
 * through LocalReplayRecorder and finalizes it under the given id. recordInto moves the result out
 * of the JVM-wide replay folder into a game dir's own replay folder.
 */
package com.example.mcsrranked.sim.replay;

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
import com.example.mcsrranked.sim.replay.file.ReplayManager;
import com.example.mcsrranked.sim.replay.tracking.PersonalPlayerTracker;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.player.PlayerPositionTimeLine;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.player.PlayerSpawnTimeLine;
import com.example.mcsrranked.sim.replay.tracking.util.WorldTypes;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1160;

/**
 * Replay files made the way a match makes them: chunks through LocalReplayRecorder, then finalizeMatch.
 */
public final class ReplayFixtures {
    private ReplayFixtures() {
    }

    /**
     * A casual match of one runner who spawns in the overworld and walks east for the given ticks;
     * returns the saved {@code <matchId>.rrf}.
     */
    public static Path recordMatch(int matchId, String nickname, int ticks) throws Exception {
        // Must run before anything reads the replay folder, which is chosen once per JVM.
        ReplayTestPaths.setUp();
        OnlinePlayer local = new OnlinePlayer(UUID.randomUUID(), nickname, 1500, "se", PlayerTier.fromScore(1500), false, false, PlayerStatus.ONLINE);
        OnlinePlayer before = MCSRRankedSimulatorClient.LOCAL_PLAYER;
        // Swapped only for the recording; the finally block restores it, so a failed save does not
        // leave the runner as local player for later tests.
        MCSRRankedSimulatorClient.LOCAL_PLAYER = local;
        try {
            OnlineMatch match = new OnlineMatch(MatchType.CASUAL, "code", List.of(local), local, Set.of(), ReplayManager.createLocalSignedKey(), 2,
                    PlayerPermission.privateRoomFull(), new MatchOption(), new OnlineQueue(MatchType.CASUAL));
            // With 40 ticks the split time is 40 * 25 = 1000.
            match.updateSplit(local.getUUID(), MatchSplit.ENTER_NETHER, ticks * 25L);
            match.prepareReplayRecording();
            List<PersonalPlayerTracker.Entry> entries = new ArrayList<>();
            // Tick 0 spawns the runner in the overworld at (0.5, 64, 0.5). Each later tick moves
            // it 0.2 along x facing yaw -90, so after 40 ticks x is 0.5 + 40 * 0.2 = 8.5.
            entries.add(new PersonalPlayerTracker.Entry(0, PlayerSpawnTimeLine.PlayerSpawnTimeLineFactory.INSTANCE.getBuilder()
                    .setWorld(WorldTypes.OVERWORLD).setPosition(new class_1160(0.5f, 64f, 0.5f)).build()));
            for (int tick = 1; tick <= ticks; tick++) {
                entries.add(new PersonalPlayerTracker.Entry(tick, PlayerPositionTimeLine.PlayerPositionTimeLineFactory.INSTANCE.getBuilder()
                        .setWorld(WorldTypes.OVERWORLD).setPosition(new class_1160(0.5f + tick * 0.2f, 64f, 0.5f)).setYaw(-90f).setPitch(0f).build()));
            }
            LocalReplayRecorder.onPlayerUpload(null, match, PersonalPlayerTracker.encodeBatch(local.getUUID(), entries));
            // A false result means no replay was saved; it becomes an IOException so the caller
            // never gets a path to a missing file.
            if (!LocalReplayRecorder.finalizeMatch(match, matchId)) {
                throw new IOException("replay of match " + matchId + " was not saved");
            }
            return ReplayManager.REPLAY_FILE_PATH.resolve(matchId + ".rrf");
        } finally {
            MCSRRankedSimulatorClient.LOCAL_PLAYER = before;
        }
    }

    /**
     * Copies a recorded match into the replay folder of a host game dir (its home folder has no mcsrranked folder).
     */
    public static Path recordInto(Path gameDir, int matchId, String nickname, int ticks) throws Exception {
        Path folder = Files.createDirectories(gameDir.resolve("mcsrranked").resolve("replay"));
        Path recorded = recordMatch(matchId, nickname, ticks);
        // A move rather than a copy, so the shared folder no longer holds the file. The same match
        // id can then be recorded again for another folder, as the download test does with 701.
        return Files.move(recorded, folder.resolve(recorded.getFileName()));
    }
}
