/*
 * Holds the base URL for replay downloads, which points to a local server in a development
 * environment and to the public host otherwise.
 */
package com.example.mcsrranked.sim.replay;

import net.fabricmc.loader.api.FabricLoader;

public final class SimReplayConstants {

    public static final String REPLAY_CDN_URL = FabricLoader.getInstance().isDevelopmentEnvironment()
            ? "http://localhost:17432/replay/"
            : "https://replay-cdn.example/";

    private SimReplayConstants() {}
}
