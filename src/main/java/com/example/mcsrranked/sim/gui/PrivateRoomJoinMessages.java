/*
 * Maps a private-room join error code to translatable text. A null code and any unlisted code both
 * give the generic message. room_in_game adds a progress part: a world-generation percentage, or
 * the text of a named split.
 */
package com.example.mcsrranked.sim.gui;

import com.example.mcsrranked.sim.model.MatchSplit;

import net.minecraft.class_2561;
import net.minecraft.class_2588;

/**
 * Localized user-facing copy for private-room join failures.
 */
public final class PrivateRoomJoinMessages
{
	private PrivateRoomJoinMessages()
	{
	}

	public static class_2561 build(String errorCode, String progressKind, String progressValue)
	{
		if (errorCode == null)
		{
			return new class_2588("mcsrranked_simulator.private_room.join.generic");
		}
		switch (errorCode)
		{
			case "room_not_found":
				return new class_2588("mcsrranked_simulator.private_room.join.not_found");
			case "room_in_game":
				return buildInGame(progressKind, progressValue);
			case "room_full":
				return new class_2588("projectelo.text.failed_find_match.max_players");
			case "room_busy":
				return new class_2588("mcsrranked_simulator.private_room.join.busy");
			case "already_in_room":
				return new class_2588("projectelo.text.failed_find_match.already_playing");
			case "not_authed":
			// Both codes fall through to the same not-authed message.
			case "online_uuid_required":
				return new class_2588("mcsrranked_simulator.private_room.join.not_authed");
			case "mod_outdated":
				return new class_2588("mcsrranked_simulator.private_room.join.mod_outdated");
			// Codes containing spaces are matched literally; both this code and "ranked room
			// server unreachable" use the connection-timeout key.
			case "connection timeout":
				return new class_2588("mcsrranked_simulator.private_room.join.connection_timeout");
			case "disconnected":
				return new class_2588("mcsrranked_simulator.private_room.join.disconnected");
			case "join_timeout":
				return new class_2588("mcsrranked_simulator.private_room.join.timeout");
			case "spectator_cannot_create":
				return new class_2588("mcsrranked_simulator.private_room.join.spectator_cannot_create");
			case "ranked room server unreachable":
				return new class_2588("mcsrranked_simulator.private_room.join.connection_timeout");
			default:
				return new class_2588("mcsrranked_simulator.private_room.join.generic");
		}
	}

	private static class_2561 buildInGame(String progressKind, String progressValue)
	{
		class_2561 progressText;
		// Parses the value as a trimmed integer percent; null or non-numeric input leaves 0, e.g.
		// " 42 " gives 42 and "abc" gives 0.
		if ("worldgen".equals(progressKind))
		{
			int pct = 0;
			try
			{
				pct = Integer.parseInt(progressValue == null ? "0" : progressValue.trim());
			}
			catch (NumberFormatException ignored)
			{
			}
			progressText = new class_2588("mcsrranked_simulator.private_room.join.progress_worldgen", pct);
		}
		else
		{
			// Any other kind treats the value as a split name, with a null value read as STARTED.
			MatchSplit split = MatchSplit.byName(progressValue == null ? "STARTED" : progressValue);
			progressText = split.getText();
		}
		// The progress text is appended after the in-game message.
		return new class_2588("mcsrranked_simulator.private_room.join.in_game").method_10852(progressText);
	}
}
