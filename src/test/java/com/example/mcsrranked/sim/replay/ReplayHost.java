package com.example.mcsrranked.sim.replay;

import static com.example.mcsrranked.sim.host.HostSession.widget;

import com.example.mcsrranked.sim.host.HostSession;

import java.io.IOException;

/**
 * The way into "My replays". A host's replay folder is {@code <gameDir>/mcsrranked/replay} (its home has no
 * mcsrranked folder), and the host is a development run, so replays download from the CDN stand-in on port 17432.
 */
public final class ReplayHost {
    private ReplayHost() {
    }

    /** From the title screen or the ranked menu, the ranked menu's "My replays" icon (the one 170 px above the bottom). */
    public static String openMyReplays(HostSession host) throws IOException {
        if (!host.command("screen").contains("RankedMainScreen")) {
            host.command("click 3");
        }
        String menu = host.screenWith("\"Start match\"");
        host.command("click " + widget(menu, "\" at 387,70 "));
        return host.screenWith("ReplayListScreen");
    }
}
