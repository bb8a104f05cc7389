package com.example.mcsrranked.sim.world;

import net.minecraft.class_18;

/**
 * A per-world state whose contents carry over from the first world of a WorldCreator to the
 * later worlds of the same seeds. copy() gives the state a fresh world starts with.
 */
public interface CloneableState<T extends class_18> {
    T copy();
}
