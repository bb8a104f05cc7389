/*
 * A spectator-menu entry that flips the replay processor's follow-dimension flag when it is
 * chosen. Its label is the translated toggle text with an ON or OFF suffix, and its 16x16 icon is
 * drawn at full opacity while the flag is on and at half opacity while it is off. Every method
 * looks up the processor through MCSRRankedSimulatorClient.getReplayProcessor(), so with no
 * processor the entry is disabled, reads OFF, and clicking does nothing.
 */
package com.example.mcsrranked.sim.gui.widget.replay;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.gui.GuiIdentifiers;
import com.example.mcsrranked.sim.gui.RankedScreenTexts;
import com.example.mcsrranked.sim.replay.ReplayProcessor;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.class_1132;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_531;
import net.minecraft.class_537;

public class ToggleFollowMenu implements class_537 
{
	@Override
	public void method_2783(class_531 menu) 
	{
		MCSRRankedSimulatorClient.getReplayProcessor().ifPresent(replayProcessor -> 
		{
			// The flag is toggled only when an integrated server exists and the processor is not
			// loading; otherwise the click is ignored and the flag keeps its value.
			class_1132 server = class_310.method_1551().method_1576();
			if(server != null && !replayProcessor.isLoading()) 
			replayProcessor.setFollowDimension(!replayProcessor.isFollowDimension());
		});

	}

	@Override
	public class_2561 method_16892() 
	{
		return (new class_2588("projectelo.text.toggle_follow_mode")).method_27693(": "). method_10852(this.isActive() ? RankedScreenTexts.ON.text() : RankedScreenTexts.OFF.text());
	}

	@Override
	public void method_2784(class_4587 matrixStack, float brightness, int mouseX)
	{
		class_310.method_1551().method_1531().method_22813(GuiIdentifiers.STRUCTURE_ICONS);
		RenderSystem.pushMatrix();
		RenderSystem.enableBlend();
		RenderSystem.color4f(1.0F, 1.0F, 1.0F, this.isActive() ? 1.0F : 0.5F);
		// Samples the 16x16 cell at u=0, v=48 of a 64x80 texture, which is the fourth row of
		// 16-pixel cells (48 / 16 = 3).
		class_332.method_25290(matrixStack, 0, 0, 0f, 48f, 16, 16, 64, 80);
		RenderSystem.popMatrix();
	}
	
	public boolean isActive()
	{
		// Falls back to false when there is no replay processor, which the label shows as the OFF
		// text and the icon draws at half alpha.
		return MCSRRankedSimulatorClient.getReplayProcessor().map(ReplayProcessor::isFollowDimension).orElse(false);
	}

	@Override
	public boolean method_16893()
	{
		return MCSRRankedSimulatorClient.getReplayProcessor().isPresent();
	}

}
