package com.example.mcsrranked.sim.world;

import java.util.function.Consumer;

import net.minecraft.server.MinecraftServer;

/**
 * Implemented on MinecraftServer by MinecraftServerPreInitMixin: the updater runs once on the
 * server thread, after the worlds are loaded and before any player joins.
 */
public interface PreInitWorldData {
    void ranked$setUpdater(Consumer<MinecraftServer> updater);
}
