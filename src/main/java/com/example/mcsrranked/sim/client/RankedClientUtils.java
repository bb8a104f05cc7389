/*
 * Static client helpers for the ranked simulator: a disk-space check for replays under
 * SimGlobalPaths.GLOBAL_PATH, chat and toast messages, screen closing, and resetting player game
 * modes and queue state once a match ends. The game-mode helpers act on every player listed by the
 * server that method_1576 returns, and do nothing when it returns none.
 */
package com.example.mcsrranked.sim.client;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.config.SimulatorOptions;
import com.example.mcsrranked.sim.gui.MessageToast;
import com.example.mcsrranked.sim.gui.QueueInfoHud;
import com.example.mcsrranked.sim.gui.RankedScreenNavigation;
import com.example.mcsrranked.sim.gui.widget.MatchChatWidget;
import com.example.mcsrranked.sim.replay.SimGlobalPaths;

import net.minecraft.class_1934;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_445;

public final class RankedClientUtils {
    private RankedClientUtils() {
    }

    public static boolean hasEnoughSpaceForReplay() {
        long usable = SimGlobalPaths.GLOBAL_PATH.toFile().getUsableSpace();
        // The threshold is 100 MiB, that is 104,857,600 bytes.
        return usable >= 100L * 1024L * 1024L;
    }

    public static int getUsableSpaceMb() {
        // Integer division truncates, so 150.9 MiB free reports 150.
        return (int) (SimGlobalPaths.GLOBAL_PATH.toFile().getUsableSpace() / 1024L / 1024L);
    }

    public static void showToast(class_2561 text) {
        MessageToast.show(text);
    }

    public static void addMessage(class_2561 text) {
        class_310 client = class_310.method_1551();
        if (client != null) {
            // The chat widget is updated on the client thread through execute, so this may be
            // called from any thread; with no client the message is dropped.
            client.execute(() -> MatchChatWidget.addSystemChat(text, true));
        }
    }

    public static void closeScreen() {
        class_310 client = class_310.method_1551();
        if (client == null) {
            return;
        }
        // A class_445 screen is closed through its own method_25419; any other screen, or none, is
        // replaced by null through RankedScreenNavigation.
        if (client.field_1755 instanceof class_445) {
            client.field_1755.method_25419();
        } else {
            RankedScreenNavigation.openScreenDirect(client, null);
        }
    }

    public static void changeSpectate() {
        class_310 client = class_310.method_1551();
        if (client == null || client.method_1576() == null) {
            return;
        }
        for (class_3222 player : client.method_1576().method_3760().method_14571()) {
            player.method_7336(class_1934.field_9219);
        }
    }

    /**
     * The screen is cleared before the switch to spectator (with spectate at ends) or survival. The
     * HUD and current queue are reset even when there is no client.
     */
    public static void resumeWorldAfterMatchEnd() {
        class_310 client = class_310.method_1551();
        if (client != null) {
            client.method_1507(null);
            if (SimulatorOptions.get().isSpectateAtEnds()) {
                changeSpectate();
            } else if (client.method_1576() != null) {
                client.method_1576().method_3760().method_14571().forEach(player -> player.method_7336(class_1934.field_9215));
            }
        }
        QueueInfoHud.getInstance().onExitRoom();
        MCSRRankedSimulatorClient.clearCurrentQueue();
    }
}
