package com.example.mcsrranked.sim.world;

import net.minecraft.class_1132;
import net.minecraft.class_3953;

/**
 * One built integrated server with its save-folder name and the progress tracker it reports to.
 */
public final class WorldServerInfo {
    private final String worldName;
    private final class_1132 server;
    private final class_3953 tracker;

    public WorldServerInfo(String worldName, class_1132 server, class_3953 tracker) {
        this.worldName = worldName;
        this.server = server;
        this.tracker = tracker;
    }

    public String getWorldName() {
        return worldName;
    }

    public class_1132 getServer() {
        return server;
    }

    public class_3953 getTracker() {
        return tracker;
    }
}
