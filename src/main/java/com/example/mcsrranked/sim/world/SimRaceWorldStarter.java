/*
 * Launches a weekly race world, either as practice or as a live run. It registers the race with
 * WeeklyRaceRuntime, sets the race's running and practice flags, and clears queue and online
 * state. It then opens a progress screen and builds a WorldCreator from the race seeds, with hooks
 * that look up whichever race is current when they fire. A transition overlay fades in on the
 * client while a THREAD_EXECUTOR task waits for the fade-in, then schedules the world on the
 * client thread; the overlay fades out after server setup.
 */
package com.example.mcsrranked.sim.world;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.config.SimulatorOptions;
import com.example.mcsrranked.sim.gui.MessageToast;
import com.example.mcsrranked.sim.gui.RankedScreenNavigation;
import com.example.mcsrranked.sim.gui.RankedTransitionOverlay;
import com.example.mcsrranked.sim.local.MockWeeklyRaceData;
import com.example.mcsrranked.sim.local.WeeklyRaceRuntime;
import com.example.mcsrranked.sim.model.race.WeeklyRace;

import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.LockSupport;

import net.minecraft.class_1934;
import net.minecraft.class_2588;
import net.minecraft.class_310;
import net.minecraft.class_435;
import net.minecraft.class_437;

/**
 * Weekly race practice / live race world launch.
 */
public final class SimRaceWorldStarter {

    private SimRaceWorldStarter() {
    }

    public static void startFromRaceInfo(
            final MockWeeklyRaceData.RaceInfo raceInfo,
            final boolean practice,
            final MockWeeklyRaceData.Record selectedGhost
    ) {
        if (raceInfo == null) {
            return;
        }
        final class_310 client = class_310.method_1551();
        if (client == null) {
            return;
        }

        // These steps run before the seed check below, so they still happen when the launch stops
        // with the loading toast.
        WorldCreator.prewarmClientResourcesAsync();
        setTimerCategoryAny();
        WeeklyRaceRuntime.beginForWorldStart(raceInfo.id, raceInfo, selectedGhost);

        // Prefers the race registered by beginForWorldStart and falls back to the given info when
        // no race is current.
        final MockWeeklyRaceData.RaceInfo info = MCSRRankedSimulatorClient.getCurrentRace()
                .map(WeeklyRace::getRaceInfo)
                .orElse(raceInfo);
        if (info == null || info.seeds == null) {
            // Without seeds, a toast is queued on the client thread and nothing else is started.
            client.execute(() -> client.method_1566().method_1999(new MessageToast(new class_2588("projectelo.text.loading_server"))));
            return;
        }

        MCSRRankedSimulatorClient.getCurrentRace().ifPresent(race -> {
            // A practice run sets running off, practising on and calls initReplay(false); a live
            // run sets the opposite values.
            if (practice) {
                race.setRunning(false);
                race.setPracticing(true);
                race.initReplay(false);
            } else {
                race.setRunning(true);
                race.setPracticing(false);
                race.initReplay(true);
            }
        });

        MCSRRankedSimulatorClient.clearCurrentQueue();
        MCSRRankedSimulatorClient.resetOnlinePlay();

        final class_435 progress = new class_435();
        RankedScreenNavigation.openScreenDirect(client, progress);

        final int size = SimulatorOptions.get().getWorldQueueSizeRace();
        final int priority = SimulatorOptions.get().getWorldQueuePriorityRace();
        final WorldCreatorBuilder builder = new WorldCreatorBuilder(info.seeds.overworldSeed, info.seeds.netherSeed)
                .setTheEndSeed(info.seeds.theEndSeed)
                .setRNGSeed(info.seeds.rngSeed)
                .setBeforeLeave(() -> MCSRRankedSimulatorClient.getCurrentRace().ifPresent(WeeklyRace::resetReplay))
                .setBeforeReset(() -> MCSRRankedSimulatorClient.getCurrentRace().ifPresent(race -> {
                    // A practising race stays practising across resets and skips the outdated
                    // check and running flag below.
                    if (race.isPracticing()) {
                        race.setPracticing(true);
                        return;
                    }
                    final MockWeeklyRaceData.RaceInfo raceInfoObj = race.getRaceInfo();
                    // An ended race only triggers a warning toast; it is still set running.
                    if (raceInfoObj != null && raceInfoObj.endDate.getTime() < System.currentTimeMillis()) {
                        final class_310 mc = class_310.method_1551();
                        if (mc != null) {
                            mc.execute(() -> mc.method_1566().method_1999(new MessageToast(new class_2588("projectelo.text.race_outdated_warning"))));
                        }
                    }
                    race.setRunning(true);
                }))
                .setTimerConsumer((timer, serverInfo) -> MCSRRankedSimulatorClient.getCurrentRace().ifPresent(WeeklyRace::resetTimer))
                .addGameRulesConsumer(rules -> MCSRRankedSimulatorClient.getCurrentRace().ifPresent(race -> race.getGameRuleConsumer().accept(rules)))
                .setAllowCommands(true)
                .setQueueSettings(size, priority);
        if (practice) {
            // The result of class_437.method_25442() at launch picks field_9220 when true and
            // field_9215 otherwise; live runs keep the builder's default.
            final boolean creativePractice = class_437.method_25442();
            builder.setDefaultGameMode(creativePractice
                    ? class_1934.field_9220
                    : class_1934.field_9215);
        }
        // The reference lets the after-setup hook, built before the overlay exists, reach the
        // overlay when it fires.
        final AtomicReference<RankedTransitionOverlay> overlayRef = new AtomicReference<>();
        final WorldCreator creator = builder
                .setAfterServerSetup(() -> {
                    final RankedTransitionOverlay overlay = overlayRef.get();
                    if (overlay != null) {
                        overlay.fadeOut();
                    }
                })
                .build();

        final RankedTransitionOverlay overlay = new RankedTransitionOverlay(t -> {
        }, false);
        overlayRef.set(overlay);
        client.method_18502(overlay);
        overlay.fadeIn();
        // Waiting happens off the client thread, polling every 0.1 ms (100,000 ns) with no
        // timeout; scheduling is then handed back to the client through client.execute.
        MCSRRankedSimulatorClient.THREAD_EXECUTOR.submit(() -> {
            while (overlay != null && !overlay.isFadeInFinished()) {
                Thread.yield();
                LockSupport.parkNanos(100_000L);
            }
            client.execute(() -> WorldStartScheduler.schedule(creator));
        });
    }

    private static void setTimerCategoryAny() {
        TimerBridge.setTimerCategory(TimerBridge.getTimer(), TimerBridge.resolveCategory("any"));
    }
}
