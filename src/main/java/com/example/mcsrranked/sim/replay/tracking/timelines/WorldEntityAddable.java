package com.example.mcsrranked.sim.replay.tracking.timelines;

import net.minecraft.class_1297;

/**
 * Adds an entity to a server world even while the replay blocks ordinary spawns.
 */
public interface WorldEntityAddable {
    void ranked$spawnEntityInReplay(class_1297 entity);
}
