/*
 * Draws the in-match player list overlay: a centered header box, a grid of player rows, and a
 * footer box with the match name and seed type. getSortedPlayers sets the row order and is public
 * and static, so other code can reuse it. render calls it on every call and measures name and
 * score widths over all players, keeping each score text in a map. It then lays out at most 80
 * rows in columns of at most 20 and draws them. renderLatencyIcon draws the last cell of each row,
 * and nothing is kept between calls except the constants.
 */
package com.example.mcsrranked.sim.gui;

import com.example.mcsrranked.sim.config.SimulatorOptions;
import com.example.mcsrranked.sim.gui.util.BasePlayerRender;
import com.example.mcsrranked.sim.gui.util.RenderUtils;
import com.example.mcsrranked.sim.gui.util.TimeFormatUtils;
import com.example.mcsrranked.sim.model.MatchFlag;
import com.example.mcsrranked.sim.model.MatchSplit;
import com.example.mcsrranked.sim.model.OnlineMatch;
import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.example.mcsrranked.sim.model.OverworldSeedType;
import com.example.mcsrranked.sim.model.PlayLog;
import com.example.mcsrranked.sim.model.PlayerStatus;
import com.example.mcsrranked.sim.model.gamemode.MostPercentGameMode;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2585;
import net.minecraft.class_2588;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_5348;

public class LiveMatchPlayerListHud
{
	/**
	 * Maximum number of players to display per column.
	 */
	private static final int MAX_ROWS = 20;

	/**
	 * Vertical step per row in pixels; row backgrounds are 8 pixels tall, which leaves a 1-pixel
	 * gap between rows.
	 */
	private static final int ROW_HEIGHT = 9;

	private static final class_2960 GUI_ICONS = new class_2960("minecraft", "textures/gui/icons.png");

	/**
	 * Builds the display order from a chain of comparators, where an earlier key always wins over
	 * a later one; non-spectator accounts come first because false sorts before true.
	 */
	public static List<OnlinePlayer> getSortedPlayers(OnlineMatch match, boolean excludeSpectator)
	{
		List<OnlinePlayer> onlinePlayers = excludeSpectator ? match.getPlayersExcludeSpectator() : match.getPlayers();
		// Players who left or went offline are dropped only while the match is playing, so they
		// stay listed in any other match status.
		if (match.getStatus().isPlaying())
		{
			onlinePlayers = onlinePlayers.stream().filter(p -> p.getStatus() != PlayerStatus.LEAVE && p.getStatus() != PlayerStatus.OFFLINE).collect(Collectors.toList());
		}

		if (match.getOption().getGameMode() instanceof MostPercentGameMode)
		{
			MostPercentGameMode gameMode = (MostPercentGameMode) match.getOption().getGameMode();
			boolean isOnlyElo = !gameMode.isEnableDisplayScore();

			// Most-percent order: non-spectator accounts, then players not in a spectate status,
			// then higher score first, then higher elo; with scores hidden every score key is 0,
			// so elo decides, e.g. scores 12 and 7 put the 12 first whatever the elo.
			return onlinePlayers.stream().sorted(Comparator.comparing(OnlinePlayer::isSpectator)
				.thenComparing(p -> p.getStatus().isSpectate() ? 1 : 0)
				.thenComparing(p -> isOnlyElo ? 0L : (long) match.getPlayLog(p).getScore(), Comparator.reverseOrder())
				.thenComparing(OnlinePlayer::getElo, Comparator.reverseOrder())
			).collect(Collectors.toList());
		}

		// When advancements are off by match flag or hidden by the local option, every split key
		// becomes null, nullsLast ties them all and elo alone decides.
		boolean isOnlyElo = !match.getOption().getFlag().isEnableFlag(MatchFlag.Type.SHOW_ADVANCEMENT) || SimulatorOptions.get().isHideOpponentAdvancement();
		// Default order: spectator accounts last, completed players first, then running players
		// before those in a spectate status, then last split data ascending with nulls last, then
		// higher elo.
		return onlinePlayers.stream().sorted(Comparator.comparing(OnlinePlayer::isSpectator)
			.thenComparing(p -> p.getStatus() == PlayerStatus.COMPLETE ? 0 : 1)
			.thenComparing(p -> p.getStatus() != PlayerStatus.COMPLETE && p.getStatus().isSpectate() ? 1 : 0)
			.thenComparing(p -> isOnlyElo ? null : match.getPlayLog(p).getLastSplitData(), Comparator.nullsLast(Comparator.naturalOrder()))
			.thenComparing(OnlinePlayer::getElo, Comparator.reverseOrder())
		).collect(Collectors.toList());
	}

	public void render(class_4587 matrices, int scaledWidth, OnlineMatch match)
	{
		class_310 client = class_310.method_1551();
		if (client == null || match == null) return;

		int x, y;

		final List<OnlinePlayer> allPlayers = getSortedPlayers(match, false);

		if (allPlayers.isEmpty()) return;

		// Widths come from every sorted player, including any past the 80 that are drawn, so
		// columns may be wider than the visible rows need.
		HashMap<OnlinePlayer, class_2561> scoreTexts = new HashMap<>();
		int nameWidth = 0;
		int scoreWidth = 0;
		boolean isMostMode = match.getOption().getGameMode() instanceof MostPercentGameMode;
		boolean showScore = isMostMode && ((MostPercentGameMode) match.getOption().getGameMode()).isEnableDisplayScore();
		for (OnlinePlayer player : allPlayers)
		{
			nameWidth = Math.max(nameWidth, BasePlayerRender.getNicknameWidth(player));

			class_2561 score = null;
			if (showScore)
			{
				// With scores displayed, the score replaces the completion time and elo for every
				// player.
				score = new class_2585(" " + match.getPlayLog(player).getScore()).method_27692(class_124.field_1065);
			}
			else
			{
				// Otherwise a positive completion time is shown as a formatted time; without one,
				// non-spectators show their elo and spectators get no entry in the map.
				long completion = match.getPlayLog(player).getCompletion();
				if (completion > 0)
					score = new class_2585(" " + TimeFormatUtils.timeToStringFormat(completion)).method_27692(class_124.field_1080);
				else if (!player.isSpectator())
					score = new class_2585(" ").method_10852(BasePlayerRender.getTextFromEloRate(player.getElo()));
			}

			if (score != null)
			{
				scoreTexts.put(player, score);
				scoreWidth = Math.max(scoreWidth, client.field_1772.method_27525(score));
			}
		}

		// Caps the grid at 80 rows in total.
		final List<OnlinePlayer> players = allPlayers.subList(0, Math.min(allPlayers.size(), 80));

		final int totalCount = players.size();
		int maxRowsPerColumn = totalCount;
		int currentColumns = 1;

		// Adds columns until the rows per column, found by ceiling division, fit MAX_ROWS: 45
		// players give 45, then 23 with 2 columns, then 15 with 3 columns.
		while (maxRowsPerColumn > MAX_ROWS)
		{
			currentColumns++;
			maxRowsPerColumn = (totalCount + currentColumns - 1) / currentColumns;
		}

		final int columns = currentColumns;
		final int rows = maxRowsPerColumn;

		// Name and score widths plus 31 pixels for the icons, padding and latency icon; the total
		// is capped at scaledWidth - 50 and split back per column, e.g. width 120, 3 columns,
		// scaledWidth 300 gives min(360, 250) / 3 = 83.
		int columnWidth = (nameWidth + scoreWidth + 8 + 15 + 8);
		columnWidth = Math.min((columnWidth * columns), scaledWidth - 50) / columns;

		x = scaledWidth / 2 - (columnWidth * columns + (columns - 1) * 5) / 2;
		y = 10;
		// Starts as the grid width with its 5-pixel column gaps and is widened by the header and
		// footer lines, so all three boxes share one left and right edge.
		int allWidth = columnWidth * columns + (columns - 1) * 5;

		class_327 textRenderer = client.field_1772;
		List<class_5348> headerLore = textRenderer.method_1728(new class_2585("\n      MCSR Ranked vSim      \n").method_27695(class_124.field_1067, class_124.field_1065), scaledWidth - 50);
		// The seed type line is added only when the seed type is not UNKNOWN.
		List<class_5348> footerLore = textRenderer.method_1728((new class_2585("\n")).method_10852(new class_2588("projectelo.text.match.current_match").method_27695(class_124.field_1067, class_124.field_1065)).method_27693("\n")
			.method_10852(match.getDisplayName()).method_10852(match.getCurrentSeedType() == OverworldSeedType.UNKNOWN ? (new class_2585("")) :
				(new class_2585("\n").method_10852(new class_2588("projectelo.text.seed_type")).method_27693(": ").method_10852(match.getCurrentSeedType().getText()))).method_27693("\n"), scaledWidth - 50);

		for (class_5348 orderedText : headerLore) allWidth = Math.max(allWidth, textRenderer.method_27525(orderedText));
		for (class_5348 orderedText : footerLore) allWidth = Math.max(allWidth, textRenderer.method_27525(orderedText));

		int boxLeft = scaledWidth / 2 - allWidth / 2 - 1;
		int boxRight = scaledWidth / 2 + allWidth / 2 + 1;

		// Integer.MIN_VALUE as an ARGB int is 0x80000000, half-transparent black behind the
		// header.
		class_332.method_25294(matrices, boxLeft, y - 1, boxRight, y + headerLore.size() * ROW_HEIGHT, Integer.MIN_VALUE);
		for (class_5348 orderedText : headerLore)
		{
			int width = textRenderer.method_27525(orderedText);
			textRenderer.method_27517(matrices, orderedText, scaledWidth / 2 - width / 2, y, 16777215);
			y += ROW_HEIGHT;
		}
		y += 1;

		class_332.method_25294(matrices, boxLeft, y - 1, boxRight, y + rows * ROW_HEIGHT, Integer.MIN_VALUE);
		int backgroundColor = (int) (client.field_1690.method_19344(553648127));

		for (int i = 0; i < totalCount; i++)
		{
			// Rows fill each column top to bottom before moving right; with rows = 15, index 17
			// lands in column 1, row 2.
			int col = i / rows;
			int row = i % rows;

			int bx = x + col * columnWidth + col * 5;
			int by = y + row * ROW_HEIGHT;

			class_332.method_25294(matrices, bx, by, bx + columnWidth, by + 8, backgroundColor);

			OnlinePlayer player = players.get(i);
			final PlayLog log = match.getPlayLog(player);
			final MatchSplit split = log.getLastSplit();

			// The structure icon shows only for non-spectators, with advancements both enabled and
			// not hidden, and a split U coordinate above -1; bx still advances by 9 below, so
			// names stay aligned.
			if (!player.isSpectator() && !SimulatorOptions.get().isHideOpponentAdvancement() && match.getOption().getFlag().isEnableFlag(MatchFlag.Type.SHOW_ADVANCEMENT) && split.getU() > -1)
			{
				client.method_1531().method_22813(GuiIdentifiers.STRUCTURE_ICONS);
				class_332.method_25293(matrices, bx, by, 8, 8, split.getU(), split.getV(), 16, 16, 64, 80);
			}

			bx += 9; // After split icon

			RenderUtils.renderPlayerHead(player, matrices, bx, by, 8, 8);
			bx += 9;

			// Spectators are drawn in a translucent grey, while -1 is opaque white.
			int color = (player.isSpectator() || player.getStatus().isSpectate()) ? -1862270977 : -1;
			BasePlayerRender.renderNickname(matrices, bx, by, player, color);

			class_2561 scoreText = scoreTexts.get(player);
			int scoreLeftX = bx + nameWidth + 1;
			int scoreRightX = scoreLeftX + scoreWidth;
			// The span equals scoreWidth, so scores are drawn only when the widest score is over 5
			// pixels; spectators never get one drawn.
			if (scoreText != null && !player.isSpectator() && (scoreRightX - scoreLeftX) > 5)
			{
				// Right-aligns each score to the shared score edge.
				int scoreX = scoreRightX - textRenderer.method_27525(scoreText);
				textRenderer.method_27517(matrices, scoreText, scoreX, by, 16777215);
			}

			// bx - 18 undoes the two 9-pixel steps, so the icon lands at the right end of the
			// column.
			renderLatencyIcon(matrices, columnWidth, bx - 18, by, player);
		}

		y += rows * ROW_HEIGHT + 1;

		class_332.method_25294(matrices, boxLeft, y - 1, boxRight, y + footerLore.size() * ROW_HEIGHT, Integer.MIN_VALUE);
		for (class_5348 orderedText : footerLore)
		{
			int width = textRenderer.method_27525(orderedText);
			textRenderer.method_27517(matrices, orderedText, scaledWidth / 2 - width / 2, y, 16777215);
			y += ROW_HEIGHT;
		}
	}

	/**
	 * Draws a 10x8 icon 1 pixel in from the right edge of the given width: level 0 (v = 176) when
	 * the player is online and not waiting for a response, else level 5 (v = 216).
	 */
	private void renderLatencyIcon(class_4587 matrices, int width, int x, int y, OnlinePlayer player)
	{
		class_310 client = class_310.method_1551();
		if (client == null) return;

		client.method_1531().method_22813(GUI_ICONS);

		int levelIndex = 0;
		boolean isOnline = player.getStatus().isOnline() && !player.isWaitingResponse();

		if (!isOnline)
			levelIndex = 5;

		class_332.method_25293(matrices, x + width - 11, y, 10, 8, 0, 176 + (levelIndex * 8), 10, 8, 256, 256);
	}
}
