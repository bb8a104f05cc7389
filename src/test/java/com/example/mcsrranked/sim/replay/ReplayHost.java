package com.example.mcsrranked.sim.replay;

import com.example.mcsrranked.sim.host.HostSession;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

/**
 * A host whose replay folder is {@code <gameDir>/mcsrranked/replay} (its home has no mcsrranked folder), in a
 * development run so replays download from the CDN stand-in on port 17432.
 */
public final class ReplayHost {
    private ReplayHost() {
    }

    public static HostSession start(Path gameDir, Map<String, String> properties) throws IOException {
        Map<String, String> all = new HashMap<>(properties);
        all.put("user.home", Files.createDirectories(gameDir.resolve("home")).toString());
        all.put("fabric.development", "true");
        return new HostSession(gameDir, all, Map.of());
    }

    /** From the title screen or the ranked menu, the ranked menu's "My replays" icon (the one 170 px above the bottom). */
    public static String openMyReplays(HostSession host) throws IOException {
        if (!host.command("screen").contains("RankedMainScreen")) {
            host.command("click 3");
        }
        String menu = host.screenWith("\"Start match\"");
        int index = menu.indexOf("\" at 387,70 ");
        String line = menu.substring(menu.lastIndexOf('[', index) + 1, menu.indexOf(']', menu.lastIndexOf('[', index)));
        host.command("click " + line);
        return host.screenWith("ReplayListScreen");
    }


    /** The drawn text of a screen dump. */
    public static String text(String screen) {
        return screen.substring(screen.indexOf("\ntext:\n") + 1);
    }
}
