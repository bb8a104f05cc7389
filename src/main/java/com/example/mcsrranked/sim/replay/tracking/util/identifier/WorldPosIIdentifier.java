/*
 * Value object pairing an integer vector with a world category, usable as a map key or set member.
 * Both fields are stored as passed, not copied, and both take part in equality and hashing.
 */
package com.example.mcsrranked.sim.replay.tracking.util.identifier;

import com.example.mcsrranked.sim.replay.tracking.util.WorldTypes;

import java.util.Objects;

import net.minecraft.class_2382;

/**
 * Identifier for an integer vector position in a world.
 */
public class WorldPosIIdentifier extends Identifier {
    private final class_2382 pos;
    private final WorldTypes world;

    public WorldPosIIdentifier(WorldTypes world, class_2382 pos) {
        this.pos = pos;
        this.world = world;
    }

    public class_2382 getPos() {
        return pos;
    }

    public WorldTypes getWorld() {
        return world;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class comparison means an instance of any subclass is never equal to a plain
        // instance.
        if (o == null || getClass() != o.getClass()) return false;
        WorldPosIIdentifier worldPosIIdentifier = (WorldPosIIdentifier) o;
        // The world is compared with == because enum constants are singletons; Objects.equals
        // tolerates a null pos on either side.
        return Objects.equals(pos, worldPosIIdentifier.pos) && world == worldPosIIdentifier.world;
    }

    @Override
    public int hashCode() {
        return Objects.hash(pos, world);
    }
}
