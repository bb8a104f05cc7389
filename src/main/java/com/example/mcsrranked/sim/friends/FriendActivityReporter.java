/*
 * Sends the player's current activity, "RANKED" or "CLEAR", to the remote socket when it changes.
 * onClientTick is meant to run once per client tick and does its checks only on every 20th call.
 * It reports only when the session is in online mode, online private rooms are enabled in the
 * network config, and the socket client is connected. lastReportedKind starts null, so the first
 * kind resolved is always sent. After that, an unchanged kind is skipped.
 */
package com.example.mcsrranked.sim.friends;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.config.RankedNetworkConfig;
import com.example.mcsrranked.sim.model.MatchType;
import com.example.mcsrranked.sim.network.RemoteRankedSocketClient;
import com.example.mcsrranked.sim.session.PlayerSessionMode;

/**
 * 周期性上报当前游戏活动（排位中 / 空闲），活动未变化时不重复上报。
 */
public final class FriendActivityReporter {

    private static final int TICK_INTERVAL = 20;
    private static int tickCounter;
    private static String lastReportedKind;

    private FriendActivityReporter() {
    }

    public static void onClientTick() {
        if (++tickCounter < TICK_INTERVAL) {
            return;
        }
        // The counter resets before the gating checks, so a failed check still waits another 20
        // ticks before the next attempt.
        tickCounter = 0;
        if (!PlayerSessionMode.isCurrentSessionOnlineMode()) {
            return;
        }
        if (!RankedNetworkConfig.get().isOnlinePrivateRoomEnabled()) {
            return;
        }
        RemoteRankedSocketClient client = RemoteRankedSocketClient.getInstance();
        if (!client.isConnected()) {
            return;
        }
        String kind = resolveActivityKind(client);
        if (kind.equals(lastReportedKind)) {
            return;
        }
        lastReportedKind = kind;
        client.emitFriendActivity(kind);
    }

    /**
     * Being in a room (a non-empty active room code) takes priority, so a player in a room reports
     * "CLEAR" even while a ranked match is active.
     */
    private static String resolveActivityKind(RemoteRankedSocketClient client) {
        String roomCode = client.getActiveRoomCode();
        // 在联机房间内时不上报排位活动
        if (roomCode != null && !roomCode.isEmpty()) {
            return "CLEAR";
        }
        if (isInRankedActivity()) {
            return "RANKED";
        }
        return "CLEAR";
    }

    /**
     * True when the current queue is for a RANKED match type, or when an online RANKED match is
     * preparing or playing. A finished ranked match therefore counts as idle.
     */
    private static boolean isInRankedActivity() {
        return MCSRRankedSimulatorClient.getCurrentQueue()
                .filter(q -> q.getMatchType() == MatchType.RANKED)
                .isPresent()
                || MCSRRankedSimulatorClient.getOnlineMatch()
                .filter(m -> m.getType() == MatchType.RANKED
                        && (m.getStatus().isPreparing() || m.getStatus().isPlaying()))
                .isPresent();
    }
}
