/*
 * Value object pairing a float vector with a world category, usable as a map key or set member.
 * Both fields are stored as passed, not copied, and both take part in equality and hashing.
 */
package com.example.mcsrranked.sim.replay.tracking.util.identifier;

import com.example.mcsrranked.sim.replay.tracking.util.WorldTypes;

import java.util.Objects;

import net.minecraft.class_1160;

/**
 * Identifier for a float vector position in a world.
 */
public class WorldPosFIdentifier extends Identifier {
    private final class_1160 pos;
    private final WorldTypes world;

    public WorldPosFIdentifier(WorldTypes world, class_1160 pos) {
        this.pos = pos;
        this.world = world;
    }

    public class_1160 getPos() {
        return pos;
    }

    public WorldTypes getWorld() {
        return world;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class comparison keeps subclasses such as VelocityPosFIdentifier from ever
        // equalling a plain instance.
        if (o == null || getClass() != o.getClass()) return false;
        WorldPosFIdentifier worldPosFIdentifier = (WorldPosFIdentifier) o;
        // The world is compared with == because enum constants are singletons; Objects.equals lets
        // a null pos compare equal to another null pos.
        return Objects.equals(pos, worldPosFIdentifier.pos) && world == worldPosFIdentifier.world;
    }

    @Override
    public int hashCode() {
        return Objects.hash(pos, world);
    }
}
