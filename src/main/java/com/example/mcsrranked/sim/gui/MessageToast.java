package com.example.mcsrranked.sim.gui;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_2585;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_368;
import net.minecraft.class_374;
import net.minecraft.class_4587;
import net.minecraft.class_5348;

public class MessageToast implements class_368
{
	private static final class_2960 TOAST_TEXTURE = new class_2960("minecraft", "textures/gui/toasts.png");

	private static final int HEIGHT = 32;

	/**
	 * The first render call records startTime, and all later timing is measured from it.
	 */
	private boolean justUpdated = true;
	private long startTime;

	private final String message;
	private final boolean highlight;

	public MessageToast(class_2561 message)
	{
		this(message, false);
	}

	public MessageToast(class_2561 message, boolean highlight)
	{
		this(message.getString(), highlight);
	}

	public MessageToast(String message)
	{
		this(message, false);
	}

	public MessageToast(String message, boolean highlight)
	{
		this.message = message;
		this.highlight = highlight;
	}

	public static void show(class_2561 message)
	{
		show(message, false);
	}

	public static void show(class_2561 message, boolean highlight)
	{
		class_310 client = class_310.method_1551();
		if (client != null)
		{
			client.execute(() -> client.method_1566().method_1999(new MessageToast(message, highlight)));
		}
	}

	private int getToastWidth()
	{
		// Highlighted toasts are 240 pixels wide, others 160.
		return highlight ? 240 : 160;
	}

	@Override
	public class_369 method_1986(class_4587 matrices, class_374 manager, long currentTime)
	{
		if (this.justUpdated)
		{
			this.startTime = currentTime;
			this.justUpdated = false;
		}

		class_310 client = class_310.method_1551();
		if (client == null) return class_369.field_2209;

		class_327 textRenderer = client.field_1772;

		int toastWidth = getToastWidth();

		client.method_1531().method_22813(TOAST_TEXTURE);
		RenderSystem.color3f(1.0F, 1.0F, 1.0F);

		int xOffset = this.highlight ? 16 : 10;
		int v = this.highlight ? 64 : 0;
		// Left cap, a middle stretched from the one-pixel column at u = 64, then a right cap taken
		// from 160 - xOffset; v = 64 selects the highlighted artwork.
		class_332.method_25293(matrices, 0, 0, xOffset, HEIGHT, 0F, v, xOffset, HEIGHT, 256, 256);
		class_332.method_25293(matrices, xOffset, 0, toastWidth - xOffset * 2, HEIGHT, 64F, v, 1, HEIGHT, 256, 256);
		class_332.method_25293(matrices, toastWidth - xOffset, 0, xOffset, HEIGHT, 160 - xOffset, v, xOffset, HEIGHT, 256, 256);

		int xPos = this.highlight ? 18 : 10;
		// Leaves a 20-pixel margin, or 28 when highlighted, for the wrapped text.
		List<class_5348> lines = textRenderer.method_1728(new class_2585(this.message), toastWidth - 20 - (this.highlight ? 8 : 0));

		int lineSize = lines.size();

		if (lineSize == 1)
		{
			textRenderer.method_1729(matrices, this.message, xPos, 12, 16777215);
		}
		else if (lineSize > 2)
		{
			// Measures the distance from the page switch at 2000 + 500 per line ms, and alpha
			// rises to full over 400 ms on each side; with 3 lines the switch is at 3500 ms, so at
			// 3300 ms the distance is 200 and alpha is about 127.
			long timestamp = Math.abs(2000L + lineSize * 500L - (currentTime - this.startTime));
			float col = Math.min((float) timestamp / 400.0F, 1.0F);
			int color = (int) class_3532.method_15363(col * 255.0F, 0.0F, 255.0F);
			color = (color << 24) | 0xFFFFFF;

			// Within 8 ms of the switch nothing is drawn, which avoids a near-zero alpha.
			if (timestamp > 8)
			{
				if (currentTime - this.startTime >= 2000L + lineSize * 500L)
				{
					textRenderer.method_27528(matrices, lines.get(2), xPos, 7.0F, color);
					// Only the first four wrapped lines are ever shown.
					if (lineSize >= 4)
					{
						textRenderer.method_27528(matrices, lines.get(3), xPos, 18.0F, color);
					}
				}
				else
				{
					textRenderer.method_27528(matrices, lines.get(0), xPos, 7.0F, color);
					textRenderer.method_27528(matrices, lines.get(1), xPos, 18.0F, color);
				}
			}
		}
		else
		{
			// Two wrapped lines are drawn opaque with no paging.
			textRenderer.method_27528(matrices, lines.get(0), xPos, 7.0F, 16777215);
			textRenderer.method_27528(matrices, lines.get(1), xPos, 18.0F, 16777215);
		}

		// 4000 ms plus 1000 per line, or 1500 when highlighted; three normal lines give 7000 ms.
		long duration = 4000L + lineSize * (this.highlight ? 1500L : 1000L);
		if (currentTime - this.startTime < duration)
		{
			return class_369.field_2210;
		}

		return class_369.field_2209;
	}
}
