/*
 * Simulates private-room creation and joining locally when online private rooms are disabled or
 * the caller forces offline mode. Each room action builds a player list and a match option, then
 * sends "p$pending" followed by "m$init" through the simulator. The room code lives in one static
 * field shared by every call until clear() or setActiveCode() changes it. When the host starts,
 * onHostStart marks the non-spectators ready and emits "m$ready" and "m$seed_resolve", unless a
 * remote private room session is active.
 */
package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.config.RankedNetworkConfig;
import com.example.mcsrranked.sim.model.MatchOption;
import com.example.mcsrranked.sim.model.MatchType;
import com.example.mcsrranked.sim.model.OnlineMatch;
import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.example.mcsrranked.sim.model.PlayerPermission;
import com.example.mcsrranked.sim.model.PlayerStatus;
import com.example.mcsrranked.sim.network.RemoteRankedSocketClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Local stand-in for private room socket actions. */
public final class LocalPrivateRoom {
    /**
     * Code of the room last created or joined; being static, only one local room is tracked at a
     * time, and it is null after clear().
     */
    private static String activeCode;

    private LocalPrivateRoom() {}

    public static void createRoom(LocalRankedSimulator sim) {
        createRoom(sim, false);
    }

    /** @param forceOffline when true, always creates a local room even if online private rooms are enabled */
    public static void createRoom(LocalRankedSimulator sim, boolean forceOffline) {
        // With online private rooms enabled and no forced offline mode, nothing is emitted and
        // activeCode stays as it was.
        if (!forceOffline && RankedNetworkConfig.get().isOnlinePrivateRoomEnabled()) return;
        OnlinePlayer local = requireLocalPlayer();
        // A created room always gets a fresh code and lists only the local player as its host.
        activeCode = MockPlayerFactory.randomRoomCode();
        List<OnlinePlayer> players = new ArrayList<>();
        players.add(local);
        emitInit(sim, activeCode, local, players, defaultRoomOption());
    }

    public static void joinRoom(LocalRankedSimulator sim, String code) {
        joinRoom(sim, code, false);
    }

    public static void joinRoom(LocalRankedSimulator sim, String code, boolean joinAsSpectator) {
        joinRoom(sim, code, joinAsSpectator, false);
    }

    /** @param forceOffline when true, always creates a local room even if online private rooms are enabled */
    public static void joinRoom(LocalRankedSimulator sim, String code, boolean joinAsSpectator, boolean forceOffline) {
        // Same gate as createRoom: online rooms take over unless offline mode is forced.
        if (!forceOffline && RankedNetworkConfig.get().isOnlinePrivateRoomEnabled()) return;
        OnlinePlayer local = requireLocalPlayer();
        if (joinAsSpectator) {
            // A spectator join builds a new player object with the same identity fields and its
            // two boolean flags set to true and false; LOCAL_PLAYER itself is not replaced.
            local = new OnlinePlayer(
                    local.getUUID(), local.getNickname(), local.getElo(), local.getEloRank(),
                    local.getCountry(), local.getTier(), true, false, PlayerStatus.ONLINE, local.getRoleType());
        }
        // Null or empty input gets a random code; otherwise " ab12 " becomes "AB12", using
        // Locale.ROOT so case mapping does not depend on the system locale.
        String normalized = normalizeCode(code);
        // A joined room lists the local player first, then a bot built from that player.
        OnlinePlayer bot = MockPlayerFactory.createBotPlaceholder(local);
        List<OnlinePlayer> players = new ArrayList<>();
        players.add(local);
        players.add(bot);
        // Stored after normalizing, so getActiveCode() returns the same code that the init message
        // carries.
        activeCode = normalized;
        emitInit(sim, normalized, local, players, defaultRoomOption());
    }

    public static String getActiveCode() {
        return activeCode;
    }

    public static void setActiveCode(String code) {
        activeCode = code;
    }

    public static void clear() {
        activeCode = null;
    }

    private static MatchOption defaultRoomOption() {
        // Works on a copy of the last match option, or on a new option if there is none, so the
        // changes below do not alter LAST_MATCH_OPTION.
        MatchOption option = MCSRRankedSimulatorClient.LAST_MATCH_OPTION != null
                ? MCSRRankedSimulatorClient.LAST_MATCH_OPTION.copy()
                : new MatchOption();
        if (!option.isSetSeed()) {
            // No seed chosen yet: apply the private-room defaults.
            option.applyPrivateRoomDefaults();
        } else if (option.getFlag().isEnableFlag(com.example.mcsrranked.sim.model.MatchFlag.Type.FILTERED_SEED)
                && !option.isManualPresetRoom()) {
            // Keep filtered seed rules; only apply the progress defaults.
            option.applyPrivateRoomProgressDefaults();
        }
        // Manual preset rooms keep full player-configured options.
        return option;
    }

    private static OnlinePlayer requireLocalPlayer() {
        // Two fallbacks make sure a local player exists: first the mod initializer, then a seed
        // player from MockPlayerFactory.
        if (MCSRRankedSimulatorClient.LOCAL_PLAYER == null) {
            com.example.mcsrranked.sim.MCSRRankedSimulatorClient.onInitializeMod();
        }
        if (MCSRRankedSimulatorClient.LOCAL_PLAYER == null) {
            MCSRRankedSimulatorClient.LOCAL_PLAYER = MockPlayerFactory.createSeedPlayer();
        }
        return MCSRRankedSimulatorClient.LOCAL_PLAYER;
    }

    private static String normalizeCode(String code) {
        if (code == null || code.isEmpty()) {
            return MockPlayerFactory.randomRoomCode();
        }
        return code.trim().toUpperCase(Locale.ROOT);
    }

    private static void emitInit(LocalRankedSimulator sim, String code, OnlinePlayer host,
                                 List<OnlinePlayer> players, MatchOption option) {
        // Every local room grants the full private-room permission, and "p$pending" is always sent
        // before "m$init".
        PlayerPermission permission = PlayerPermission.privateRoomFull();
        Object[] init = RankedMatchInitBuilder.buildInit(MatchType.PRIVATE, code, players, host, permission, option);
        sim.reply("p$pending");
        sim.reply("m$init", init);
    }

    public static void onHostStart(LocalRankedSimulator sim, OnlineMatch match) {
        // A null match is ignored.
        if (match == null) return;
        // With an active remote private room session, the local simulator
        // does not emit its own m$ready.
        if (RemoteRankedSocketClient.hasActivePrivateRoomSession()) return;
        // Spectators are skipped; readiness is recomputed only after every player is marked, and
        // then the match is flagged ready to start.
        for (OnlinePlayer player : match.getPlayersExcludeSpectator()) {
            match.setPlayerReady(player, true);
        }
        match.updateReadyState();
        match.setReadyToStart(true);
        sim.reply("m$ready", true);
        // The replay range comes from LocalReplayRecorder for this match.
        sim.reply("m$seed_resolve", LocalReplayRecorder.resolveReplayRange(match));
    }
}
