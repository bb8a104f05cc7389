package com.example.mcsrranked.sim.gates;

import com.example.mcsrranked.sim.host.HostSession;

import java.io.IOException;

final class HostPolling {
    private HostPolling() {
    }

    /** The host's screen once it contains {@code wanted}, or its last screen after about ten seconds. */
    static String screenWith(HostSession host, String wanted) throws IOException {
        String screen = host.command("screen");
        for (int i = 0; i < 20 && !screen.contains(wanted); i++) {
            host.command("wait 0.5");
            screen = host.command("screen");
        }
        return screen;
    }
}
