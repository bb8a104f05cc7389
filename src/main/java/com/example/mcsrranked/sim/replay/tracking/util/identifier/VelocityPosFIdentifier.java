/*
 * Extends the float world-position identifier with a velocity vector. Two instances are equal only
 * when world, position and velocity all match, and the hash mixes the same three values.
 */
package com.example.mcsrranked.sim.replay.tracking.util.identifier;

import com.example.mcsrranked.sim.replay.tracking.util.WorldTypes;

import java.util.Objects;

import net.minecraft.class_1160;

public class VelocityPosFIdentifier extends WorldPosFIdentifier {
    private final class_1160 velocity;

    public VelocityPosFIdentifier(class_1160 pos, WorldTypes world, class_1160 velocity) {
        // The superclass takes world before pos, so the arguments are passed in the opposite order
        // to this constructor's parameters.
        super(world, pos);
        this.velocity = velocity;
    }

    public class_1160 getVelocity() {
        return velocity;
    }

    /**
     * Velocity is compared together with the superclass state (pos and world). hashCode combines the
     * same fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing classes rather than using instanceof means a plain WorldPosFIdentifier with
        // the same pos and world never equals this type, in either direction.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        VelocityPosFIdentifier that = (VelocityPosFIdentifier) o;
        return Objects.equals(velocity, that.velocity);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), velocity);
    }
}
