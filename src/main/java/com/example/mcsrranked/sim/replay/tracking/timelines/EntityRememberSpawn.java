package com.example.mcsrranked.sim.replay.tracking.timelines;

import net.minecraft.class_243;
import net.minecraft.class_3545;

/**
 * Position and yaw/pitch an entity had when it was last spawned into a replay.
 */
public interface EntityRememberSpawn {
    class_243 ranked$getOriginalSpawnPos();

    class_3545<Float, Float> ranked$getOriginalSpawnYawAndPitch();

    void ranked$updateOriginalSpawn();
}
