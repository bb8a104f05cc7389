/*
 * Builds the spectator command group that lists split teleports followed by death-point teleports
 * for one RunSplitState snapshot. The list is filled once in the constructor and the same list is
 * returned on every request, so it reflects the state at construction time.
 * SpectatorSplitMenuHelper builds a new group to pick up newer data.
 */
package com.example.mcsrranked.sim.gui.widget.spectator;

import com.example.mcsrranked.sim.gui.widget.replay.InteractableCommandGroup;
import com.example.mcsrranked.sim.model.MatchSplit;
import com.example.mcsrranked.sim.world.RunSplitState;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_535;
import net.minecraft.class_537;

public final class RootSplitTeleportCommandGroup implements class_535, InteractableCommandGroup
{

	private final List<class_537> elements = Lists.newArrayList();
	
	public RootSplitTeleportCommandGroup(RunSplitState runSplitState)
	{
		// All seven split entries are added in this fixed order, whatever the state holds; each
		// entry disables itself when its split has no recorded position.
		this.elements.add(new SplitTeleportCommandMenu(runSplitState, MatchSplit.STARTED));
		this.elements.add(new SplitTeleportCommandMenu(runSplitState, MatchSplit.ENTER_NETHER));
		this.elements.add(new SplitTeleportCommandMenu(runSplitState, MatchSplit.ENTER_BASTION));
		this.elements.add(new SplitTeleportCommandMenu(runSplitState, MatchSplit.ENTER_FORTRESS));
		this.elements.add(new SplitTeleportCommandMenu(runSplitState, MatchSplit.BLINDED));
		this.elements.add(new SplitTeleportCommandMenu(runSplitState, MatchSplit.EYE_SPY));
		this.elements.add(new SplitTeleportCommandMenu(runSplitState, MatchSplit.ENTER_END));
		// Death points are copied and numbered from 1, so three deaths get labels 1, 2 and 3 after
		// the seven split entries, making ten elements in total.
		List<RunSplitState.PlayerPosition> deaths = new ArrayList<>(runSplitState.getDeathPointList());
		for(int i = 0; i < deaths.size(); i++)
			this.elements.add(new DeathPointTeleportCommandMenu(deaths.get(i), i + 1));
	}
	
	@Override
	public List<class_537> method_2780()
	{
		return this.elements;
	}

	@Override
	public class_2561 method_2781()
	{
		return new class_2588("spectatorMenu.root.prompt");
	}

	@Override
	public long getInteractTime()
	{
		// Returns a constant 2000 whatever the group contains.
		return 2000L;
	}
}
