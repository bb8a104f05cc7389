/*
 * Hands WorldCreator.start() to the client through execute, skipping the request when there is no
 * client or creator or the player is banned. A start failure is logged, and the optional callback
 * runs afterwards in either case.
 */
package com.example.mcsrranked.sim.world;

import com.example.mcsrranked.sim.MCSRRankedSimulatorMod;
import com.example.mcsrranked.sim.security.PlayerBanGate;

import net.minecraft.class_310;

/**
 * Schedules deferred {@link WorldCreator#start()} on the main client thread.
 */
public final class WorldStartScheduler {
    private WorldStartScheduler() {
    }

    public static void schedule(WorldCreator creator) {
        schedule(creator, null);
    }

    public static void schedule(WorldCreator creator, Runnable onComplete) {
        class_310 client = class_310.method_1551();
        // Returns without queuing anything in these cases, and onComplete is not called.
        if (client == null || creator == null || PlayerBanGate.isBanned()) {
            return;
        }
        client.execute(() -> {
            try {
                creator.start();
            } catch (Throwable t) {
                MCSRRankedSimulatorMod.LOGGER.error("[WorldCreator] World start failed", t);
            } finally {
                if (onComplete != null) {
                    onComplete.run();
                }
            }
        });
    }
}
