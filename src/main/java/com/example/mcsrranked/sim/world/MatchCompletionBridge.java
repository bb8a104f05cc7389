/*
 * Links the timer's completion event to the end of whatever is in progress. register is guarded by
 * a static flag, so repeated calls add only one listener. That listener does nothing while a
 * replay file is playing. Otherwise it completes a running weekly race, or else finishes the local
 * match if its status is playing or RUNNING.
 */
package com.example.mcsrranked.sim.world;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.local.ActiveMatchSession;
import com.example.mcsrranked.sim.model.MatchStatus;
import com.example.mcsrranked.sim.model.race.WeeklyRace;
import com.example.mcsrranked.sim.replay.ReplayProcessor;

public final class MatchCompletionBridge {
    private static boolean registered;

    private MatchCompletionBridge() {
    }

    public static void register() {
        if (registered) {
            return;
        }
        registered = true;
        TimerBridge.registerCompletionListener(() -> {
            ReplayProcessor fileReplay = MCSRRankedSimulatorClient.CURRENT_REPLAY;
            // A replay loaded from a file never completes a race or a match.
            if (fileReplay != null && fileReplay.isActive() && fileReplay.isFromReplayFile()) {
                return;
            }
            // A running weekly race takes precedence, so the online match is not finished in the
            // same event.
            if (MCSRRankedSimulatorClient.getCurrentRace().map(WeeklyRace::isRunning).orElse(false)) {
                MCSRRankedSimulatorClient.getCurrentRace().ifPresent(WeeklyRace::onComplete);
                return;
            }
            MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
                if (match.getStatus().isPlaying() || match.getStatus() == MatchStatus.RUNNING) {
                    ActiveMatchSession.finishLocalComplete();
                }
            });
        });
    }
}
