/*
 * Opens and closes screens on a client while marking those changes in a per-thread flag, and
 * decides which screens must be closed before the world session ends. openScreenDirect is the
 * single path that every method here uses to change the screen, and the flag it sets can be read
 * through isDirectOpen only during that call. The teardown helpers pair
 * needsDismissBeforeWorldDisconnect with openScreenDirect(client, null).
 * prepareForWorldSessionTeardown then opens a class_424, which dismissWorkingScreen can close
 * later.
 */
package com.example.mcsrranked.sim.gui;

import com.example.mcsrranked.sim.gui.screen.match.EndMatchConfirmScreen;
import com.example.mcsrranked.sim.gui.screen.match.ForfeitMatchConfirmScreen;
import com.example.mcsrranked.sim.gui.screen.match.MatchPauseScreen;
import com.example.mcsrranked.sim.gui.screen.match.ResetConfirmScreen;
import com.example.mcsrranked.sim.gui.screen.match.ScoutConfirmScreen;

import net.minecraft.class_2588;
import net.minecraft.class_310;
import net.minecraft.class_424;
import net.minecraft.class_433;
import net.minecraft.class_437;
import net.minecraft.class_465;

public final class RankedScreenNavigation {
    /**
     * Kept per thread, so a direct open on one thread is invisible to isDirectOpen on another.
     */
    private static final ThreadLocal<Boolean> DIRECT = ThreadLocal.withInitial(() -> false);

    private RankedScreenNavigation() {
    }

    public static void openScreenDirect(class_310 client, class_437 screen) {
        if (client == null) {
            return;
        }
        // Set before the call and reset in finally, so the flag is true only while method_1507
        // runs and returns to false even if that call throws.
        DIRECT.set(true);
        try {
            client.method_1507(screen);
        } finally {
            DIRECT.set(false);
        }
    }

    public static boolean isDirectOpen() {
        // Boolean.TRUE.equals treats a null value as false.
        return Boolean.TRUE.equals(DIRECT.get());
    }

    public static boolean isWorkingScreen(class_437 screen) {
        return screen instanceof class_424;
    }

    public static void dismissWorkingScreen(class_310 client) {
        // Only a current class_424 is closed; any other screen stays open.
        if (client == null || !isWorkingScreen(client.field_1755)) {
            return;
        }
        openScreenDirect(client, null);
    }

    public static void dismissPauseScreensBeforeWorldLeave(class_310 client) {
        dismissPlayerBoundScreensBeforeWorldLeave(client);
    }

    /** Closes the current screen if it must not outlive the world session. */
    public static void dismissPlayerBoundScreensBeforeWorldLeave(class_310 client) {
        if (client == null) {
            return;
        }
        if (needsDismissBeforeWorldDisconnect(client.field_1755)) {
            openScreenDirect(client, null);
        }
    }

    /** True when the player, world, or interaction manager is gone. */
    public static boolean shouldAbortPlayerBoundScreen(class_310 client) {
        return client == null
            || client.field_1724 == null
            || client.field_1687 == null
            || client.field_1761 == null;
    }

    /**
     * Si {@link #shouldAbortPlayerBoundScreen} pide cerrar el layer player-bound, cierra la screen
     * actual cuando no debe sobrevivir a la sesión del mundo.
     */
    public static void abortPlayerBoundScreenIfNeeded(class_310 client) {
        if (client == null || client.field_1755 == null) {
            return;
        }
        if (!shouldAbortPlayerBoundScreen(client)) {
            return;
        }
        // Both conditions are required: the session must lack a player, world or interaction
        // manager, and the screen must be one that cannot outlive it.
        if (needsDismissBeforeWorldDisconnect(client.field_1755)) {
            openScreenDirect(client, null);
        }
    }

    /**
     * Disconnect while in simulation: dismiss pause screens and open a fresh working screen.
     */
    public static class_424 prepareForWorldSessionTeardown(class_310 client) {
        if (client == null) {
            return null;
        }
        dismissPauseScreensBeforeWorldLeave(client);
        // Opened after the dismiss step, so it replaces whatever that step left; isWorkingScreen
        // accepts it, and the instance is returned to the caller.
        class_424 progress = new class_424(new class_2588("menu.working"));
        openScreenDirect(client, progress);
        return progress;
    }

    private static boolean needsDismissBeforeWorldDisconnect(class_437 screen) {
        if (screen == null) {
            return false;
        }
        // Any class_465, class_433, match pause or confirm screen, or RankedScreen subclass is
        // closed; every other screen, null included, stays.
        if (screen instanceof class_465) {
            return true;
        }
        if (screen instanceof class_433
            || screen instanceof MatchPauseScreen
            || screen instanceof ForfeitMatchConfirmScreen
            || screen instanceof EndMatchConfirmScreen
            || screen instanceof ResetConfirmScreen
            || screen instanceof ScoutConfirmScreen) {
            return true;
        }
        if (screen instanceof RankedScreen) {
            return true;
        }
        return false;
    }
}
