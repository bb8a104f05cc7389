/*
 * Static entry points that let a screen play, download or check a match replay. Playing and
 * downloading both try ReplayManager's local file first and download only when none resolves. Most
 * failures end in the same downloading-failed toast; a queued online match instead opens a message
 * screen, and a missing client returns silently.
 */
package com.example.mcsrranked.sim.replay.file;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.MCSRRankedSimulatorMod;
import com.example.mcsrranked.sim.gui.MessageToast;
import com.example.mcsrranked.sim.gui.screen.MessageScreen;
import com.example.mcsrranked.sim.model.MatchStatus;

import java.io.File;

import net.minecraft.class_2588;
import net.minecraft.class_310;
import net.minecraft.class_437;

public final class ReplayUiHelper {
    private ReplayUiHelper() {
    }

    /**
     * Rejects non-positive ids and refuses while the online match is queued, showing the message
     * over parent. Otherwise it takes a local or freshly downloaded file, converts it and hands it
     * to the replay processor, logging and reporting any exception as a failure.
     */
    public static void watchMatch(class_437 parent, int matchId, String displayName) {
        if (matchId <= 0) {
            notifyFail();
            return;
        }

        class_310 client = class_310.method_1551();
        if (client == null) {
            return;
        }
        // The Optional defaults to false, so with no online match the replay proceeds.
        if (MCSRRankedSimulatorClient.getOnlineMatch()
                .map(m -> m.getStatus() == MatchStatus.QUEUE)
                .orElse(false)) {
            client.method_1507(new MessageScreen(parent, new class_2588("projectelo.text.replay_load_fail_match")));
            return;
        }
        File local = ReplayManager.resolveLocalReplayFile(matchId, displayName);
        if (local == null) {
            local = ReplayManager.downloadReplayFile(matchId, displayName, false);
        }

        // The isFile check also rejects a returned path that is not a regular file.
        if (local == null || !local.isFile()) {
            notifyFail();
            return;
        }

        try {
            ReplayManager.playReplayProcessor(parent, ReplayManager.convertReplayFile(local));
        } catch (Exception e) {
            MCSRRankedSimulatorMod.LOGGER.error("Failed to play replay {}", matchId, e);
            notifyFail();
        }
    }

    /**
     * A resolved local copy counts as success without a new download; unlike watchMatch, this
     * method never calls isFile on either file.
     */
    public static void downloadMatch(int matchId, String displayName) {
        if (matchId <= 0) {
            notifyFail();
            return;
        }
        File local = ReplayManager.resolveLocalReplayFile(matchId, displayName);
        if (local != null) {
            MessageToast.show(new class_2588("projectelo.toast.replay_download_success"));
            return;
        }
        File file = ReplayManager.downloadReplayFile(matchId, displayName, false);

        if (file != null) {
            MessageToast.show(new class_2588("projectelo.toast.replay_download_success"));
        } else {
            notifyFail();
        }
    }

    /**
     * Looks only at the local copy and never downloads; a null or non-regular file yields false.
     */
    public static boolean hasLocalReplay(int matchId, String displayName) {
        File local = ReplayManager.resolveLocalReplayFile(matchId, displayName);
        return local != null && local.isFile();
    }

    private static void notifyFail() {
        MessageToast.show(new class_2588("projectelo.text.downloading_replay_failed"));
    }
}
