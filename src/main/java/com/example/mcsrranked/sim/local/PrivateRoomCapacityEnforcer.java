/*
 * Trims a private room back to its maximum size after its options change, but only while the room
 * sits idle in the lobby. Non-host, interactable players are removed newest joiner first. Each
 * removal is announced through the simulator as a leave reply, and the ready state is recomputed
 * once after all removals.
 */
package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.model.MatchStatus;
import com.example.mcsrranked.sim.model.MatchType;
import com.example.mcsrranked.sim.model.OnlineMatch;
import com.example.mcsrranked.sim.model.OnlinePlayer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

/**
 * Enforces private-room capacity when room options change in the lobby.
 */
public final class PrivateRoomCapacityEnforcer {

    private PrivateRoomCapacityEnforcer() {
    }

    /**
     * Removes the latest-joined interactable non-host players while the non-spectator player count
     * exceeds {@link OnlineMatch#getMaxPlayers()}.
     */
    public static void enforceAfterOptionChange(OnlineMatch match, LocalRankedSimulator sim) {
        if (match == null || sim == null || match.getType() != MatchType.PRIVATE) {
            return;
        }
        // Playing, preparing, seed-resolving, countdown and world-generation states all skip
        // trimming, so a starting or running match keeps its roster.
        MatchStatus st = match.getStatus();
        if (st.isPlaying() || match.isPreparing() || match.isPrivateSeedResolving()
                || st == MatchStatus.COUNTDOWN || st == MatchStatus.START_GEN) {
            return;
        }

        int max = match.getMaxPlayers();
        List<OnlinePlayer> players = match.getPlayersExcludeSpectator();
        int overflow = players.size() - max;
        if (overflow <= 0) {
            return;
        }

        List<OnlinePlayer> evictable = new ArrayList<>();
        for (OnlinePlayer p : players) {
            if (!match.isHost(p) && p.isInteractable()) {
                evictable.add(p);
            }
        }
        // Sorting by join time descending puts the latest joiner first; for example, joins at 100,
        // 300 and 200 ms give the order 300, 200, 100.
        evictable.sort(Comparator.<OnlinePlayer>comparingLong(match::getPlayerJoinedAtMs).reversed());

        // If fewer players are evictable than the overflow, the room stays over capacity, because
        // the host and non-interactable players are never removed.
        for (int i = 0; i < overflow && i < evictable.size(); i++) {
            OnlinePlayer target = evictable.get(i);
            UUID uuid = target.getUUID();
            match.removePlayer(target);
            sim.reply("m$leave", uuid.toString(), true);
        }
        match.updateReadyState();
    }
}
