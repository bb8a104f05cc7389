/*
 * Implemented by command groups to report a fixed interaction time as a long.
 */
package com.example.mcsrranked.sim.gui.widget.replay;

public interface InteractableCommandGroup {
    long getInteractTime();
}
