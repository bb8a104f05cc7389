/*
 * Declares a single long interaction time for a command group.
 */
package com.example.mcsrranked.sim.gui.widget.spectator;

public interface InteractableCommandGroup
{
	long getInteractTime();
}
