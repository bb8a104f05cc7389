/*
 * Handles a failed private-room join. dispatch takes the pending invite from the tracker and
 * builds the message on the calling thread, then hands delivery to the client thread. A match room
 * screen is closed first. The code-entry screen shows the hint, and the friends screen shows it
 * plus a retry hint when an invite code was pending. With any other screen the hint is scheduled
 * for the code-entry screen.
 */
package com.example.mcsrranked.sim.gui;

import com.example.mcsrranked.sim.friends.FriendRoomInviteJoinTracker;
import com.example.mcsrranked.sim.gui.screen.InsertMatchCodeScreen;
import com.example.mcsrranked.sim.gui.screen.MatchRoomScreen;
import com.example.mcsrranked.sim.gui.screen.friends.FriendsScreen;

import java.util.UUID;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_437;

/**
 * Shared feedback when joining a private room fails.
 */
public final class PrivateRoomJoinFeedback
{
	private PrivateRoomJoinFeedback()
	{
	}

	/**
	 * Safe to call off the client thread; all UI work runs on the client thread.
	 */
	public static void dispatch(String errorCode, String progressKind, String progressValue)
	{
		// The pending code and peer are read before onJoinFailed is called, so the retry data is
		// captured first.
		final String retryRoomCode = FriendRoomInviteJoinTracker.getPendingRoomCode();
		final UUID retryPeer = FriendRoomInviteJoinTracker.getPendingPeer();
		FriendRoomInviteJoinTracker.onJoinFailed();
		final class_2561 message = PrivateRoomJoinMessages.build(errorCode, progressKind, progressValue);

		class_310 client = class_310.method_1551();
		// Without a client no UI is shown, but the tracker has already been told of the failure.
		if (client == null) return;

		client.execute(() -> deliverOnClient(client, message, errorCode, progressKind, progressValue, retryRoomCode, retryPeer));
	}

	private static void deliverOnClient(class_310 client, class_2561 message, String errorCode, String progressKind,
		String progressValue, String retryRoomCode, UUID retryPeer)
	{
		class_437 screen = client.field_1755;
		if (screen instanceof MatchRoomScreen)
		{
			((MatchRoomScreen) screen).closeAfterLeave();
			// Re-reads the screen after closing, so the checks below act on whatever screen is
			// current now.
			screen = client.field_1755;
		}
		if (screen instanceof InsertMatchCodeScreen)
		{
			((InsertMatchCodeScreen) screen).showJoinHint(message);
			return;
		}
		if (screen instanceof FriendsScreen)
		{
			FriendsScreen friends = (FriendsScreen) screen;
			friends.showJoinBlockedHint(PrivateRoomJoinMessages.build(errorCode, progressKind, progressValue));
			// A retry hint needs a non-empty pending room code; retryPeer is passed as it was
			// read.
			if (retryRoomCode != null && !retryRoomCode.isEmpty())
			{
				friends.showInviteJoinRetryHint(retryRoomCode, retryPeer);
			}
			return;
		}
		InsertMatchCodeScreen.scheduleJoinHint(message);
	}
}
