/*
 * A spectator-menu entry that toggles the replay processor's ghost mode and passes the integrated
 * server along with the new value. It has a fixed translated label, and its icon is dimmed to half
 * alpha while ghost mode is off. The entry is enabled only while a replay processor exists.
 */
package com.example.mcsrranked.sim.gui.widget.replay;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.replay.ReplayProcessor;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.class_1132;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_365;
import net.minecraft.class_4587;
import net.minecraft.class_531;
import net.minecraft.class_537;

public class ToggleGhostModeMenu implements class_537
{
	@Override
	public void method_2783(class_531 menu) 
	{
		MCSRRankedSimulatorClient.getReplayProcessor().ifPresent(replayProcessor -> 
		{
			// Ghost mode needs both a running integrated server and a processor that has finished
			// loading, because setGhostMode takes the server; if either check fails, the click
			// does nothing.
			class_1132 server = class_310.method_1551().method_1576();
			if(server != null && !replayProcessor.isLoading()) 
			replayProcessor.setGhostMode(!replayProcessor.isGhostMode(), server);
		});
	}

	@Override
	public class_2561 method_16892() 
	{
		return new class_2588("projectelo.text.toggle_ghost_mode");
	}

	@Override
	public void method_2784(class_4587 matrixStack, float brightness, int mouseX)
	{
		// An absent processor counts as inactive, so the icon is drawn at half alpha.
		boolean active = MCSRRankedSimulatorClient.getReplayProcessor().map(ReplayProcessor::isGhostMode).orElse(false);
		class_310.method_1551().method_1531().method_22813(class_365.field_2199);
		RenderSystem.pushMatrix();
		RenderSystem.enableBlend();
		RenderSystem.color4f(1.0F, 1.0F, 1.0F, active ? 1.0F : 0.5F);
		// Draws the 16x16 cell at u=16, v=0 of the 256x256 texture bound from
		// class_365.field_2199.
		class_332.method_25290(matrixStack, 0, 0, 16f, 0f, 16, 16, 256, 256);
		RenderSystem.popMatrix();
	}

	@Override
	public boolean method_16893()
	{
		return MCSRRankedSimulatorClient.getReplayProcessor().isPresent();
	}

}
