/*
 * A spectator-menu entry that teleports every player on the integrated server to one recorded
 * death point. It holds the position and a 1-based index supplied by
 * RootSplitTeleportCommandGroup, and the index is used only in the translated label. The entry is
 * always enabled and draws a fixed atlas icon.
 */
package com.example.mcsrranked.sim.gui.widget.spectator;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.gui.util.TextureUtils;
import com.example.mcsrranked.sim.world.RunSplitState;

import net.minecraft.class_1132;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_4587;
import net.minecraft.class_531;
import net.minecraft.class_537;

public final class DeathPointTeleportCommandMenu implements class_537
{

	private final RunSplitState.PlayerPosition playerPosition;
	private final int index;
	
	public DeathPointTeleportCommandMenu(RunSplitState.PlayerPosition playerPosition, int index)
	{
		this.playerPosition = playerPosition;
		this.index = index;
	}
	
	@Override
	public void method_2783(class_531 menu)
	{
		// A click needs both the AVAILABLE_TELEPORT flag and a non-null integrated server;
		// otherwise it does nothing.
		if(!MCSRRankedSimulatorClient.AVAILABLE_TELEPORT) return;
		class_310 client = class_310.method_1551();
		class_1132 server = client.method_1576();
		if(server == null) return;
		// The teleport is queued onto the server thread through execute rather than run on the
		// client thread that handles the click.
		server.execute(() -> 
		{
			// Each player lands 5 blocks above the stored position, so a death at y=64 puts them
			// at y=69. They keep the recorded yaw and pitch, and the stored world is resolved
			// against this server.
			for(class_3222 player : server.method_3760().method_14571())
			player.method_14251(playerPosition
							        .getWorld().toWorld(server), 
							   playerPosition.getPos().field_1352, playerPosition.getPos().field_1351 + 5D, playerPosition.getPos().field_1350, 
							   playerPosition.getYaw(), playerPosition.getPitch());
		});
	}

	@Override
	public class_2561 method_16892()
	{
		return new class_2588("projectelo.player.teleport.death_point", this.index);
	}

	@Override
	public void method_2784(class_4587 matrices, float brightness, int mouseX)
	{
		TextureUtils.drawGuiAtlas(matrices, 2, 2, 12, 16, 16);
	}
	
	@Override
	public boolean method_16893()
	{
		return true;
	}

}
