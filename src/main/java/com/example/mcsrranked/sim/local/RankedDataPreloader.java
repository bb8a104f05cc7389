package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.MCSRRankedSimulatorMod;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Loads the profile and builds the leaderboard off the client thread, so the menus find them
 * ready. A call while one is running does nothing.
 */
public final class RankedDataPreloader {
    private static final AtomicBoolean running = new AtomicBoolean(false);

    private RankedDataPreloader() {
    }

    public static void preloadAsync() {
        if (!running.compareAndSet(false, true)) {
            return;
        }
        MCSRRankedSimulatorClient.THREAD_EXECUTOR.execute(() -> {
            try {
                LocalProfileStore.get();
                LeaderboardRankService.ensureCache();
            } catch (Exception e) {
                MCSRRankedSimulatorMod.LOGGER.warn("Ranked data preload failed", e);
            } finally {
                running.set(false);
            }
        });
    }
}
