/*
 * A spectator-menu entry that teleports every player on the integrated server to where one
 * MatchSplit was recorded in a RunSplitState. The split's position is looked up in getSplitPosMap
 * on each click, and the same map decides whether the entry is enabled, so a split with no
 * recorded position is listed but cannot be used. The label and icon come from the split's own
 * teleport text and texture coordinates.
 */
package com.example.mcsrranked.sim.gui.widget.spectator;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.gui.GuiIdentifiers;
import com.example.mcsrranked.sim.model.MatchSplit;
import com.example.mcsrranked.sim.world.RunSplitState;

import net.minecraft.class_1132;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_531;
import net.minecraft.class_537;

public final class SplitTeleportCommandMenu implements class_537
{

	private final RunSplitState runSplitState;
	private final MatchSplit split;
	
	public SplitTeleportCommandMenu(RunSplitState runSplitState, MatchSplit split)
	{
		this.runSplitState = runSplitState;
		this.split = split;
	}
	
	@Override
	public void method_2783(class_531 menu)
	{
		if(!MCSRRankedSimulatorClient.AVAILABLE_TELEPORT) return;
		class_310 client = class_310.method_1551();
		class_1132 server = client.method_1576();
		// The position is looked up at click time; a missing position or a missing server ends the
		// click with no teleport.
		RunSplitState.PlayerPosition position = runSplitState.getSplitPosMap().get(this.split);
		if(server == null || position == null) return;
		// This runs on the server thread and places each player 5 blocks above the recorded y, so
		// y=70 becomes y=75, with the recorded yaw and pitch.
		server.execute(() -> 
		{
			for(class_3222 player : server.method_3760().method_14571())
			player.method_14251(position
							        .getWorld().toWorld(server), 
							   position.getPos().field_1352, position.getPos().field_1351 + 5D, position.getPos().field_1350, 
							   position.getYaw(), position.getPitch());
		});
	}

	@Override
	public class_2561 method_16892()
	{
		return new class_2588("projectelo.text.teleport_to", this.split.getTeleportText());
	}

	@Override
	public void method_2784(class_4587 matrices, float brightness, int mouseX)
	{
		class_310 client = class_310.method_1551();
		client.method_1531().method_22813(GuiIdentifiers.STRUCTURE_ICONS);
		// Scales the split's 16x16 cell from the 64x80 structure-icon texture down to a 12x12
		// square drawn at (2, 2).
		class_332.method_25293(matrices, 2, 2, 12, 12,this.split.getU(), this.split.getV(), 16, 16, 64, 80);
	}
	
	@Override
	public boolean method_16893()
	{
		// The entry is enabled only when the snapshot has a position for this split.
		return runSplitState.getSplitPosMap().containsKey(this.split);
	}

}
