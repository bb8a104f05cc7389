/*
 * Renders a challenge-style toast: a 160x32 background from the shared toast texture, a translated
 * purple heading over the given title, and a fixed item icon. A sound plays on the first render
 * only, and the toast stays up until the passed time reaches 5000 ms.
 */
package com.example.mcsrranked.sim.gui;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.class_1109;
import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_368;
import net.minecraft.class_374;
import net.minecraft.class_4587;

/**
 * Challenge-style advancement toast with a sound on first render.
 */
public final class OuterEndAdvancementToast implements class_368
{
	private static final class_1799 ICON = new class_1799(class_1802.field_8449);
	private static final int TOAST_WIDTH = 160;
	private static final int TOAST_HEIGHT = 32;

	private final class_2561 title;
	/**
	 * Render runs repeatedly, and this flag keeps the sound from replaying.
	 */
	private boolean playedSound;

	public OuterEndAdvancementToast(class_2561 title)
	{
		this.title = title;
	}

	@Override
	public class_369 method_1986(class_4587 matrices, class_374 manager, long startTime)
	{
		class_310 client = class_310.method_1551();
		if (client == null) return class_369.field_2209;

		client.method_1531().method_22813(class_368.field_2207);
		RenderSystem.color3f(1.0F, 1.0F, 1.0F);
		class_332.method_25290(matrices, 0, 0, 0.0F, 0.0F, TOAST_WIDTH, TOAST_HEIGHT, 256, 256);

		if (!playedSound)
		{
			this.playedSound = true;
			client.method_1483().method_4873(class_1109.method_4757(class_3417.field_15195, 1.0F, 1.0F));
		}

		class_327 textRenderer = client.field_1772;
		class_2561 frame = new class_2588("advancements.toast.challenge").method_27692(class_124.field_1064);
		textRenderer.method_27528(matrices, frame, 30.0F, 7.0F, 0xFFFFFF);
		textRenderer.method_27528(matrices, this.title, 30.0F, 18.0F, 0xFFFFFF);
		client.method_1480().method_27953(ICON, 8, 8);

		return startTime >= 5000L ? class_369.field_2209 : class_369.field_2210;
	}
}
