package com.example.mcsrranked.sim.world;

/**
 * Implemented on MinecraftServer by MixinMinecraftServerShutdown: stops the server loop and refuses
 * any further queued task.
 */
public interface ServerTaskClearer {
    void ranked$stopAllTasks();
}
