/*
 * A spectator-menu entry that flips whether the replay processor displays name tags. Its label
 * appends ON or OFF to the translated text, and its icon switches between two cells of the default
 * GUI texture instead of changing alpha. The entry is enabled only when the processor has at least
 * one active tracker. Clicking does not check for a server or for a loading state.
 */
package com.example.mcsrranked.sim.gui.widget.replay;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.gui.RankedScreenTexts;
import com.example.mcsrranked.sim.gui.util.IconRenderHelper;
import com.example.mcsrranked.sim.replay.ReplayProcessor;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_531;
import net.minecraft.class_537;

public class ToggleNameTagDisplayMenu implements class_537
{
	@Override
	public void method_2783(class_531 menu) 
	{
		// This does nothing when no replay processor is present.
		MCSRRankedSimulatorClient.getReplayProcessor().ifPresent(replayProcessor -> replayProcessor.setDisplayNameTag(!replayProcessor.shouldDisplayNameTag()));
	}

	@Override
	public class_2561 method_16892() 
	{
		return (new class_2588("projectelo.text.visibility_name")).method_27693(": "). method_10852(this.isActive() ? RankedScreenTexts.ON.text() : RankedScreenTexts.OFF.text());
	}

	@Override
	public void method_2784(class_4587 matrixStack, float brightness, int mouseX)
	{
		class_310.method_1551().method_1531().method_22813(IconRenderHelper.DEFAULT_GUI_TEXTURE);
		RenderSystem.pushMatrix();
		RenderSystem.enableBlend();
		RenderSystem.color4f(1.0F, 1.0F, 1.0F, 1.0F);
		// The active state uses u=32 and the inactive state uses u=48, both at v=32 on a 128x128
		// texture; alpha stays at 1.0 in both cases.
		class_332.method_25290(matrixStack, 0, 0, this.isActive() ? 32f : 48f, 32f, 16, 16, 128, 128);
		RenderSystem.popMatrix();
	}

	public boolean isActive()
	{
		return MCSRRankedSimulatorClient.getReplayProcessor().map(ReplayProcessor::shouldDisplayNameTag).orElse(false);
	}

	@Override
	public boolean method_16893()
	{
		// An empty tracker list, or no processor at all, disables the entry.
		return MCSRRankedSimulatorClient.getReplayProcessor().map(processor -> !processor.getActiveTrackers().isEmpty()).orElse(false);
	}

}
