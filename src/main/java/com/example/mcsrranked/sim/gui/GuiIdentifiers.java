/*
 * Holds texture identifiers in one place. The constants are built once, when the class loads: most
 * use the "mcsrranked" namespace through id(), and the vanilla textures name "minecraft" directly.
 * The helper methods build a new identifier on each call by inserting a name into a fixed path.
 */
package com.example.mcsrranked.sim.gui;

import java.util.Locale;

import net.minecraft.class_2960;

public final class GuiIdentifiers {
	public static final String NS = "mcsrranked";

	public static final class_2960 BACKGROUND = id("textures/gui/background.png");
	public static final class_2960 BACKGROUND_BLUR = id("textures/gui/background_blur.png");
	public static final class_2960 TITLE = id("textures/gui/title.png");
	public static final class_2960 ICON = id("textures/gui/icon.png");
	/**
	 * Unlike the other mod textures, this path sits at the namespace root, not under textures/gui.
	 */
	public static final class_2960 ICON_X256 = id("icon_x256.png");
	public static final class_2960 DEFAULT_GUI = id("textures/gui/default_gui.png");

	public static final class_2960 DISCORD_SOCIAL = id("textures/gui/discord_social.png");
	public static final class_2960 YOUTUBE_SOCIAL = id("textures/gui/youtube_social.png");
	public static final class_2960 TWITCH_SOCIAL = id("textures/gui/twitch_social.png");

	public static final class_2960 ACHIEVEMENT_FRAME = id("textures/gui/achievement_frame.png");
	public static final class_2960 ROLE_ICONS = id("textures/gui/role_icons.png");
	public static final class_2960 STRUCTURE_ICONS = id("textures/gui/structure_icons.png");
	public static final class_2960 USER_BACKGROUND = id("textures/gui/user_background/default.png");

	public static final class_2960 STREAM_INDICATOR = new class_2960("minecraft", "textures/gui/stream_indicator.png");

	public static final class_2960 DIAMOND_PICKAXE = new class_2960("minecraft", "textures/item/diamond_pickaxe.png");
	public static final class_2960 KNOWLEDGE_BOOK = new class_2960("minecraft", "textures/item/knowledge_book.png");

	public static final class_2960 FRIENDS = id("textures/gui/frineds.png");
	public static final class_2960 FRIEND_CONFIRM = id("textures/gui/confirm.png");
	public static final class_2960 FRIEND_CANCEL = id("textures/gui/cancel.png");
	public static final class_2960 FRIEND_SETTINGS = id("textures/gui/settings.png");
	/** オフィシャルボット用アイコン。 */
	public static final class_2960 OFFICIAL_BOT = id("textures/gui/officalbot.png");

	/**
	 * tier, structure and achievementId are inserted as given, with no case change, so they must
	 * match the file name exactly.
	 */
	public static class_2960 rank(String tier) {
		return id("textures/gui/rank/" + tier + ".png");
	}

	public static class_2960 flag(String code) {
		return flag(false, code);
	}

	public static class_2960 flag(boolean framed, String code) {
		// Locale.ROOT makes the lowercasing independent of the user's locale; for example,
		// flag(true, "JP") gives textures/flags/frame_jp.png.
		String file = (framed ? "frame_" : "") + code.toLowerCase(Locale.ROOT) + ".png";
		return id("textures/flags/" + file);
	}

	public static class_2960 seedBackground(String structure) {
		return id("textures/gui/seed_background/" + structure + ".png");
	}

	public static class_2960 achievement(String achievementId) {
		return id("textures/achievements/" + achievementId + ".png");
	}

	private static class_2960 id(String path) {
		return new class_2960(NS, path);
	}

	/**
	 * No instances can be made outside the class; every member is static.
	 */
	private GuiIdentifiers() {
	}
}
