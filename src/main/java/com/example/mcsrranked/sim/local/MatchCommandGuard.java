/*
 * Decides whether a slash command may be sent while an offline match is preparing or playing.
 * Outside those phases nothing is restricted; ranked and casual matches, or the allow-commands
 * flag, permit commands, and scout route mode can permit /seed. shouldBlockPlayerCommand applies
 * this to the current match, and runWithBypass lets code on the same thread send commands
 * unblocked.
 */
package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.model.MatchFlag;
import com.example.mcsrranked.sim.model.MatchType;
import com.example.mcsrranked.sim.model.OnlineMatch;
import com.example.mcsrranked.sim.model.gamemode.ScoutRouteGameMode;

/**
 * 离线对局内聊天指令门禁：对局准备或进行中时在发送前拦截指令；
 * 可按比赛设置额外允许 /seed。
 */
public final class MatchCommandGuard {
    /**
     * Per thread, so a bypass on one thread never unblocks commands sent from another thread.
     */
    private static final ThreadLocal<Boolean> BYPASS = ThreadLocal.withInitial(() -> false);

    private MatchCommandGuard() {
    }

    public static boolean isMatchCommandRestricted(OnlineMatch match) {
        if (match == null) {
            return false;
        }
        return match.isPreparing() || match.getStatus().isPlaying();
    }

    public static boolean allowsCheatCommands(OnlineMatch match) {
        if (match == null) {
            return false;
        }
        MatchType type = match.getType();
        if (type == MatchType.RANKED || type == MatchType.CASUAL) {
            return true;
        }
        return match.getOption() != null
                && match.getOption().getFlag().isEnableFlag(MatchFlag.Type.ALLOW_USE_COMMANDS);
    }

    public static boolean allowsSeedCommand(OnlineMatch match) {
        if (match == null || !isMatchCommandRestricted(match)) {
            return true;
        }
        if (allowsCheatCommands(match)) {
            return true;
        }
        if (match.getOption() != null && match.getOption().getGameMode() instanceof ScoutRouteGameMode) {
            return ((ScoutRouteGameMode) match.getOption().getGameMode()).isEnableSeed();
        }
        return false;
    }

    public static boolean shouldBlockPlayerCommand(String message) {
        if (message == null || !message.startsWith("/")) {
            return false;
        }
        if (Boolean.TRUE.equals(BYPASS.get())) {
            return false;
        }
        OnlineMatch match = MCSRRankedSimulatorClient.getOnlineMatch().orElse(null);
        if (!isMatchCommandRestricted(match)) {
            return false;
        }
        // In a restricted phase every slash command is blocked unless the match allows cheat
        // commands; the /seed rule is not consulted here.
        return !allowsCheatCommands(match);
    }

    public static void runWithBypass(Runnable action) {
        BYPASS.set(true);
        try {
            action.run();
        } finally {
            // Reset in finally, so an action that throws can't leave the bypass switched on.
            BYPASS.set(false);
        }
    }
}
