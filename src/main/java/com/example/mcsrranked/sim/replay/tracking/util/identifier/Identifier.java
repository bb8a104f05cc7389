/*
 * Base type with no state or overrides, so instances compare by reference.
 */
package com.example.mcsrranked.sim.replay.tracking.util.identifier;

public class Identifier {
}
