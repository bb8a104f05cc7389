/*
 * Decides whether a private room runs on the local simulator or through the remote room server.
 * Local play is chosen from human counts: a solo match has fewer than two non-bot players, and
 * local pre-match fallback needs fewer than two non-bot players who are not offline. Server
 * authority needs the online feature enabled, a connected socket and a non-empty active room code,
 * and isOnlineAuthorityActive and shouldForwardToServer return that same answer.
 */
package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.config.RankedNetworkConfig;
import com.example.mcsrranked.sim.model.MatchType;
import com.example.mcsrranked.sim.model.OnlineMatch;
import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.example.mcsrranked.sim.model.PlayerStatus;
import com.example.mcsrranked.sim.network.RemoteRankedSocketClient;

/**
 * Helpers for deciding whether a private room runs on the local simulator
 * or through the remote room server.
 */
public final class PrivateRoomNetworkMode {

    private PrivateRoomNetworkMode() {
    }

    public static boolean isSoloLocalMatch(OnlineMatch match) {
        if (match == null || match.getType() != MatchType.PRIVATE) {
            return false;
        }
        // Zero or one human counts as solo, so one human with any number of bots stays local.
        return countHumanPlayers(match) < 2;
    }

    public static int countHumanPlayers(OnlineMatch match) {
        if (match == null) {
            return 0;
        }
        int count = 0;
        // Spectators are excluded by the roster call, and null entries are skipped.
        for (OnlinePlayer player : match.getPlayersExcludeSpectator()) {
            if (player != null && !player.isBot()) {
                count++;
            }
        }
        return count;
    }

    public static boolean isSoloLocalContext() {
        // With no current online match, the context is treated as solo.
        return com.example.mcsrranked.sim.MCSRRankedSimulatorClient.getOnlineMatch()
                .map(PrivateRoomNetworkMode::isSoloLocalMatch)
                .orElse(true);
    }

    public static int countOnlineHumanPlayers(OnlineMatch match) {
        if (match == null) {
            return 0;
        }
        int count = 0;
        for (OnlinePlayer player : match.getPlayersExcludeSpectator()) {
            // Unlike countHumanPlayers, OFFLINE players are left out, so two humans with one of
            // them offline still allow the fallback.
            if (player != null && !player.isBot() && player.getStatus() != PlayerStatus.OFFLINE) {
                count++;
            }
        }
        return count;
    }

    /**
     * 로컬 폴백은 접속 중인 사람이 1명 이하일 때만 사용한다.
     */
    public static boolean canLocalPreMatchFallback(OnlineMatch match) {
        if (match == null || match.getType() != MatchType.PRIVATE) {
            return false;
        }
        return countOnlineHumanPlayers(match) < 2;
    }

    /**
     * Private rooms are server-authoritative when the online feature is enabled,
     * the socket is connected and a room code is active.
     */
    public static boolean isServerAuthoritative() {
        if (!RankedNetworkConfig.get().isOnlinePrivateRoomEnabled()) {
            return false;
        }
        RemoteRankedSocketClient client = RemoteRankedSocketClient.getInstance();
        String code = client.getActiveRoomCode();
        return client.isConnected() && code != null && !code.isEmpty();
    }

    /** Same as {@link #isServerAuthoritative()}. */
    public static boolean isOnlineAuthorityActive() {
        return isServerAuthoritative();
    }

    /**
     * The event name is ignored, so every event is forwarded exactly when the server is
     * authoritative.
     */
    public static boolean shouldForwardToServer(String event) {
        return isServerAuthoritative();
    }
}
