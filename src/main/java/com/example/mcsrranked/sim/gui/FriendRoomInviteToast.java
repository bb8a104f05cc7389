/*
 * Shows a toast when a friend sends a pending room invite, but only while the friends screen is
 * closed and the toast setting is on. show resolves a sender name, and if none is found it hands
 * off to scheduleRetry, which calls itself until a name appears or attempts run out. Every path
 * ends in enqueue, which checks the screen and setting again just before adding the toast, because
 * they may change during retry waits. method_1986 then draws the toast on each call until its
 * startTime argument reaches 5000.
 */
package com.example.mcsrranked.sim.gui;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.friends.FriendEntry;
import com.example.mcsrranked.sim.friends.FriendRoomInvitePayload;
import com.example.mcsrranked.sim.gui.screen.friends.FriendsScreen;
import com.example.mcsrranked.sim.gui.util.RenderUtils;
import com.example.mcsrranked.sim.local.FriendSessionCache;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2585;
import net.minecraft.class_2588;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_368;
import net.minecraft.class_374;
import net.minecraft.class_4587;

/**
 * フレンドからのルーム招待をトーストで通知。
 */
public final class FriendRoomInviteToast implements class_368 {
	/**
	 * Size of the background region; the text starts at x 30 so it clears the 16-pixel head drawn
	 * at x 8.
	 */
	private static final int TOAST_WIDTH = 160;
	private static final int TOAST_HEIGHT = 32;
	/** トースト題の切り詰め文字数。 */
	private static final int TITLE_MAX_CHARS = 12;

	private final class_2561 title;
	private final class_2561 preview;
	private final UUID headUuid;

	public FriendRoomInviteToast(class_2561 title, class_2561 preview, UUID senderUuid) {
		this.title = title;
		this.preview = preview;
		this.headUuid = senderUuid;
	}

	public static void show(UUID senderUuid, FriendRoomInvitePayload invite, String senderNicknameHint) {
		if (invite == null || !invite.isPending()) {
			return;
		}
		if (FriendsScreen.isOpen()) {
			return;
		}
		if (!FriendSessionCache.get().getSettings().friendMessageToast) {
			return;
		}
		class_310 client = class_310.method_1551();
		if (client == null || senderUuid == null) {
			return;
		}

		// trimTitle leaves the one-character "?" unchanged, so the fallback test below still works
		// after trimming.
		String senderName = trimTitle(resolveSenderName(senderUuid, invite.inviterNickname, senderNicknameHint));
		if ("?".equals(senderName)) {
			// With 4 attempts the name is looked up at most five times: once here and once after
			// each of four 400 ms waits, about 1.6 s in all, before "?" is shown.
			scheduleRetry(client, senderUuid, invite, senderNicknameHint, 4);
			return;
		}

		enqueue(client, senderUuid, invite, senderName);
	}

	/** 名前が解決できない間は 400ms 間隔で再試行し、回数が尽きたら "?" のまま表示する。 */
	private static void scheduleRetry(
			class_310 client,
			UUID senderUuid,
			FriendRoomInvitePayload invite,
			String senderNicknameHint,
			int attemptsLeft) {
		if (attemptsLeft <= 0) {
			enqueue(client, senderUuid, invite, "?");
			return;
		}
		// The wait runs on the executor so the caller is not blocked; an interrupt restores the
		// flag and drops the toast without showing it.
		MCSRRankedSimulatorClient.THREAD_EXECUTOR.submit(() -> {
			try {
				Thread.sleep(400L);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
			// The checks and the next lookup go back through client.execute; each retry passes
			// attemptsLeft - 1, so the chain stops at the zero branch above.
			client.execute(() -> {
				if (FriendsScreen.isOpen()) {
					return;
				}
				if (!FriendSessionCache.get().getSettings().friendMessageToast) {
					return;
				}
				String senderName = trimTitle(resolveSenderName(senderUuid, invite.inviterNickname, senderNicknameHint));
				if ("?".equals(senderName)) {
					scheduleRetry(client, senderUuid, invite, senderNicknameHint, attemptsLeft - 1);
				} else {
					enqueue(client, senderUuid, invite, senderName);
				}
			});
		});
	}

	private static void enqueue(
			class_310 client,
			UUID senderUuid,
			FriendRoomInvitePayload invite,
			String senderName) {
		class_2561 title = new class_2585(senderName).method_27692(class_124.field_1065);
		class_2561 preview = new class_2588("mcsrranked_simulator.friends.invite.toast_preview", invite.roomCode);
		client.execute(() -> {
			// Checked again because the friends screen or the setting may have changed since show
			// ran, for example during a retry delay.
			if (FriendsScreen.isOpen()) {
				return;
			}
			if (!FriendSessionCache.get().getSettings().friendMessageToast) {
				return;
			}
			client.method_1566().method_1999(new FriendRoomInviteToast(title, preview, senderUuid));
		});
	}

	/** 招待ペイロードの表示名 → ヒント → フレンド帳の nickname の順。いずれも得られなければ "?"。 */
	private static String resolveSenderName(UUID senderUuid, String inviteInviterNick, String senderNicknameHint) {
		// Values that look like a UUID are skipped, so a raw identifier is not shown as the name.
		if (inviteInviterNick != null && !inviteInviterNick.isEmpty() && !isUuidLike(inviteInviterNick)) {
			return inviteInviterNick;
		}
		if (senderNicknameHint != null && !senderNicknameHint.isEmpty() && !isUuidLike(senderNicknameHint)) {
			return senderNicknameHint;
		}
		if (senderUuid == null) {
			return "?";
		}
		FriendEntry entry = FriendSessionCache.get().findFriend(senderUuid);
		if (entry != null && entry.nickname != null && !entry.nickname.isEmpty()) {
			return entry.nickname;
		}
		return "?";
	}

	private static boolean isUuidLike(String value) {
		String t = value.trim();
		// Any string of 32 or more characters with a dash counts, such as the 36-character dashed
		// form; otherwise only exactly 32 hex digits, in either case, match.
		if (t.length() >= 32 && t.contains("-")) {
			return true;
		}
		return t.length() == 32 && t.chars().allMatch(c -> (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F'));
	}

	/** 12文字を超えた分は切り捨てて "..." を付ける。 */
	private static String trimTitle(String name) {
		// Example: a 16-character name keeps its first 12 characters plus "...", 15 characters in
		// all.
		if (name.length() <= TITLE_MAX_CHARS) {
			return name;
		}
		return name.substring(0, TITLE_MAX_CHARS) + "...";
	}

	@Override
	public class_368.class_369 method_1986(class_4587 matrices, class_374 manager, long startTime) {
		class_310 client = class_310.method_1551();
		if (client == null) {
			return class_368.class_369.field_2209;
		}
		// Draws the 160x32 top-left region of the bound 256x256 sheet as the background, with the
		// tint first reset to white.
		client.method_1531().method_22813(class_368.field_2207);
		RenderSystem.color3f(1.0f, 1.0f, 1.0f);
		class_332.method_25290(matrices, 0, 0, 0.0f, 0.0f, TOAST_WIDTH, TOAST_HEIGHT, 256, 256);
		class_327 textRenderer = client.field_1772;
		textRenderer.method_27528(matrices, this.title, 30.0f, 7.0f, 0xFFFFFF);
		textRenderer.method_27528(matrices, this.preview, 30.0f, 18.0f, 0xFFFFFF);
		RenderUtils.renderPlayerHead(this.headUuid, matrices, 8, 8, 16, 16);
		// Returns field_2209 once startTime reaches 5000, the same value returned when there is no
		// client; before that it returns field_2210.
		return startTime >= 5000L ? class_368.class_369.field_2209 : class_368.class_369.field_2210;
	}
}
