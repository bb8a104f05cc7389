package com.example.mcsrranked.sim.network;

import com.example.mcsrranked.sim.config.RankedNetworkConfig;

import java.net.URI;

/**
 * Derive same-origin HTTP base for Ranked room REST calls from the configured room WebSocket URL.
 */
public final class RankedRoomHttp {
    private RankedRoomHttp() {
    }

    public static String resolveHttpBase() {
        return resolveHttpBase(RankedNetworkConfig.get().getRankedRoomWsUrl());
    }

    public static String resolveHttpBase(String wsUrl) {
        if (wsUrl == null || wsUrl.isEmpty()) return null;
        try {
            URI uri = URI.create(wsUrl.trim());
            // "wss" and "https" map to https; every other scheme, including "ws", maps to http.
            String scheme = "http";
            if ("wss".equalsIgnoreCase(uri.getScheme())) {
                scheme = "https";
            } else if ("https".equalsIgnoreCase(uri.getScheme())) {
                scheme = "https";
            }
            int port = uri.getPort();
            if (port < 0) {
                port = "https".equals(scheme) ? 443 : 80;
            }
            String hostPort = uri.getHost() + (
                    (port == 80 && "http".equals(scheme)) || (port == 443 && "https".equals(scheme))
                            ? ""
                            : ":" + port);
            return scheme + "://" + hostPort;
        } catch (Exception ignored) {
            return null;
        }
    }
}
