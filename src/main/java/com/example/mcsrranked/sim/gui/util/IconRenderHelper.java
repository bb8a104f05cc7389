/*
 * Resolves player skin identifiers through PlayerSkinCache and draws the mod icon at a requested
 * size. draw uses the 23x20 native texture when the target fits inside that size and a 256x256
 * texture otherwise, stretching the whole texture into w x h.
 */
package com.example.mcsrranked.sim.gui.util;

import com.example.mcsrranked.sim.gui.GuiIdentifiers;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4587;

import org.lwjgl.opengl.GL11;

public final class IconRenderHelper {

	public static final class_2960 DEFAULT_GUI_TEXTURE = GuiIdentifiers.DEFAULT_GUI;

	public static final int NATIVE_W = 23;
	public static final int NATIVE_H = 20;

	private static final int HI_RES = 256;
	private static final class_2960 ICON_HI = GuiIdentifiers.ICON_X256;

	private IconRenderHelper() {}

	public static void loadPlayerSkin(UUID uuid) {
		PlayerSkinCache.resolve(uuid, "Player");
	}

	public static class_2960 getPlayerSkin(String uuidString) {
		try {
			return PlayerSkinCache.resolve(UUID.fromString(uuidString), "Player");
		} catch (IllegalArgumentException e) {
			// An unparsable UUID string falls back to a UUID built from two zero longs instead of
			// throwing.
			return PlayerSkinCache.resolve(new UUID(0L, 0L), "Player");
		}
	}

	public static class_2960 getPlayerSkin(UUID uuid) {
		return PlayerSkinCache.resolve(uuid, "Player");
	}

	public static void draw(class_4587 ms, int x, int y, int w, int h) {
		class_310 client = class_310.method_1551();
		if (client == null || w <= 0 || h <= 0)
			return;

		// Any dimension above native switches to the large texture: 23x20 uses the native one,
		// while 24x20 uses the 256 one.
		boolean useHiRes = w > NATIVE_W || h > NATIVE_H;
		class_2960 tex = useHiRes ? ICON_HI : GuiIdentifiers.ICON;
		int texW = useHiRes ? HI_RES : NATIVE_W;
		int texH = useHiRes ? HI_RES : NATIVE_H;

		client.method_1531().method_22813(tex);

		RenderSystem.enableTexture();
		// Nearest filtering keeps icon pixels sharp when scaled. Both filters on the bound texture
		// are set back to linear after drawing.
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);

		class_332.method_25293(ms, x, y, w, h, 0.0F, 0.0F, texW, texH, texW, texH);

		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
	}
}
