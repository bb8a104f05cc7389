/*
 * Draws player labels for the ranked screens: a "#N" rank tag, an Elo value framed by a tier
 * badge, tier text and brackets, and a nickname with an optional role or spectator icon and a
 * muted marker. Display values pass through the leaderboard rank service and the hidden-challenge
 * easter egg, so a glitch opponent shows its substituted Elo and name and no rank. The methods
 * that return an int give the horizontal width they used, so callers can place the next element.
 * The width helpers either rerun the render path or add up the same pieces. Drawing is skipped,
 * with width 0, when no client instance exists.
 */
package com.example.mcsrranked.sim.gui.util;

import com.example.mcsrranked.sim.gui.GuiIdentifiers;
import com.example.mcsrranked.sim.gui.RankedScreen;
import com.example.mcsrranked.sim.gui.overlay.RankedTooltipOverlay;
import com.example.mcsrranked.sim.local.LeaderboardRankService;
import com.example.mcsrranked.sim.local.OuterEndEasterEgg;
import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.example.mcsrranked.sim.model.PlayerTier;
import com.example.mcsrranked.sim.model.SimPlayerCountry;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2585;
import net.minecraft.class_2588;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_5250;

public final class BasePlayerRender {

	/**
	 * Per-player phase offset for the role icon animation, keyed by the hash of the player's UUID
	 * and holding 0..5999 ms. Entries are only ever added, so two players whose UUIDs hash alike
	 * share a phase.
	 */
	private static final ConcurrentHashMap<Integer, Integer> ROLE_ANIMATE_OFFSET = new ConcurrentHashMap<>();

	private BasePlayerRender() {
	}

	/**
	 * Null, zero or negative ranks give an empty component, which drawEloRank treats as nothing to
	 * draw.
	 */
	public static class_5250 getTextFromEloRank(Integer eloRank) {
		if (eloRank == null || eloRank <= 0)
			return new class_2585("");
		class_5250 result = new class_2585("#" + eloRank);
		// Ranks 1, 2 and 3 each get their own formatting, and 4-10, 11-25 and 26-50 share one per
		// band. Anything above 50 takes the last one. For example, rank 17 fails the first four
		// tests and gets the 11-25 formatting.
		if (eloRank == 1)
			result.method_27692(class_124.field_1054);
		else if (eloRank == 2)
			result.method_27692(class_124.field_1080);
		else if (eloRank == 3)
			result.method_27692(class_124.field_1065);
		else if (eloRank <= 10)
			result.method_27692(class_124.field_1075);
		else if (eloRank <= 25)
			result.method_27692(class_124.field_1060);
		else if (eloRank <= 50)
			result.method_27692(class_124.field_1078);
		else
			result.method_27692(class_124.field_1068);
		return result;
	}

	public static void drawEloRank(class_4587 ms, float x, float y, Integer eloRank) {
		class_310 mc = class_310.method_1551();
		if (mc == null)
			return;
		class_5250 textComponent = getTextFromEloRank(eloRank);
		if (textComponent.getString().isEmpty())
			return;
		mc.field_1772.method_27528(ms, textComponent, x, y, 0xFFFFFF);
	}

	/**
	 * A null rate still gets a tier formatting from PlayerTier.fromScore, with "???" as its text.
	 */
	public static class_5250 getTextFromEloRate(Integer eloRate) {
		PlayerTier tier = PlayerTier.fromScore(eloRate);
		return new class_2585(eloRate == null ? "???" : String.valueOf(eloRate))
				.method_27692(tier.getFormatting());
	}

	/** 从维护排行榜解析展示用排名（隐藏挑战不显示排名角标）。 */
	public static Integer resolveDisplayEloRank(OnlinePlayer player) {
		// Returns null, not 0, whenever no rank tag should appear: for a missing player, for the
		// glitch opponent, and when the leaderboard reports a non-positive rank.
		if (player == null)
			return null;
		if (OuterEndEasterEgg.isGlitchOpponent(player))
			return null;
		int rank = LeaderboardRankService.resolveRankForPlayer(player);
		return rank > 0 ? rank : null;
	}

	public static int resolveDisplayElo(OnlinePlayer player) {
		return OuterEndEasterEgg.displayElo(player);
	}

	public static String resolveDisplayNickname(OnlinePlayer player) {
		return OuterEndEasterEgg.displayNickname(player);
	}

	public static void refreshDisplayEloRank(OnlinePlayer player) {
		LeaderboardRankService.syncPlayerRank(player);
	}

	/**
	 * Draws the tier-formatted number through RankedTextRender with a shadow and returns its
	 * measured width.
	 */
	public static int renderEloValue(class_4587 ms, int x, int y, Integer eloRate) {
		class_2561 text = getTextFromEloRate(eloRate);
		class_310 mc = class_310.method_1551();
		if (mc == null)
			return 0;

		class_327 tr = mc.field_1772;
		RankedTextRender.drawWithShadow(ms, text, x, y);
		return tr.method_27525(text);
	}

	public static int renderEloText(class_4587 ms, int x, int y, Integer eloRate) {
		return renderEloText(ms, x, y, eloRate, null, false);
	}

	public static int renderEloText(class_4587 ms, int x, int y, Integer eloRate, Integer eloRank) {
		return renderEloText(ms, x, y, eloRate, eloRank, false);
	}

	/**
	 * Like renderEloValue but drawn directly by the text renderer. renderEloText uses it for the
	 * uncoloured number inside the brackets.
	 */
	public static int renderEloRateOnly(class_4587 ms, int x, int y, Integer eloRate) {
		class_2561 text = getTextFromEloRate(eloRate);
		class_310 mc = class_310.method_1551();
		if (mc == null)
			return 0;
		mc.field_1772.method_27528(ms, text, x, y, 0xFFFFFF);
		return mc.field_1772.method_27525(text);
	}

	/**
	 * Lays out, left to right: an 8x8 tier badge, the tier text, " [rate]" for a non-null rate,
	 * and " #rank" for a positive rank. width accumulates each piece's measured width, so each
	 * piece starts where the previous one ended, and the total is returned.
	 */
	public static int renderEloText(class_4587 ms, int x, int y, Integer eloRate, Integer eloRank, boolean colored) {
	
		PlayerTier tier = PlayerTier.fromScore(eloRate);
		class_310 mc = class_310.method_1551();
		if (mc == null)
			return 0;

		class_327 tr = mc.field_1772;
		RenderSystem.enableBlend();
		
		tier.renderBadge(ms, x, y, 8, 8);

		// The badge is 8 px wide, so starting the text at 10 leaves a 2 px gap.
		int width = 10;
		tier.renderFullText(ms, x + width, y);
		width += tr.method_27525(tier.getText());
		
		if (eloRate != null) {
			class_2561 left = new class_2585(" [").method_27692(tier.getBracketFormatting());
			tr.method_27528(ms, left, x + width, y, 0xFFFFFF);
			width += tr.method_27525(left);
			
			// When colored is set, a fixed formatting is applied on top of the tier-formatted
			// number instead of drawing it through renderEloRateOnly.
			if (colored) {
				class_2561 count = getTextFromEloRate(eloRate).method_27692(class_124.field_1065);
				tr.method_27528(ms, count, x + width, y, 0xFFFFFF);
				width += tr.method_27525(count);
			} else {
				width += renderEloRateOnly(ms, x + width, y, eloRate);
			}
			
			class_2561 right = new class_2585("]").method_27692(tier.getBracketFormatting());
			tr.method_27528(ms, right, x + width, y, 0xFFFFFF);
			width += tr.method_27525(right);
		}
		
		// Non-positive ranks add nothing, matching the empty tag from getTextFromEloRank.
		if (eloRank != null && eloRank > 0) {
			class_2561 rankPart = new class_2585(" ").method_10852(getTextFromEloRank(eloRank));
			tr.method_27528(ms, rankPart, x + width, y, 0xFFFFFF);
			width += tr.method_27525(rankPart);
		}
		
		RenderSystem.disableBlend();
		return width;
	}

	public static void renderNickname(class_4587 ms, int x, int y, OnlinePlayer player) {
		renderNickname(ms, x, y, player, 0xFFFFFFFF, null, 0, 0);
	}

	public static void renderNickname(class_4587 ms, int x, int y, OnlinePlayer player, int color) {
		renderNickname(ms, x, y, player, color, null, 0, 0);
	}

	/**
	 * Draws the icon at half scale in an 8x8 cell at (x, y), then the display nickname after it.
	 * The name is tinted for spectators and role type 3. With a screen given and the mouse over
	 * the cell, a tooltip overlay is queued on that screen.
	 */
	private static int renderNickname(class_4587 ms, int x, int y, OnlinePlayer player, int color,
			RankedScreen screen, int mouseX, int mouseY) {
		class_310 mc = class_310.method_1551();
		if (mc == null || player == null)
			return 0;

		int workingColor = color;
		int width = 0;
		// The hit test is half-open (x <= mouseX < x + 8, and likewise for y). A null screen turns
		// tooltips off.
		boolean mouseOverIcon = screen != null && mouseX >= x && mouseX < x + 8 && mouseY >= y && mouseY < y + 8;

		RenderSystem.pushMatrix();
		RenderSystem.enableBlend();
		RenderSystem.enableDepthTest();
		// Under the 0.5 scale, positions are doubled: a 16x16 region drawn at (x*2, y*2) appears
		// as an 8x8 icon at (x, y).
		RenderSystem.scalef(0.5f, 0.5f, 1.0F);
		mc.method_1531().method_22813(GuiIdentifiers.ROLE_ICONS);
		
		if (player.isSpectator()) {
			// The spectator icon is the 16x16 cell at (0, 48) of the 128x128 role sheet.
			class_332.method_25290(ms, x * 2, y * 2, 0.0F, 48.0F, 16, 16, 128, 128);
			workingColor = mergeColor(workingColor, 0x00FFFF);
			width = 10;

			if (mouseOverIcon) {
				screen.addOverlay(new RankedTooltipOverlay.Builder()
						.setText(new class_2588("projectelo.tooltip.spectator_account"))
						.build(screen));
			}
		} else {
			int roleType = player.getRoleType();
			if (roleType > 0) {
				// The column comes from the animation frame (u*16) and the row from the role type:
				// 1 at v=32, 2 at v=16, any higher type at v=0. For example, role 2 at frame 3
				// samples (48, 16).
				int u = roleAnimationFrame(player);
				float v = roleType == 1 ? 32.0F : roleType == 2 ? 16.0F : 0.0F;
				class_332.method_25290(ms, x * 2, y * 2, u * 16.0F, v, 16, 16, 128, 128);
				width = 10;

				if (roleType == 3)
					workingColor = mergeColor(workingColor, diamondNamePulseColor());

				if (mouseOverIcon) {
					class_2561 roleTip = new class_2585(roleType == 1 ? "Stone Pickaxe (Special Tier)"
							: roleType == 2 ? "Iron Pickaxe (Special Tier)" : "Diamond Pickaxe (Special Tier)");
					screen.addOverlay(new RankedTooltipOverlay.Builder()
							.setText(roleTip)
							.build(screen));
				}
			}
		}
		
		RenderSystem.disableDepthTest();
		RenderSystem.popMatrix();

		class_5250 textComp = new class_2585(resolveDisplayNickname(player));
		if (player.isMuted()) {
			// The muted marker is appended to the name component, so the measured width below
			// includes it.
			textComp = textComp.method_10852(new class_2585(" ").method_10852(new class_2585("[M]").method_27692(class_124.field_1080)));
		}
		mc.field_1772.method_27517(ms, textComp, x + width, y, workingColor);
		width += mc.field_1772.method_27525(textComp);

		return width;
	}

	public static boolean renderCountryFlag(String countryCode, class_4587 ms, int x, int y, int w, int h) {
		return SimPlayerCountry.renderCountryFlag(
				SimPlayerCountry.of(countryCode), ms, x, y, w, h, null, 0, 0);
	}

	public static void renderNickname(class_4587 ms, int x, int y, OnlinePlayer player, RankedScreen screen,
			int mouseX, int mouseY) {
		renderNickname(ms, x, y, player, 0xFFFFFFFF, screen, mouseX, mouseY);
	}

	/**
	 * Computes the nickname width without drawing: the name, plus 10 for a spectator or any
	 * non-zero role type, plus the width of " [M]" when muted.
	 */
	public static int getNicknameWidth(OnlinePlayer player) {
		if (player == null)
			return 0;
		class_310 mc = class_310.method_1551();
		if (mc == null)
			return 0;
		int width = mc.field_1772.method_1727(resolveDisplayNickname(player));
		
		if (player.getRoleType() != 0 || player.isSpectator())
			width += 10;

		if (player.isMuted())
			width += mc.field_1772.method_1727(" [M]");
		return width;
	}

	public static int getEloTextWidth(Integer eloRate) {
		return getEloTextWidth(eloRate, (Integer) null);
	}

	public static int getEloTextWidth(Integer eloRate, Integer eloRank) {
		return getEloTextWidth(eloRate, eloRank, null);
	}

	/**
	 * Glitch opponents are measured with their substituted Elo and no rank.
	 */
	public static int getEloTextWidth(Integer eloRate, Integer eloRank, OnlinePlayer player) {
		if (player != null && OuterEndEasterEgg.isGlitchOpponent(player)) {
			eloRate = resolveDisplayElo(player);
			eloRank = null;
		}
		class_310 mc = class_310.method_1551();
		if (mc == null)
			return 0;
		// Gets the width by actually running renderEloText at (-100, -100) with a fresh matrix
		// stack, so the measured pieces are the same as in a visible call.
		return renderEloText(new class_4587(), -100, -100, eloRate, eloRank, false);
	}

	/**
	 * Chooses the icon column on a 6000 ms loop shifted by the player's offset. At 2400-2999 ms it
	 * plays pattern[0..3] and at 5400-5999 ms pattern[4..7], in 150 ms steps; at all other times
	 * it returns column 0. For example, cycle 5700 gives index 4 + 300/150 = 6, which is column 7.
	 */
	private static int roleAnimationFrame(OnlinePlayer player) {
		Integer offset = ROLE_ANIMATE_OFFSET.computeIfAbsent(player.getUUID().hashCode(),
				k -> (int) (Math.abs((long) k) % 6000L));

		final int[] pattern = {1, 2, 3, 1, 5, 6, 7, 5};

		long cycle = (System.currentTimeMillis() + offset) % 6000L;
		if (cycle >= 5400L)
			return pattern[4 + (int) ((cycle - 5400L) / 150L)];
		if (cycle >= 2400L && cycle < 3000L)
			return pattern[(int) ((cycle - 2400L) / 150L)];
		return 0;
	}

	private static int diamondNamePulseColor() {
		// A triangle wave over 4000 ms: v is 1 at 0 ms, 0 at 2000 ms and 1 again at 4000 ms. Red
		// stays 255, green spans 200..255 and blue 0..255. At 1000 ms, v=0.5 gives green 227 and
		// blue 127.
		double v = Math.abs(System.currentTimeMillis() % 4000L - 2000L) / 2000.0;
		int red = 255;
		int green = (int) (v * 55) + 200;
		int blue = (int) (v * 255);
		return 0xFF000000 | (red << 16) | (green << 8) | blue;
	}

	private static int mergeColor(int baseColor, int rgbColor) {
		// Keeps the base colour's alpha, treating zero as opaque, and takes the RGB from rgbColor.
		// For example, 0xFFFFFFFF merged with 0x00FFFF gives 0xFF00FFFF.
		int alpha = (baseColor >>> 24) & 0xFF;
		if (alpha <= 0)
			alpha = 0xFF;
		return (alpha << 24) | (rgbColor & 0x00FFFFFF);
	}
}
