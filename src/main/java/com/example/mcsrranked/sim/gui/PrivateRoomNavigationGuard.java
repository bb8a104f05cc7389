/*
 * Decides whether closing a screen should skip the return to MatchMenuScreen while a private room
 * is being opened, started or played. A process-wide start-pending flag and a per-thread allow
 * flag feed shouldSuppressParentOnClose, which checks both before the room and match state.
 * Callers wrap explicit cancel or leave actions in runAllowingParentNavigation so that their own
 * navigation is not suppressed.
 */
package com.example.mcsrranked.sim.gui;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.gui.screen.InsertMatchCodeScreen;
import com.example.mcsrranked.sim.gui.screen.MatchMenuScreen;
import com.example.mcsrranked.sim.gui.screen.match.ForfeitMatchConfirmScreen;
import com.example.mcsrranked.sim.gui.screen.match.LeaveRaceConfirmScreen;
import com.example.mcsrranked.sim.gui.screen.match.ResetConfirmScreen;
import com.example.mcsrranked.sim.gui.screen.match.ScoutConfirmScreen;
import com.example.mcsrranked.sim.model.MatchStatus;
import com.example.mcsrranked.sim.model.MatchType;
import com.example.mcsrranked.sim.model.OnlineMatch;
import com.example.mcsrranked.sim.network.RemoteRankedSocketClient;

import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.class_437;

/**
 * Suppresses unwanted {@link MatchMenuScreen} returns when auxiliary screens close during a
 * directly opened or active private room.
 */
public final class PrivateRoomNavigationGuard {
    /**
     * AtomicBoolean, so a value set on one thread is seen by checks on another; it stays set until
     * cleared or set false, and while it is true the close of a non-exempt screen is suppressed.
     */
    private static final AtomicBoolean START_PENDING = new AtomicBoolean(false);
    /**
     * Held per thread, so allowing navigation inside runAllowingParentNavigation on one thread
     * does not affect closes handled on another; it defaults to false.
     */
    private static final ThreadLocal<Boolean> ALLOW_PARENT = ThreadLocal.withInitial(() -> false);

    private PrivateRoomNavigationGuard() {
    }

    public static void setStartPending(boolean pending) {
        START_PENDING.set(pending);
    }

    public static void clearStartPending() {
        START_PENDING.set(false);
    }

    public static boolean isStartPending() {
        return START_PENDING.get();
    }

    /**
     * Allows parent navigation while {@code action} runs (e.g. explicit cancel/leave).
     */
    public static void runAllowingParentNavigation(Runnable action) {
        ALLOW_PARENT.set(true);
        try {
            action.run();
        } finally {
            // Reset in finally so the flag cannot stay true if the action throws; it is set to
            // false rather than restored, so a nested call clears it for the rest of the outer
            // action.
            ALLOW_PARENT.set(false);
        }
    }

    /**
     * Returns {@code true} when a screen close should suppress returning to {@link MatchMenuScreen}.
     */
    public static boolean shouldSuppressParentOnClose(class_437 screen) {
        // Order matters: the allow flag overrides every later check. Confirm dialogs, the code
        // entry screen and the menu itself are never suppressed. Only after that do the room
        // signals apply, and the first true one wins. With no online match the result is false.
        if (Boolean.TRUE.equals(ALLOW_PARENT.get())) {
            return false;
        }
        if (isInMatchConfirmDialog(screen)) {
            return false;
        }
        if (screen instanceof InsertMatchCodeScreen || screen instanceof MatchMenuScreen) {
            return false;
        }
        if (RankedScreenNavigation.isDirectOpen()) {
            return true;
        }
        if (START_PENDING.get()) {
            return true;
        }
        if (RemoteRankedSocketClient.hasActivePrivateRoomSession()) {
            return true;
        }
        return MCSRRankedSimulatorClient.getOnlineMatch()
                .map(PrivateRoomNavigationGuard::shouldSuppressForMatch)
                .orElse(false);
    }

    public static boolean isAllowingParentNavigation() {
        return Boolean.TRUE.equals(ALLOW_PARENT.get());
    }

    /**
     * Only a private match counts, and END and NONE never suppress. Other statuses suppress only
     * with a resolving seed, a preparing match, or COUNTDOWN, START_GEN or RUNNING; any remaining
     * status returns false.
     */
    private static boolean shouldSuppressForMatch(OnlineMatch match) {
        if (match.getType() != MatchType.PRIVATE) {
            return false;
        }
        MatchStatus status = match.getStatus();
        if (status == MatchStatus.END || status == MatchStatus.NONE) {
            return false;
        }
        return match.isPrivateSeedResolving()
                || match.isPreparing()
                || status == MatchStatus.COUNTDOWN
                || status == MatchStatus.START_GEN
                || status == MatchStatus.RUNNING;
    }

    private static boolean isInMatchConfirmDialog(class_437 screen) {
        return screen instanceof ForfeitMatchConfirmScreen
                || screen instanceof ResetConfirmScreen
                || screen instanceof ScoutConfirmScreen
                || screen instanceof LeaveRaceConfirmScreen;
    }
}
