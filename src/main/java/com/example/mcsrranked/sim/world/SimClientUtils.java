/*
 * Keeps the external timer reached through TimerBridge in step with a ranked match or weekly race
 * across world joins and resets. Before a reset a caller can take resolveElapsedMsBeforeWorldJoin.
 * After the new world loads, finishWorldJoinTimer restarts the timer and, while the run is still
 * in progress, back-dates its start so elapsed time carries over. initTimerAtWorldJoin handles
 * joining a match world and pauses the timer during the pre-match phase. Timer methods are invoked
 * by reflection; reflective failures are logged at debug level and otherwise ignored.
 */
package com.example.mcsrranked.sim.world;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.MCSRRankedSimulatorMod;
import com.example.mcsrranked.sim.model.MatchStatus;
import com.example.mcsrranked.sim.model.OnlineMatch;
import com.example.mcsrranked.sim.model.gamemode.ScoutRouteGameMode;
import com.example.mcsrranked.sim.model.race.WeeklyRace;

public final class SimClientUtils {

    private SimClientUtils() {
    }

    /**
     * A null or empty world name returns before the timer is started. A null match still gets the
     * timer started but no match configuration. A startTimeMs of 0, as passed by
     * initTimerAtWorldJoin, leaves the match's own start time unchanged.
     */
    public static void initTimer(final OnlineMatch match, final String worldName, final long startTimeMs) {
        if (worldName == null || worldName.isEmpty()) {
            return;
        }
        TimerBridge.startTimer(worldName);
        if (match == null) {
            return;
        }
        if (match.getStatus().isPlaying() && startTimeMs > 0) {
            match.setStartTimeMs(startTimeMs);
        }
        configureForMatch(match);
    }


    public static void initTimerAtWorldJoin(final OnlineMatch match, final String worldName) {
        // During the pre-match phase the timer is configured and paused, and no timer is started
        // for the world; otherwise the normal start path runs without overriding the match start.
        if (match != null && isPreMatchPhase(match)) {
            configureForMatch(match);
            TimerBridge.pauseTimer("pre-match countdown");
            return;
        }
        initTimer(match, worldName, 0L);
    }

    private static boolean isPreMatchPhase(final OnlineMatch match) {
        // Once the match timer has started, the match is never treated as pre-match, whatever its
        // status.
        if (match == null || match.isTimerStarted()) {
            return false;
        }
        if (match.getStatus() == MatchStatus.START_GEN) {
            return true;
        }
        // RUNNING counts as pre-match only while a RUNNING time has been recorded and the timer
        // has not yet started.
        return match.getStatus() == MatchStatus.RUNNING && match.getEachTime(MatchStatus.RUNNING) != null;
    }

    public static boolean shouldPreserveTimerOnWorldJoin() {
        final OnlineMatch match = MCSRRankedSimulatorClient.getOnlineMatch().orElse(null);
        // A match with a positive time limit always opts out of preserving, even if a race is
        // playing.
        if (match != null && match.getOption() != null && match.getOption().getTimeLimit() > 0) {
            return false;
        }
        if (MCSRRankedSimulatorClient.getOnlineMatch().map(SimClientUtils::shouldPreserveRankedTimer).orElse(false)) {
            return true;
        }
        return MCSRRankedSimulatorClient.getCurrentRace()
                .map(race -> race.isPlaying())
                .orElse(false);
    }

    public static long resolveElapsedMsBeforeWorldJoin() {
        final OnlineMatch match = MCSRRankedSimulatorClient.getOnlineMatch().orElse(null);
        final long igt = TimerBridge.getElapsedMs();
        if (match != null && shouldPreserveRankedTimer(match)) {
            if (match.getStartTimeMs() > 0) {
                // The wall-clock elapsed time is clamped at 0, and the larger of it and the timer
                // reading wins: with a start 10,000 ms ago and a timer at 9,500 ms the result is
                // 10,000.
                final long wallElapsed = Math.max(0, System.currentTimeMillis() - match.getStartTimeMs());
                return Math.max(wallElapsed, igt);
            }
            if (igt > 0) {
                return igt;
            }
        }
        if (igt > 0) {
            return igt;
        }
        // Without a positive timer reading, the current timer's IGT is used, or 0 when there is no
        // timer.
        return MCSRRankedSimulatorClient.getCurrentTimer()
                .map(timer -> timer.getIGT())
                .orElse(0L);
    }

    public static void finishWorldJoinTimer(final String worldName, final long preservedElapsedMs,
                                            final boolean worldResetJoin) {
        if (worldName == null || worldName.isEmpty()) {
            return;
        }
        // A negative preserved value skips restoring, so a reset join then only starts the timer
        // fresh. The match is checked before the race, so a preserving match takes priority.
        if (worldResetJoin && preservedElapsedMs >= 0) {
            final OnlineMatch match = MCSRRankedSimulatorClient.getOnlineMatch().orElse(null);
            if (match != null && shouldPreserveRankedTimer(match)) {
                TimerBridge.startTimer(worldName);
                restoreElapsedTimerForMatch(preservedElapsedMs, match);
                return;
            }
            final WeeklyRace race = MCSRRankedSimulatorClient.getCurrentRace().orElse(null);
            if (race != null && race.isPlaying()) {
                TimerBridge.startTimer(worldName);
                restoreElapsedTimer(preservedElapsedMs, race);
                return;
            }
        }
        // A join that is not a reset leaves the timer untouched.
        if (!worldResetJoin) {
            return;
        }
        TimerBridge.startTimer(worldName);
    }

    private static boolean shouldPreserveRankedTimer(final OnlineMatch match) {
        if (match == null || !match.getStatus().isPlaying()) {
            return false;
        }
        if (match.getOption().getGameMode() instanceof ScoutRouteGameMode) {
            final ScoutRouteGameMode scout = (ScoutRouteGameMode) match.getOption().getGameMode();
            // A scout route that resets the timer stops preserving once scouting has ended.
            if (scout.shouldResetTimer() && !scout.isScouting()) {
                return false;
            }
        }
        // Any sign that timing began counts: the started flag, a recorded start time or a positive
        // timer reading.
        return match.isTimerStarted()
                || match.getStartTimeMs() > 0
                || TimerBridge.getElapsedMs() > 0;
    }

    private static void restoreElapsedTimerForMatch(final long elapsedMs, final OnlineMatch match) {
        if (match == null) {
            return;
        }
        // A non-positive elapsed value falls back to plain configuration without back-dating.
        if (elapsedMs <= 0) {
            configureForMatch(match);
            return;
        }
        // Back-dates the start so elapsed time continues: at a clock of 1,000,000 ms with 65,000
        // ms elapsed, the anchor is 935,000. The match and its run timer are updated before the
        // reflective calls, so they keep the anchor even if those calls fail.
        final long anchorStart = System.currentTimeMillis() - elapsedMs;
        match.setStartTimeMs(anchorStart);
        match.getRunTimer().setStartTime(anchorStart);
        final Object timer = TimerBridge.getTimer();
        if (timer == null) {
            return;
        }
        try {
            // The game-mode hook runs first, so the anchor and unpause below are applied after
            // whatever the hook configures.
            match.getOption().getGameMode().onTimerInitialize(match);
            timer.getClass().getMethod("setStartTime", long.class).invoke(timer, anchorStart);
            timer.getClass().getMethod("setPause", boolean.class, String.class).invoke(timer, false, "world reset");
        } catch (final ReflectiveOperationException e) {
            MCSRRankedSimulatorMod.LOGGER.debug("SpeedRunIGT match timer restore skipped", e);
        }
    }

    private static void restoreElapsedTimer(final long elapsedMs, final WeeklyRace race) {
        if (elapsedMs <= 0) {
            return;
        }
        final Object timer = TimerBridge.getTimer();
        if (timer == null) {
            return;
        }
        final long anchorStart = System.currentTimeMillis() - elapsedMs;
        try {
            // Forces the "any" category and RTA mode before setting the start time and unpausing.
            TimerBridge.setTimerCategory(timer, TimerBridge.resolveCategory("any"));
            timer.getClass().getMethod("setRTAMode", boolean.class).invoke(timer, true);
            timer.getClass().getMethod("setStartTime", long.class).invoke(timer, anchorStart);
            timer.getClass().getMethod("setPause", boolean.class, String.class).invoke(timer, false, "world reset");
        } catch (final ReflectiveOperationException e) {
            MCSRRankedSimulatorMod.LOGGER.debug("SpeedRunIGT timer restore skipped", e);
            return;
        }
        // The race's run timer is re-anchored only when every reflective call succeeded, since the
        // catch block returns early.
        if (race != null) {
            race.getRunTimer().setStartTime(anchorStart);
        }
    }

    private static void configureForMatch(final OnlineMatch match) {
        final Object timer = TimerBridge.getTimer();
        if (timer == null || match == null) {
            return;
        }
        try {
            match.getOption().getGameMode().onTimerInitialize(match);
            final long start = match.getStartTimeMs();
            // The timer is unpaused only when the match is playing and has a positive start time;
            // otherwise it stays as the hook left it.
            if (match.getStatus().isPlaying() && start > 0) {
                timer.getClass().getMethod("setPause", boolean.class, String.class)
                        .invoke(timer, false, "match started");
            }
        } catch (final ReflectiveOperationException e) {
            MCSRRankedSimulatorMod.LOGGER.debug("SpeedRunIGT timer configure skipped", e);
        }
    }
}
