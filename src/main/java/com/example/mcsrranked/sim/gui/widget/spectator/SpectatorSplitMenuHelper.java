/*
 * Decides whether the spectator menu should switch to the split-teleport group and, if so,
 * installs a newly built RootSplitTeleportCommandGroup through the menu accessor mixin.
 * refreshMenu reaches the menu through the in-game HUD, applySplitGroup builds and installs the
 * group, and createSplitGroup builds it only when shouldUseSplitTeleportMenu passes. Each failed
 * check returns quietly and leaves the menu's current group in place.
 */
package com.example.mcsrranked.sim.gui.widget.spectator;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.mixin.access.SpectatorHudAccessor;
import com.example.mcsrranked.sim.mixin.access.SpectatorMenuAccessor;
import com.example.mcsrranked.sim.model.MatchStatus;
import com.example.mcsrranked.sim.replay.ReplayProcessor;
import com.example.mcsrranked.sim.world.RunSplitState;
import com.example.mcsrranked.sim.world.WorldCreator;

import net.minecraft.class_1132;
import net.minecraft.class_310;
import net.minecraft.class_365;
import net.minecraft.class_531;
import net.minecraft.class_535;

public final class SpectatorSplitMenuHelper
{
	private SpectatorSplitMenuHelper() {}

	public static boolean isRankedSpectateContext(class_310 client, class_1132 server)
	{
		// This counts as a ranked context when the server is in the world creator, or when an
		// online match exists whose status is END or FINISHED; a match with any other status
		// returns false.
		if(client == null || server == null) return false;
		if(WorldCreator.getInstance().isInCreator(server)) return true;
		return MCSRRankedSimulatorClient.getOnlineMatch()
				.map(match -> match.getStatus() == MatchStatus.END || match.getStatus() == MatchStatus.FINISHED)
				.orElse(false);
	}

	public static boolean isReplaySpectateContext()
	{
		// A replay processor that reports shouldStopTick is treated as replay spectating; no
		// processor means false.
		return MCSRRankedSimulatorClient.getReplayProcessor().map(ReplayProcessor::shouldStopTick)
				.orElse(false);
	}

	public static boolean shouldUseSplitTeleportMenu(class_310 client, class_1132 server)
	{
		// Replay spectating is checked first, so the split group is never installed during a
		// replay, even in a ranked context.
		if(isReplaySpectateContext()) return false;
		if(client == null || server == null || client.field_1724 == null) return false;
		if(!server.method_3806() || server.method_3750()) return false;
		// A ranked context returns true here and skips the checks below, so it does not need the
		// one-player or empty-collection conditions.
		if(isRankedSpectateContext(client, server)) return true;
		// Outside a ranked context, the server must hold exactly one player, the client must pass
		// method_1542, and both collections from method_3845 must be empty.
		if(server.method_3760().method_14571().size() != 1) return false;
		if(!client.method_1542()) return false;
		if(!server.method_3845().method_1159().isEmpty()) return false;
		if(!server.method_3845().method_1151().isEmpty()) return false;
		return true;
	}

	public static class_535 createSplitGroup(class_310 client)
	{
		// A null client gives a null server, which shouldUseSplitTeleportMenu rejects, so this
		// returns null instead of throwing.
		class_1132 server = client == null ? null : client.method_1576();
		if(!shouldUseSplitTeleportMenu(client, server)) return null;
		return new RootSplitTeleportCommandGroup(RunSplitState.fromServer(server));
	}

	public static void applySplitGroup(class_531 menu, class_310 client)
	{
		if(menu == null) return;
		class_535 splitGroup = createSplitGroup(client);
		// A null group means the checks failed, so the menu keeps its current group.
		if(splitGroup == null) return;
		((SpectatorMenuAccessor) menu).mcsrranked$setCurrentGroup(splitGroup);
	}

	public static void refreshMenu(class_310 client)
	{
		// A missing client, in-game HUD or spectator HUD ends the refresh without changing
		// anything.
		if(client == null || client.field_1705 == null) return;
		class_365 hud = client.field_1705.method_1739();
		if(hud == null) return;
		class_531 menu = ((SpectatorHudAccessor) hud).mcsrranked$getSpectatorMenu();
		// Each call rebuilds the group from a fresh RunSplitState.fromServer.
		applySplitGroup(menu, client);
	}
}
