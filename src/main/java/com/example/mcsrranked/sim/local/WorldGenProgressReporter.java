package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.network.RemoteRankedSocketClient;

/**
 * Reports the local world generation. In an online private room the progress goes to the room
 * server as p$worldgen (percent) and, once the match world is joined, p$pre_match_ready, to which
 * the server answers with the synced m$start. Offline the progress is replied locally as
 * p$worldgen (uuid, percent).
 */
public final class WorldGenProgressReporter {
    private static int lastReported = -1;
    private static boolean preMatchReadySent;

    private WorldGenProgressReporter() {
    }

    /** Only increases are reported. */
    public static synchronized void reportIfNeeded(int percent) {
        if (percent <= lastReported) {
            return;
        }
        lastReported = percent;
        send(percent);
    }

    public static synchronized void reportComplete() {
        reportIfNeeded(100);
    }

    public static synchronized void reset() {
        lastReported = -1;
        preMatchReadySent = false;
    }

    /** Sent once per world; only an online private room has a server to tell. */
    public static synchronized void reportPreMatchReady() {
        if (preMatchReadySent || !RemoteRankedSocketClient.hasActivePrivateRoomSession()) {
            return;
        }
        preMatchReadySent = RemoteRankedSocketClient.getInstance().emitToServer("p$pre_match_ready");
    }

    public static synchronized void clearPreMatchReadySent() {
        preMatchReadySent = false;
    }

    public static synchronized boolean hasPreMatchReadySent() {
        return preMatchReadySent;
    }

    /** Asks the server to send m$start again by repeating the ready report. */
    public static synchronized void requestPreMatchReadyResend() {
        preMatchReadySent = false;
        reportPreMatchReady();
    }

    private static void send(int percent) {
        if (RemoteRankedSocketClient.hasActivePrivateRoomSession()) {
            RemoteRankedSocketClient.getInstance().emitToServer("p$worldgen", percent);
            return;
        }
        if (MCSRRankedSimulatorClient.LOCAL_PLAYER != null && MCSRRankedSimulatorClient.getOnlineMatch().isPresent()) {
            LocalRankedSimulator.getInstance().reply("p$worldgen", MCSRRankedSimulatorClient.LOCAL_PLAYER.getUUIDString(), percent);
        }
    }
}
