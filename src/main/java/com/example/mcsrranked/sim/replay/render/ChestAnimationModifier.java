/*
 * Interface with one method that sets an implementer's chest animation open or closed.
 */
package com.example.mcsrranked.sim.replay.render;

public interface ChestAnimationModifier {
    void ranked$setOpen(boolean open);
}
