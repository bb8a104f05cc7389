/*
 * Moves a local match from its waiting phase into running and manages the waiting screen around
 * that step. tryBegin returns false until the scheduled RUNNING time has passed, WorldCreator has
 * a server, and the client has field_1687 and field_1724, so callers can retry. On success it
 * marks the match running and starts the timer. It then sets every non-spectating player's split
 * and status, schedules the bot and opponent simulators, and closes any waiting or pause screen on
 * the client thread. openWaitingScreenIfNeeded shows the waiting screen during START_GEN, or while
 * RUNNING before the timer starts.
 */
package com.example.mcsrranked.sim.world;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.gui.RankedScreenNavigation;
import com.example.mcsrranked.sim.gui.screen.match.MatchPauseScreen;
import com.example.mcsrranked.sim.gui.screen.match.MatchWaitingScreen;
import com.example.mcsrranked.sim.local.BotPlayerRuntime;
import com.example.mcsrranked.sim.local.LocalRankedSimulator;
import com.example.mcsrranked.sim.local.LocalReplayRecorder;
import com.example.mcsrranked.sim.local.MatchFlowHandlers;
import com.example.mcsrranked.sim.local.OpponentPostMatchGgSimulator;
import com.example.mcsrranked.sim.local.OpponentPreMatchChatSimulator;
import com.example.mcsrranked.sim.local.OpponentTimelineSimulator;
import com.example.mcsrranked.sim.local.RankedOuterEndSpawnService;
import com.example.mcsrranked.sim.local.RankedSeedPoolService;
import com.example.mcsrranked.sim.local.WorldGenProgressReporter;
import com.example.mcsrranked.sim.model.MatchOption;
import com.example.mcsrranked.sim.model.MatchSplit;
import com.example.mcsrranked.sim.model.MatchStatus;
import com.example.mcsrranked.sim.model.MatchType;
import com.example.mcsrranked.sim.model.OnlineMatch;
import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.example.mcsrranked.sim.model.PlayerStatus;

import net.minecraft.class_1934;
import net.minecraft.class_310;
import net.minecraft.class_3222;

public final class MatchBeginHelper {
    private MatchBeginHelper() {
    }

    public static boolean tryBegin(OnlineMatch match, class_310 client) {
        if (match == null || client == null) {
            return false;
        }
        // Once the match is running with its timer started, later calls succeed at once without
        // restarting the timer or rescheduling the simulators.
        if (match.getStatus() == MatchStatus.RUNNING && match.isTimerStarted()) {
            return true;
        }
        Long runningAt = match.getEachTime(MatchStatus.RUNNING);
        // runningAt is a millisecond timestamp. If it is now + 2000, tryBegin keeps returning
        // false for about two more seconds.
        if (runningAt == null || runningAt > System.currentTimeMillis()) {
            return false;
        }

        WorldCreator creator = WorldCreator.getInstance();
        WorldServerInfo server = creator != null ? creator.getCurrentServer() : null;
        if (server == null) {
            // When the creator is running but the client has not joined, a deferred join is
            // requested. Both branches still return false, so the request is the only effect and a
            // later call retries.
            if (creator != null && creator.isRunning() && !creator.isClientJoined()) {
                if (creator.requestDeferredClientJoin()) {
                    return false;
                }
            }
            return false;
        }

        if (client.field_1687 == null || client.field_1724 == null) {
            if (creator != null && creator.isRunning() && !creator.isClientJoined()) {
                if (creator.requestDeferredClientJoin()) {
                    return false;
                }
            }
            return false;
        }

        // A participating local player left in spectator mode is switched back to survival
        OnlinePlayer localPlayer = MCSRRankedSimulatorClient.LOCAL_PLAYER;
        if (localPlayer != null && !localPlayer.isSpectator() && client.field_1724 != null) {
            // Only the server-side player whose UUID matches the local player is changed. If
            // method_1576 is null, nothing changes.
            if (client.field_1724.method_7325() && client.method_1576() != null) {
                for (class_3222 sp : client.method_1576().method_3760().method_14571()) {
                    if (sp.method_5667().equals(localPlayer.getUUID())) {
                        sp.method_7336(class_1934.field_9215);
                        break;
                    }
                }
            }
        }

        // From here on the match is RUNNING with its timer flag set, so shouldShowWaitingScreen
        // returns false and the early return above handles later calls.
        match.setStatus(MatchStatus.RUNNING);
        match.setSeedChangeRestart(false);
        match.setBlockBehaviors(false);
        WorldGenProgressReporter.reportComplete();
        LocalReplayRecorder.onMatchRunning(match);
        // The timer is started with the current server's world name and the current wall-clock
        // time.
        SimClientUtils.initTimer(match, server.getWorldName(), System.currentTimeMillis());
        match.setTimerStarted(true);
        OpponentPreMatchChatSimulator.cancel();

        // Every non-spectator starts from a STARTED split at time 0 and is set ONLINE.
        for (OnlinePlayer player : match.getPlayersExcludeSpectator()) {
            match.updateSplit(player.getUUID(), MatchSplit.STARTED, 0L);
            player.setStatus(PlayerStatus.ONLINE);
        }

        BotPlayerRuntime.scheduleForMatch(LocalRankedSimulator.getInstance(), match);
        OpponentTimelineSimulator.scheduleForMatch(LocalRankedSimulator.getInstance(), match);
        // The post-match GG is scheduled with the finish time predicted by
        // OpponentTimelineSimulator. That is why the timeline is scheduled on the line before.
        OpponentPostMatchGgSimulator.scheduleForMatch(
                LocalRankedSimulator.getInstance(),
                match,
                OpponentTimelineSimulator.getPredictedOpponentFinishMs()
        );

        Runnable closeWaitingScreen = () -> {
            if (client.field_1755 instanceof MatchWaitingScreen
                    || client.field_1755 instanceof MatchPauseScreen) {
                RankedScreenNavigation.openScreenDirect(client, null);
            }
        };
        // When method_18854 is true the screen is closed right away. Otherwise the close is queued
        // through client.execute.
        if (client.method_18854()) {
            closeWaitingScreen.run();
        } else {
            client.execute(closeWaitingScreen);
        }
        RankedOuterEndSpawnService.applyIfNeeded(client);

        if (match.getType() == MatchType.PRIVATE) {
            MatchOption opt = match.getOption();
            // Only private matches that use a filtered seed pool and have no start command warm up
            // a standby seed, and this runs asynchronously.
            if (opt != null && opt.usesFilteredSeedPool() && !opt.hasStartCommand()) {
                RankedSeedPoolService.warmupSeedChangeStandbyAsync(opt);
            }
        }
        return true;
    }

    public static void openWaitingScreenIfNeeded(class_310 client) {
        if (client == null) {
            return;
        }
        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            if (!shouldShowWaitingScreen(match)) {
                return;
            }
            // An already open waiting or pause screen is left as it is, so repeated calls never
            // stack a new waiting screen.
            if (client.field_1755 instanceof MatchWaitingScreen || client.field_1755 instanceof MatchPauseScreen) {
                return;
            }
            RankedScreenNavigation.openScreenDirect(client, new MatchWaitingScreen());
        });
    }

    private static boolean shouldShowWaitingScreen(OnlineMatch match) {
        // A pre-match UI block wins over both statuses below.
        if (MatchFlowHandlers.isPreMatchUiBlocked()) {
            return false;
        }
        if (match.getStatus() == MatchStatus.START_GEN) {
            return true;
        }
        return match.getStatus() == MatchStatus.RUNNING && !match.isTimerStarted();
    }
}
