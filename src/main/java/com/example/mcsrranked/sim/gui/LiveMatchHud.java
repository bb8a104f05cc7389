/*
 * Draws a small match HUD: a title, the match mode, one player's head and nickname, and that
 * player's current split as status text with an optional icon. render checks the options and match
 * flags, filters the sorted player list, and picks one player that rotates over time. It then
 * scales the matrix stack and calls drawGuiText, which calls drawOpponentText. Every position
 * comes from getDrawPosition, which makes lines grow left or upward from the anchor when it lies
 * in the right or lower half of the screen.
 */
package com.example.mcsrranked.sim.gui;

import com.example.mcsrranked.sim.config.SimulatorOptions;
import com.example.mcsrranked.sim.gui.util.BasePlayerRender;
import com.example.mcsrranked.sim.gui.util.RenderUtils;
import com.example.mcsrranked.sim.model.MatchFlag;
import com.example.mcsrranked.sim.model.MatchSplit;
import com.example.mcsrranked.sim.model.MatchType;
import com.example.mcsrranked.sim.model.OnlineMatch;
import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.example.mcsrranked.sim.model.PlayLog;
import com.example.mcsrranked.sim.model.PlayerStatus;
import com.example.mcsrranked.sim.model.gamemode.ScoutRouteGameMode;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4587;

public final class LiveMatchHud {
	private static final LiveMatchHud INSTANCE = new LiveMatchHud();
	private static final int TOTAL_HEIGHT = 32;
	private static final float TITLE_Y = 0F;
	private static final float MODE_Y = 10F;
	private static final float PLAYER_ROW_Y = 23F;
	private static final float STATUS_ICON_Y = 32F;
	private static final float STATUS_TEXT_Y = 33F;
	private static final float TEXT_LINE_HEIGHT = 9F;
	private static final int SCROLL_BASE_MS = 3_000;

	private LiveMatchHud() {
	}

	public static LiveMatchHud getInstance() {
		return INSTANCE;
	}

	public void render(OnlineMatch match, class_4587 matrices) {
		class_310 client = class_310.method_1551();
		if (client == null || match == null) {
			return;
		}

		SimulatorOptions option = SimulatorOptions.get();
		if (!option.isToggleInfoGui()) {
			return;
		}
		if (match.getOption().getFlag().isEnableFlag(MatchFlag.Type.DISABLE_LIVE_MATCH_GUI)) {
			return;
		}

		SimulatorOptions.HudProgressFilter progressFilter = option.getShowHudProgress();
		// hideSelf and inPlayOnly drop players first, then fastestOnly keeps only players whose
		// status isOnline; the sorted order is kept, and fastestOnly always uses element 0.
		List<OnlinePlayer> playerList = LiveMatchPlayerListHud.getSortedPlayers(match, true).stream()
				.filter(p -> {
					if (progressFilter.hideSelf() && p.isMe()) {
						return false;
					}
					PlayLog log = match.getPlayLog(p);
					if (progressFilter.inPlayOnly() && (p.getStatus() != PlayerStatus.ONLINE || !log.getLastSplit().shouldDisplay())) {
						return false;
					}
					if (progressFilter.fastestOnly()) {
						return p.getStatus().isOnline();
					}
					return true;
				})
				.collect(Collectors.toList());

		float guiScale = option.getInfoGuiScale();
		float opacity = option.getInfoGuiOpacity();
		float posX = option.getInfoGuiPositionX();
		float posY = option.getInfoGuiPositionY();
		// Speed is clamped to at least 0.2: speed 1 gives 3000 ms per player, 2 gives 1500, and 0
		// or less gives 15000.
		int scrollSpeed = (int) ((float) SCROLL_BASE_MS / Math.max(0.2f, option.getHudScrollSpeed()));
		// Cycles by wall-clock time; with 3 players at 3000 ms, the index runs 0, 1, 2, 0,
		// changing every 3 s.
		int playerIndex = (progressFilter.fastestOnly() || playerList.isEmpty()) ? 0 : (int) ((System.currentTimeMillis() / scrollSpeed) % playerList.size());
		// If filtering empties the list, it falls back to the first non-spectator, then to the
		// first player; with no players nothing is drawn.
		OnlinePlayer target = resolveHudTarget(match, playerList, playerIndex);
		if (target == null) {
			return;
		}

		// Dividing by guiScale undoes the scale applied below: 480 with scale 2 and posX 0.5 gives
		// 120, which the scaled matrix draws at 240.
		int x = (int) (client.method_22683().method_4486() / guiScale * posX);
		int y = (int) (client.method_22683().method_4502() / guiScale * posY);
		boolean alignRight = posX >= 0.5F;
		boolean alignBottom = posY >= 0.5F;
		// Opacity becomes the alpha byte: 0.5 gives 127, so the color is 0x7FFFFFFF, and 1.0 gives
		// 0xFFFFFFFF.
		int color = (int) (opacity * 255f) << 24 | 0xFFFFFF;

		// The push, scale and blend calls must stay paired with the disable and pop after drawing,
		// or the scale and blend carry into later rendering.
		matrices.method_22903();
		matrices.method_22905(guiScale, guiScale, 1);
		RenderSystem.enableBlend();
		drawGuiText(match, target, matrices, x, y, alignRight, alignBottom, color);
		RenderSystem.disableBlend();
		matrices.method_22909();
	}

	private void drawGuiText(OnlineMatch match, OnlinePlayer target, class_4587 matrices, float x, float y, boolean alignRight, boolean alignBottom, int color) {
		class_310 client = class_310.method_1551();
		if (client == null) {
			return;
		}
		class_2561 title = new class_2588("projectelo.text.match.current_match")
				.method_27695(class_124.field_1065, class_124.field_1067);
		class_2561 modeText = match.getDisplayName();
		// A blank display name falls back to the private-match key or the match type's own key.
		if (modeText.getString().trim().isEmpty()) {
			modeText = match.getType() == MatchType.PRIVATE
					? new class_2588("projectelo.text.matchtype.private")
					: new class_2588(match.getType().getKey());
		}

		drawTextAt(matrices, title, x, y, TITLE_Y, alignRight, alignBottom, color);
		drawTextAt(matrices, modeText, x, y, MODE_Y, alignRight, alignBottom, color);
		drawOpponentText(match, target, matrices, x, y, alignRight, alignBottom, color);
	}

	private void drawOpponentText(OnlineMatch match, OnlinePlayer target, class_4587 matrices, float x, float y, boolean alignRight, boolean alignBottom, int color) {
		class_310 client = class_310.method_1551();
		if (client == null) {
			return;
		}

		PlayLog log = match.getPlayLog(target);
		int nicknameWidth = BasePlayerRender.getNicknameWidth(target);
		boolean waitingResponse = target.isWaitingResponse();
		// A player waiting for a response gets 10 extra pixels before the head for the waiting
		// icon; rowWidth includes them so right alignment still ends at the anchor.
		int headOffset = waitingResponse ? 20 : 10;
		float rowWidth = headOffset + nicknameWidth;

		float[] headPos = getDrawPosition(x, y, 0F, PLAYER_ROW_Y, rowWidth, TEXT_LINE_HEIGHT, alignRight, alignBottom);
		if (waitingResponse) {
			client.method_1531().method_22813(class_332.field_22737);
			RenderSystem.pushMatrix();
			RenderSystem.color4f(1f, 1f, 1f, (float) (color >>> 24) / 255f);
			// The icon comes from u 0, v 216 on a 256x256 sheet, is shifted 2 pixels left, and
			// takes the HUD alpha through color4f.
			class_332.method_25293(matrices, (int) headPos[0] - 2, (int) headPos[1], 10, 8, 0, 216, 10, 8, 256, 256);
			RenderSystem.popMatrix();
		}
		RenderUtils.renderPlayerHead(target, matrices, (int) headPos[0] + (headOffset - 10), (int) headPos[1], 8, 8, (float) (color >>> 24) / 255f);

		// Left-aligned, the name starts after the head; right-aligned, it ends at the anchor, with
		// the head in the rowWidth space to its left.
		float[] nicknamePos = getDrawPosition(x, y, alignRight ? 0F : headOffset, PLAYER_ROW_Y, nicknameWidth, TEXT_LINE_HEIGHT, alignRight, alignBottom);
		BasePlayerRender.renderNickname(matrices, (int) nicknamePos[0], (int) nicknamePos[1], target, color);

		MatchSplit split = log.getLastSplit();
		if (split == MatchSplit.SCOUTING && !(match.getOption().getGameMode() instanceof ScoutRouteGameMode)) {
			return;
		}
		String statusId = "projectelo.player.status." + split.name().toLowerCase(Locale.ROOT);
		class_2561 status = new class_2588(statusId)
				.method_27695(class_124.field_1080, class_124.field_1056);

		if (!SimulatorOptions.get().isShowHudPlayerPace()) {
			return;
		}

		// The width reserves 11 pixels (an 8-pixel icon plus a 3-pixel gap) so right alignment
		// puts the icon before the text.
		float[] statusPos = getDrawPosition(x, y, 0F, STATUS_ICON_Y, 11 + client.field_1772.method_27525(status), 8F, alignRight, alignBottom);
		boolean showIcon = false;
		// A negative U marks a split with no icon; the 16x16 cell at (U, V) on the 64x80 sheet is
		// drawn at 8x8, half a pixel up when bottom-aligned and down otherwise.
		if (split.getU() > -1 && SimulatorOptions.get().isShowHudStatusIcon()) {
			client.method_1531().method_22813(GuiIdentifiers.STRUCTURE_ICONS);
			matrices.method_22903();
			matrices.method_22904(0.0, alignBottom ? -0.5 : 0.5, 0.0);
			class_332.method_25293(matrices, (int) statusPos[0], (int) statusPos[1], 8, 8, split.getU(), split.getV(), 16, 16, 64, 80);
			matrices.method_22909();
			showIcon = true;
		}

		// Only left-aligned text moves past the icon; right-aligned text ends at the anchor, with
		// the icon already placed before it.
		float statusTextX = x + (alignRight || !showIcon ? 0F : 11F);
		drawTextAt(matrices, status, statusTextX, y, STATUS_TEXT_Y, alignRight, alignBottom, color);
	}

	private void drawTextAt(class_4587 matrices, class_2561 text, float x, float y, float advanceY, boolean alignRight, boolean alignBottom, int color) {
		class_310 client = class_310.method_1551();
		if (client == null) {
			return;
		}
		float width = client.field_1772.method_27525(text);
		float[] pos = getDrawPosition(x, y, 0F, advanceY, width, TEXT_LINE_HEIGHT, alignRight, alignBottom);
		client.field_1772.method_27528(matrices, text, pos[0], pos[1], color);
	}

	private float[] getDrawPosition(float x, float y, float advanceX, float advanceY, float width, float height, boolean alignRight, boolean alignBottom) {
		// Right alignment subtracts the width so the text ends at x minus advanceX. Vertically,
		// with anchor y 100 and line height 9, bottom alignment puts the title (offset 0) at 59
		// and the status text (offset 33) at 92, while top alignment puts them at 100 and 133, so
		// the line order is kept.
		float drawX = x - (alignRight ? width + advanceX : -advanceX);
		float drawY = y + (alignBottom ? -(height - advanceY + TOTAL_HEIGHT) : advanceY);
		return new float[]{drawX, drawY};
	}

	private static OnlinePlayer resolveHudTarget(OnlineMatch match, List<OnlinePlayer> playerList, int playerIndex) {
		if (!playerList.isEmpty()) {
			return playerList.get(playerIndex);
		}
		List<OnlinePlayer> active = match.getPlayersExcludeSpectator();
		if (!active.isEmpty()) {
			return active.get(0);
		}
		List<OnlinePlayer> all = match.getPlayers();
		return all.isEmpty() ? null : all.get(0);
	}
}
