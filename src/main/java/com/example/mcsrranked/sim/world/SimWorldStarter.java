/*
 * Launches the world for a ranked match behind a fading transition overlay. A seed-change restart
 * reseeds the active match through WorldCreator.reseedForActiveMatch. Any other start first stops
 * a running previous WorldCreator or leaves an idle one, exits replay and builds a fresh creator
 * with buildMatchWorldCreator. In both paths pause screens are dismissed first, a THREAD_EXECUTOR
 * task waits for the overlay's fade-in, and the overlay fades out from the after-setup callback.
 */
package com.example.mcsrranked.sim.world;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.MCSRRankedSimulatorMod;
import com.example.mcsrranked.sim.gui.RankedScreenNavigation;
import com.example.mcsrranked.sim.gui.RankedTransitionOverlay;
import com.example.mcsrranked.sim.model.MatchFlag;
import com.example.mcsrranked.sim.model.OnlineMatch;

import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.LockSupport;

import net.minecraft.class_310;

/**
 * Ranked match world launch.
 */
public final class SimWorldStarter {

    private SimWorldStarter() {
    }

    public static void startRankedMatchAfterTransition(
            final OnlineMatch match,
            final long overworldSeed,
            final long netherSeed,
            final long theEndSeed,
            final long rngSeed,
            final int queueSize,
            final int queuePriority
    ) {
        if (match == null) {
            return;
        }
        // A seed-change restart skips stopping or leaving the previous world and exiting replay;
        // those steps belong to the fresh-start path further down.
        if (match.isSeedChangeRestart()) {
            final class_310 client = class_310.method_1551();
            if (client == null) {
                return;
            }
            WorldCreator.prewarmClientResourcesAsync();
            client.execute(() -> {
                RankedScreenNavigation.dismissPauseScreensBeforeWorldLeave(client);
                final AtomicReference<RankedTransitionOverlay> overlayRef = new AtomicReference<>();
                final RankedTransitionOverlay overlay = new RankedTransitionOverlay(t -> {
                }, false);
                overlayRef.set(overlay);
                client.method_18502(overlay);
                overlay.fadeIn();
                MCSRRankedSimulatorClient.THREAD_EXECUTOR.submit(() -> {
                    waitForTransitionFadeIn(overlay);
                    // The reseed is handed back to the client thread once the wait finishes on the
                    // executor thread.
                    client.execute(() -> WorldCreator.reseedForActiveMatch(
                            match,
                            overworldSeed,
                            netherSeed,
                            theEndSeed,
                            rngSeed,
                            queueSize,
                            queuePriority,
                            () -> {
                                final RankedTransitionOverlay active = overlayRef.get();
                                if (active != null) {
                                    active.fadeOut();
                                }
                            }
                    ));
                });
            });
            return;
        }
        final class_310 client = class_310.method_1551();
        if (client == null) {
            return;
        }
        WorldCreator.prewarmClientResourcesAsync();
        client.execute(() -> {
            RankedScreenNavigation.dismissPauseScreensBeforeWorldLeave(client);
            final WorldCreator previous = WorldCreator.getInstance();
            // A running creator is stopped and an idle one is left; with no previous creator there
            // is nothing to tear down.
            if (previous != null && previous.isRunning()) {
                previous.stopWorld();
            } else if (previous != null) {
                previous.leaveWorld();
            }
            MCSRRankedSimulatorClient.exitReplay();
            MCSRRankedSimulatorMod.LOGGER.info("[WorldCreator] Match initializing...");
            final AtomicReference<RankedTransitionOverlay> overlayRef = new AtomicReference<>();
            final RankedTransitionOverlay overlay = new RankedTransitionOverlay(t -> {
            }, false);
            overlayRef.set(overlay);
            client.method_18502(overlay);
            overlay.fadeIn();
            // The callback reads overlayRef when setup finishes, so it fades out the overlay
            // created just above.
            final WorldCreator creator = buildMatchWorldCreator(
                    client,
                    match,
                    overworldSeed,
                    netherSeed,
                    theEndSeed,
                    rngSeed,
                    queueSize,
                    queuePriority,
                    () -> {
                        final RankedTransitionOverlay active = overlayRef.get();
                        if (active != null) {
                            active.fadeOut();
                        }
                    }
            );
            MCSRRankedSimulatorClient.THREAD_EXECUTOR.submit(() -> {
                waitForTransitionFadeIn(overlay);
                // Scheduling here happens on the executor thread after the wait, with a callback
                // that asks MatchBeginHelper to open the waiting screen if needed.
                WorldStartScheduler.schedule(creator, () -> MatchBeginHelper.openWaitingScreenIfNeeded(client));
            });
        });
    }

    public static WorldCreator buildMatchWorldCreator(
            final class_310 client,
            final OnlineMatch match,
            final long overworldSeed,
            final long netherSeed,
            final long theEndSeed,
            final long rngSeed,
            final int queueSize,
            final int queuePriority,
            final Runnable afterServerSetup
    ) {
        // Fails fast with IllegalStateException before any builder is made, since several hooks
        // and settings below dereference the option and its game mode.
        if (match.getOption() == null || match.getOption().getGameMode() == null) {
            throw new IllegalStateException("missing match option/game mode");
        }
        final WorldCreatorBuilder builder = new WorldCreatorBuilder(overworldSeed, netherSeed)
                .setTheEndSeed(theEndSeed)
                .setRNGSeed(rngSeed)
                .setQueueSettings(queueSize, queuePriority)
                .setTimerConsumer((timer, serverInfo) -> SimClientUtils.initTimerAtWorldJoin(match, serverInfo.getWorldName()))
                .setJoinConsumer(creator -> match.getOption().getGameMode().onBeforeJoinWorld(creator))
                .setBeforeLeave(() -> WorldSessionTeardown.teardownPreviousSession(client))
                .setBeforeReset(() -> match.prepareForWorldReset())
                .setAfterServerSetup(afterServerSetup != null ? afterServerSetup : () -> {
                });

        // A spectating local player gets a spectate world with commands off, and the hardcore flag
        // and match game rules are skipped.
        if (MCSRRankedSimulatorClient.LOCAL_PLAYER != null && MCSRRankedSimulatorClient.LOCAL_PLAYER.isSpectator()) {
            builder.spectate().setAllowCommands(false);
        } else {
            builder.setHardcore(match.getOption().getFlag().isEnableFlag(MatchFlag.Type.HARDCORE));
            builder.addGameRulesConsumer(rules -> MatchGameRulesApplicator.apply(rules, match.getOption()));
            // Commands are enabled only when the flag is set; otherwise the builder's default
            // stands.
            if (match.getOption().getFlag().isEnableFlag(MatchFlag.Type.ALLOW_USE_COMMANDS)) {
                builder.setAllowCommands(true);
            }
        }
        return builder.build();
    }

    private static void waitForTransitionFadeIn(final RankedTransitionOverlay overlay) {
        // Blocks the calling thread, polling every 0.1 ms with no timeout, which is why both
        // callers run it on THREAD_EXECUTOR; a null overlay returns at once.
        while (overlay != null && !overlay.isFadeInFinished()) {
            Thread.yield();
            LockSupport.parkNanos(100_000L);
        }
    }
}
