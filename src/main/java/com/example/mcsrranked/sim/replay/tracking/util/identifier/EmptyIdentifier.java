/*
 * Identifier subclass that adds no state, so it keeps Object's reference equality.
 */
package com.example.mcsrranked.sim.replay.tracking.util.identifier;

public class EmptyIdentifier extends Identifier {
}
