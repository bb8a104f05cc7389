/*
 * Clears the previous match session in a fixed order. First it cancels the bot, chat and timeline
 * simulators and clears the queue HUD. Then it runs world cleanup through the client, inline or
 * queued with a bounded wait. Last it waits for world generation to go idle. Cleanup picks a full
 * creator shutdown or a stopWorld depending on what is still active.
 */
package com.example.mcsrranked.sim.world;

import com.example.mcsrranked.sim.MCSRRankedSimulatorMod;
import com.example.mcsrranked.sim.gui.QueueInfoHud;
import com.example.mcsrranked.sim.local.BotPlayerRuntime;
import com.example.mcsrranked.sim.local.OpponentPostMatchGgSimulator;
import com.example.mcsrranked.sim.local.OpponentPreMatchChatSimulator;
import com.example.mcsrranked.sim.local.OpponentTimelineSimulator;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import net.minecraft.class_310;

/**
 * Stops server, bots, timeline callbacks, and waits for world generation to idle.
 */
public final class WorldSessionTeardown {
    private WorldSessionTeardown() {
    }

    public static void cancelSideEffects() {
        // Called first by teardownPreviousSession, so simulators are cancelled before any world
        // cleanup starts.
        BotPlayerRuntime.cancel();
        OpponentPreMatchChatSimulator.cancel();
        OpponentPostMatchGgSimulator.cancel();
        OpponentTimelineSimulator.cancel();
        QueueInfoHud.getInstance().clear();
    }

    public static void teardownPreviousSession(class_310 client) {
        teardownPreviousSession(client, WorldCreator.getInstance());
    }

    public static void teardownPreviousSession(class_310 client, WorldCreator creator) {
        if (client == null || creator == null) {
            return;
        }
        cancelSideEffects();

        Runnable cleanup = () -> {
            // A full shutdown happens only when the creator is not running and both method_1576()
            // and field_1687 are null. Any other state gets stopWorld.
            if (!creator.isRunning()
                    && client.method_1576() == null
                    && client.field_1687 == null) {
                creator.shutdown();
            } else {
                creator.stopWorld();
            }
        };

        // When method_18854() is true, cleanup runs inline. Otherwise it is queued via
        // client.execute and this thread blocks on the future for up to 30 seconds.
        if (client.method_18854()) {
            cleanup.run();
        } else {
            CompletableFuture<Void> done = new CompletableFuture<>();
            client.execute(() -> {
                cleanup.run();
                done.complete(null);
            });
            try {
                // A timeout does not cancel the queued task, so cleanup may still run later.
                // Failures are only logged, and teardown continues.
                done.get(30, TimeUnit.SECONDS);
            } catch (TimeoutException e) {
                MCSRRankedSimulatorMod.LOGGER.warn("[WorldSessionTeardown] Timed out tearing down previous world");
            } catch (Exception e) {
                MCSRRankedSimulatorMod.LOGGER.warn("[WorldSessionTeardown] Failed tearing down previous world", e);
            }
        }

        // Runs whether cleanup finished, timed out or failed.
        WorldCreator.awaitIdleGeneration(10_000L);
    }
}
