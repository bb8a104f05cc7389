/*
 * Boots the client side of the ranked simulator and keeps the static session state that the rest
 * of the client reads: the local player, the current online match, queue, weekly race and replay.
 * onInitializeClient prepares the replay folders and starts the update and ban checks. It then
 * connects the local simulator, registers socket event handlers and hooks a per-tick callback that
 * drives the remote room socket, the active match session and race teardown. Socket events then
 * change the static fields: m$init builds an OnlineMatch from the payload, p$queue and
 * p$queue_cancel set or clear the queue, and p$leave tears the match down. Screen changes are
 * pushed onto the client thread through client.execute.
 */
package com.example.mcsrranked.sim;

import com.example.mcsrranked.sim.client.RankedSoundEvents;
import com.example.mcsrranked.sim.config.RankedNetworkConfig;
import com.example.mcsrranked.sim.config.SimulatorOptions;
import com.example.mcsrranked.sim.friends.FriendActivityReporter;
import com.example.mcsrranked.sim.friends.FriendClientPreferences;
import com.example.mcsrranked.sim.gui.PrivateRoomNavigationGuard;
import com.example.mcsrranked.sim.gui.QueueInfoHud;
import com.example.mcsrranked.sim.gui.RankedScreenNavigation;
import com.example.mcsrranked.sim.gui.RankedTransitionOverlay;
import com.example.mcsrranked.sim.gui.screen.MatchBattleScreen;
import com.example.mcsrranked.sim.gui.screen.MatchRoomScreen;
import com.example.mcsrranked.sim.gui.screen.RankedMainScreen;
import com.example.mcsrranked.sim.gui.screen.match.MatchPauseScreen;
import com.example.mcsrranked.sim.gui.screen.match.MatchWaitingScreen;
import com.example.mcsrranked.sim.gui.util.CustomBackgroundService;
import com.example.mcsrranked.sim.gui.util.CustomSkinService;
import com.example.mcsrranked.sim.gui.widget.MatchChatWidget;
import com.example.mcsrranked.sim.local.ActiveMatchSession;
import com.example.mcsrranked.sim.local.FriendRoomInviteBootstrap;
import com.example.mcsrranked.sim.local.LocalRankedSimulator;
import com.example.mcsrranked.sim.local.LocalSponsorPermissionService;
import com.example.mcsrranked.sim.local.MatchFlowHandlers;
import com.example.mcsrranked.sim.local.MockCurrentEvent;
import com.example.mcsrranked.sim.local.MockPlayerFactory;
import com.example.mcsrranked.sim.local.OuterEndEasterEgg;
import com.example.mcsrranked.sim.local.RankedDataPreloader;
import com.example.mcsrranked.sim.local.RankedSeedPoolService;
import com.example.mcsrranked.sim.local.SocketPayload;
import com.example.mcsrranked.sim.local.WeeklyRaceCache;
import com.example.mcsrranked.sim.local.WorldGenProgressReporter;
import com.example.mcsrranked.sim.model.MatchOption;
import com.example.mcsrranked.sim.model.MatchStatus;
import com.example.mcsrranked.sim.model.MatchType;
import com.example.mcsrranked.sim.model.OnlineMatch;
import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.example.mcsrranked.sim.model.OnlineQueue;
import com.example.mcsrranked.sim.model.PlayerPermission;
import com.example.mcsrranked.sim.model.RunTimer;
import com.example.mcsrranked.sim.model.race.WeeklyRace;
import com.example.mcsrranked.sim.network.RemoteRankedSocketClient;
import com.example.mcsrranked.sim.replay.Replay;
import com.example.mcsrranked.sim.replay.ReplayProcessor;
import com.example.mcsrranked.sim.replay.SimGlobalPaths;
import com.example.mcsrranked.sim.replay.file.ReplayManager;
import com.example.mcsrranked.sim.replay.tracking.PersonalPlayerTracker;
import com.example.mcsrranked.sim.security.PlayerBanGate;
import com.example.mcsrranked.sim.update.ModUpdateGate;
import com.example.mcsrranked.sim.update.UpdateChecker;
import com.example.mcsrranked.sim.util.UuidUtils;
import com.example.mcsrranked.sim.world.MatchCompletionBridge;
import com.example.mcsrranked.sim.world.WorldCreator;
import com.example.mcsrranked.sim.world.WorldSessionTeardown;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_310;
import net.minecraft.class_437;

public class MCSRRankedSimulatorClient implements ClientModInitializer {
    /**
     * Shared Gson instance; serializeNulls keeps null fields in the output and pretty printing
     * indents it.
     */
    public static final Gson GSON = new GsonBuilder().serializeNulls().setPrettyPrinting().create();
    /**
     * Scratch replay file under the global sim path; client init marks it for deletion when the
     * JVM exits.
     */
    public static final File TEMP_REPLAY_FILE = SimGlobalPaths.GLOBAL_PATH.resolve("replay_temp.rpd").toFile();
    /**
     * Cached pool for background work: threads are created on demand and reused when idle, and
     * each is a daemon so pending tasks do not keep the JVM alive at shutdown.
     */
    public static final ExecutorService THREAD_EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "mcsrranked-sim-client");
        t.setDaemon(true);
        return t;
    });

    /**
     * Rebuilt by onInitializeMod and again on each non-banned openRankedMenu call.
     */
    public static OnlinePlayer LOCAL_PLAYER;
    public static String LOCAL_REPLAY_SIGNED_KEY;

    /**
     * getReplayProcessor prefers this value only while it is active and loaded from a replay file;
     * exitReplay sets it back to null.
     */
    public static ReplayProcessor CURRENT_REPLAY;
    /**
     * Reached only through the Optional accessors below; exitReplay resets it to null.
     */
    private static PersonalPlayerTracker CURRENT_TRACKER;

    /**
     * Copy of the option set from the last private-room m$init, taken after its seed mode was
     * synced.
     */
    public static MatchOption LAST_MATCH_OPTION;
    public static MockCurrentEvent CURRENT_EVENT = MockCurrentEvent.INSTANCE;
    public static long refreshCached;

    /**
     * Set by m$init and nulled by resetOnlinePlay, so null means no match is held.
     */
    private static OnlineMatch onlineMatch;
    /**
     * Null when not queued; setCurrentQueue keeps an existing queue, while prepareFreshQueue
     * replaces it when the type differs.
     */
    private static OnlineQueue currentQueue;
    private static WeeklyRace currentRace;

    /**
     * Lets the fade-in overlay run on the first title-screen entry only; getAndSet flips it once
     * and nothing here resets it.
     */
    private static final AtomicBoolean TRANSITION_SHOWN = new AtomicBoolean(false);
    public static volatile boolean AVAILABLE_TELEPORT = true;
    /**
     * The p$leave handler consumes this with getAndSet(false), so each set applies to one leave
     * only.
     */
    public static final AtomicBoolean KEEP_WORLD_ON_LEAVE = new AtomicBoolean(false);
    public static boolean PRIVATE_CHAT_MODE = false;

    /**
     * The remote socket is connected and the network settings logged on the first tick where
     * online private rooms are enabled, not during init.
     */
    private static final AtomicBoolean WS_BOOTSTRAPPED = new AtomicBoolean(false);

    @Override
    public void onInitializeClient() {
        // The directories must exist before any replay file, including the temp file, is written.
        SimGlobalPaths.ensureReplayDirs();
        TEMP_REPLAY_FILE.deleteOnExit();

        // Update and ban checks start here; openRankedMenu repeats the async ones each time the
        // menu opens.
        UpdateChecker.check();
        ModUpdateGate.checkUpdatesAsync();
        PlayerBanGate.checkBanStatusAsync();
        Replay.onInitializeClient();
        RankedSoundEvents.registerAll();
        FriendClientPreferences.load();
        LocalRankedSimulator.getInstance().connect();
        // Handlers are registered right after connecting and run only when the simulator delivers
        // the matching event names.
        registerSocketListeners();

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // The config is read on every tick, so enabling online private rooms later still
            // triggers the one-time bootstrap on the next tick.
            if (RankedNetworkConfig.get().isOnlinePrivateRoomEnabled()) {
                // compareAndSet lets exactly one tick do the bootstrap even though the config
                // stays enabled.
                if (WS_BOOTSTRAPPED.compareAndSet(false, true)) {
                    RemoteRankedSocketClient.getInstance().ensureConnected();
                    RankedNetworkConfig netCfg = RankedNetworkConfig.get();
                    MCSRRankedSimulatorMod.LOGGER.info("Ranked network: onlinePrivateRoom={}, wsUrl={}",
                            netCfg.isOnlinePrivateRoomEnabled(), netCfg.getRankedRoomWsUrl());
                }
                RemoteRankedSocketClient.getInstance().onClientTick();
            }
            // The match session and friend reporting tick whether or not online rooms are enabled.
            ActiveMatchSession.onClientTick(client);
            FriendActivityReporter.onClientTick();
            // A running weekly race ends once the world is gone and no ranked world is being loaded
            if (currentRace != null && currentRace.isPlaying() && client.field_1687 == null
                    && !isRankedWorldLoading(client)) {
                currentRace.onWorldLeft();
            }
        });
        MatchCompletionBridge.register();
        // Builds the local player and starts the async preloads; openRankedMenu calls this again
        // if LOCAL_PLAYER is still null.
        onInitializeMod();
        MCSRRankedSimulatorMod.LOGGER.info("{} client ready (offline)", "MCA4R Rank3d");
    }

    /**
     * The player is created first because the sponsor permission step reads its role type, and 0
     * is passed when the factory returns null. The remaining calls start background loads of
     * skins, backgrounds, weekly races, ranked data, the seed pool and world resources.
     */
    public static void onInitializeMod() {
        LOCAL_PLAYER = MockPlayerFactory.createLocalPlayer();
        LocalSponsorPermissionService.applyLocalRoleType(LOCAL_PLAYER != null ? LOCAL_PLAYER.getRoleType() : 0);
        CustomSkinService.reloadAllMatchPlayerSkins();
        CustomBackgroundService.reloadAll();
        WeeklyRaceCache.ensureHistoricalWeeksAsync(null);
        RankedDataPreloader.preloadAsync();
        RankedSeedPoolService.prefetchAsync();
        RankedSeedPoolService.warmupResolveAsync(MatchType.RANKED);
        WorldCreator.prewarmClientResourcesAsync();
    }

    /**
     * Entry to the ranked menu. An outdated mod shows only the outdated screen. A banned player
     * gets the main screen without refreshed checks, a socket connection or a rebuilt player.
     * Otherwise the checks rerun, the online room connection is prepared when enabled, the local
     * player is refreshed, preloads start and the main screen opens.
     */
    public static void openRankedMenu(class_310 client, boolean fromTitleEntry) {
        if (client == null) return;
        if (ModUpdateGate.isOutdated()) {
            ModUpdateGate.showOutdatedScreen(client);
            return;
        }
        if (PlayerBanGate.isBanned()) {
            client.method_1507(new RankedMainScreen());
            return;
        }
        ModUpdateGate.checkUpdatesAsync();
        PlayerBanGate.checkBanStatusAsync();
        if (RankedNetworkConfig.get().isOnlinePrivateRoomEnabled()) {
            RemoteRankedSocketClient roomClient = RemoteRankedSocketClient.getInstance();
            roomClient.ensureConnected();
            roomClient.ensureAuthIfNeeded();
            roomClient.refreshOnlineAuthIfNeeded();
        }
        // The first entry builds the player and the preloads through onInitializeMod; later
        // entries only rebuild the player and reapply its role type, since the preload calls below
        // run either way.
        if (LOCAL_PLAYER == null) {
            onInitializeMod();
        } else {
            LOCAL_PLAYER = MockPlayerFactory.createLocalPlayer();
            LocalSponsorPermissionService.applyLocalRoleType(LOCAL_PLAYER.getRoleType());
        }
        RankedDataPreloader.preloadAsync();
        RankedSeedPoolService.warmupResolveAsync(MatchType.RANKED);
        WorldCreator.prewarmClientResourcesAsync();
        RankedMainScreen main = new RankedMainScreen();
        // The overlay path runs only for a title entry while the transition is unshown; the
        // overlay callback opens the prepared main screen, and every other call passes it straight
        // to method_1507.
        if (fromTitleEntry && !TRANSITION_SHOWN.getAndSet(true)) {
            RankedTransitionOverlay overlay = new RankedTransitionOverlay(o -> {
                client.method_1507(main);
            }, true);
            client.method_18502(overlay);
            overlay.fadeIn();
        } else {
            client.method_1507(main);
        }
    }

    /**
     * Counts as loading while WorldCreator is running or resetting, while method_18506 holds a
     * RankedTransitionOverlay, or while the screen in field_1755 is a vanilla loading screen. This
     * keeps the tick hook from ending a race during a reset or load.
     */
    private static boolean isRankedWorldLoading(class_310 client) {
        if (client == null) {
            return false;
        }
        if (WorldCreator.getInstance().isRunning() || WorldCreator.getInstance().isResetting()) {
            return true;
        }
        if (client.method_18506() instanceof RankedTransitionOverlay) {
            return true;
        }
        class_437 screen = client.field_1755;
        return WorldCreator.isVanillaLoadingScreen(screen);
    }

    /**
     * MatchFlowHandlers, the waiting screen and the replay register their own listeners first;
     * this class then adds the init, queue, room, update and leave handlers.
     */
    private static void registerSocketListeners() {
        LocalRankedSimulator sim = LocalRankedSimulator.getInstance();
        MatchFlowHandlers.register(sim);
        MatchWaitingScreen.initListener();
        Replay.initListener();
        sim.on("m$init", MCSRRankedSimulatorClient::handleMatchInit);
        sim.on("p$queue", MCSRRankedSimulatorClient::handleQueueAck);
        // The queue is cleared and the HUD refreshed at once; a MatchBattleScreen is closed later
        // on the client thread, and other screens stay open.
        sim.on("p$queue_cancel", payload -> {
            clearCurrentQueue();
            QueueInfoHud.getInstance().onUpdate();
            class_310 client = class_310.method_1551();
            if (client != null) {
                client.execute(() -> {
                    if (client.field_1755 instanceof MatchBattleScreen) {
                        ((MatchBattleScreen) client.field_1755).closeAfterQueueCancel();
                    }
                });
            }
        });
        // Both pending events route to the same room-screen hook.
        sim.on("p$pending", payload -> MatchRoomScreen.onPending());
        sim.on("p$req_waiting", payload -> MatchRoomScreen.onPending());
        // Up to three strings are read in order, defaulting to unknown and empty strings when the
        // payload runs out; the invite bootstrap fails at once, while the screen update waits for
        // the client thread.
        sim.on("ranked_room_error", payload -> {
            String reason = payload.hasNext() ? payload.getNextString() : "unknown";
            String progressKind = payload.hasNext() ? payload.getNextString() : "";
            String progressValue = payload.hasNext() ? payload.getNextString() : "";
            FriendRoomInviteBootstrap.notifyFailed();
            class_310 client = class_310.method_1551();
            if (client != null) {
                client.execute(() -> MatchRoomScreen.onRemoteRoomError(reason, progressKind, progressValue));
            }
        });
        // The ack timeout is cancelled before the close is queued; the room screen closes only if
        // it is still showing when the task runs.
        sim.on("p$req_cancel", payload -> {
            MatchRoomScreen.cancelCancelAckTimeout();
            class_310 client = class_310.method_1551();
            if (client != null) {
                client.execute(() -> {
                    if (client.field_1755 instanceof MatchRoomScreen) {
                        ((MatchRoomScreen) client.field_1755).closeAfterLeave();
                    }
                });
            }
        });
        // Missing fields become empty strings before being handed to ModUpdateGate.
        sim.on("update", payload -> {
            String latest = payload.hasNext() ? payload.getNextString() : "";
            String downloadUrl = payload.hasNext() ? payload.getNextString() : "";
            ModUpdateGate.onServerUpdate(latest, downloadUrl);
        });
        // Timeout and start-pending state are cleared right away, and all teardown runs on the
        // client thread.
        sim.on("p$leave", payload -> {
            MatchRoomScreen.cancelLeaveAckTimeout();
            PrivateRoomNavigationGuard.clearStartPending();
            class_310 client = class_310.method_1551();
            if (client == null) {
                return;
            }
            client.execute(() -> {
                // A leave to continue or spectate the match world keeps that world.
                if (KEEP_WORLD_ON_LEAVE.getAndSet(false)) {
                    WorldSessionTeardown.cancelSideEffects();
                } else {
                    WorldSessionTeardown.teardownPreviousSession(client);
                }
                WorldGenProgressReporter.reset();
                // The queue is cleared only for a non-private match with no result yet; private or
                // finished matches leave currentQueue as is. This check has to run before
                // resetOnlinePlay, which nulls the match.
                getOnlineMatch().ifPresent(match -> {
                    if (match.getType() != MatchType.PRIVATE && match.getResult() == null) {
                        clearCurrentQueue();
                    }
                });
                resetOnlinePlay();
                LocalRankedSimulator.getInstance().onOnlineLeaveAck();
                RankedScreenNavigation.dismissWorkingScreen(client);
                // leavePrivateRoom queues one more client task that chooses the screen to show
                // after the leave.
                leavePrivateRoom();
            });
        });
    }

    /**
     * Payload order is the type id, then an optional opponent JSON string. setCurrentQueue keeps
     * an existing queue, so an ack for another type does not replace one already present; an
     * opponent is set only from non-empty JSON.
     */
    private static void handleQueueAck(SocketPayload payload) {
        int typeId = payload.getNextInteger();
        MatchType type = MatchType.byID(typeId);
        setCurrentQueue(type);
        if (payload.hasNext()) {
            String opponentJson = payload.getNextString();
            if (opponentJson != null && !opponentJson.isEmpty()) {
                getCurrentQueue().ifPresent(q ->
                        q.setOpponent(OnlinePlayer.of(opponentJson)));
            }
        }
    }

    /**
     * Any exception while parsing or applying m$init is logged and reported to the invite
     * bootstrap; a ranked_room_error reply, carrying the exception message or m$init_failed, goes
     * back only while a private room response is awaited.
     */
    private static void handleMatchInit(SocketPayload payload) {
        try {
            applyMatchInit(payload);
        } catch (Exception e) {
            MCSRRankedSimulatorMod.LOGGER.error("Failed to apply m$init", e);
            FriendRoomInviteBootstrap.notifyFailed();
            if (RemoteRankedSocketClient.getInstance().isAwaitingPrivateRoomResponse()) {
                LocalRankedSimulator.getInstance().reply("ranked_room_error",
                        e.getMessage() != null ? e.getMessage() : "m$init_failed");
            }
        }
    }

    /**
     * Fields are read in fixed order: type id, room code, player array, host UUID,
     * semicolon-joined co-host UUIDs, replay key, max players, permission, ready flags, then
     * optional match options and an optional chat flag. Reading out of order would misalign every
     * later field.
     */
    private static void applyMatchInit(SocketPayload payload) {
        MatchType matchType = MatchType.byID(payload.getNextInteger());
        String code = payload.getNextString();
        JsonArray playerJson = payload.getNextJsonArray();
        List<OnlinePlayer> onlinePlayers = new ArrayList<>();
        for (JsonElement element : playerJson) {
            onlinePlayers.add(parseWirePlayer(element));
        }
        UUID host = UuidUtils.parse(payload.getNextString());
        HashSet<OnlinePlayer> coHosts = new HashSet<>();
        String coHostRaw = payload.getNextString();
        if (coHostRaw != null && !coHostRaw.isEmpty()) {
            // Co-hosts are kept only when their UUID matches a listed player, and empty segments
            // are skipped, so a;;b yields at most two co-hosts.
            for (String coHostUuid : coHostRaw.split(";")) {
                if (coHostUuid == null || coHostUuid.isEmpty()) continue;
                UUID parsed = UuidUtils.parse(coHostUuid);
                onlinePlayers.stream().filter(p -> p.getUUID().equals(parsed)).findFirst().ifPresent(coHosts::add);
            }
        }
        String replaySignedKey = payload.getNextString();
        int maxPlayers = payload.getNextInteger();
        PlayerPermission permission = PlayerPermission.of(payload.getNextString());
        // Private rooms ignore the sent permission and cap: they get full private permission and
        // 16 players, and their replay key goes through ensureReplaySignedKey.
        if (matchType == MatchType.PRIVATE) {
            permission = PlayerPermission.privateRoomFull();
            maxPlayers = 16;
            replaySignedKey = ReplayManager.ensureReplaySignedKey(replaySignedKey);
        }
        JsonArray readyJson = payload.getNextJsonArray();
        // Options are parsed from the rest of the payload when anything remains; otherwise
        // defaults are used.
        MatchOption option = payload.hasNext() ? new MatchOption(payload) : new MatchOption();
        if (matchType == MatchType.PRIVATE) {
            option.ensurePrivateFilteredSeedMode(true);
            option.syncPrivateRoomSeedMode();
            LAST_MATCH_OPTION = option.copy();
        } else {
            option.syncManualSeedRoomRules();
        }
        // The boolean is read only when data remains, so a missing flag leaves chat enabled.
        boolean chatDisabled = payload.hasNext() && payload.getNextBoolean();
        OnlinePlayer hostPlayer = null;
        // The host is the player with the matching UUID; if none matches, the first listed player
        // is used, and with no players hostPlayer stays null.
        for (OnlinePlayer player : onlinePlayers) {
            if (player.getUUID().equals(host)) {
                hostPlayer = player;
                break;
            }
        }
        if (hostPlayer == null && !onlinePlayers.isEmpty()) {
            hostPlayer = onlinePlayers.get(0);
        }

        // Reuses the queue from an earlier p$queue ack when present, otherwise a new queue of the
        // match type, which non-private matches later store.
        OnlineQueue queue = getCurrentQueue().orElse(new OnlineQueue(matchType));
        OnlineMatch match = new OnlineMatch(matchType, code, onlinePlayers, hostPlayer, coHosts,
                replaySignedKey == null ? "" : replaySignedKey, maxPlayers, permission, option, queue);
        // The easter-egg flag applies to ranked matches only, when the local player triggers it or
        // any listed player counts as a glitch opponent.
        if (matchType == MatchType.RANKED
                && (OuterEndEasterEgg.shouldTrigger(LOCAL_PLAYER)
                || onlinePlayers.stream().anyMatch(OuterEndEasterEgg::isGlitchOpponent))) {
            match.setNegativeEloOuterEndEasterEgg(true);
        }
        match.setChatDisabled(chatDisabled);
        // Without an active remote private-room session, a private room's chat follows the local
        // option instead of the payload flag.
        if (matchType == MatchType.PRIVATE && !RemoteRankedSocketClient.hasActivePrivateRoomSession()) {
            match.setChatDisabled(!SimulatorOptions.get().isPrivateRoomChatAvailable());
        }

        // Ready flags are matched to players by position in match.getPlayers(); for example
        // [false, true] marks only the second player ready.
        int index = 0;
        for (JsonElement element : readyJson) {
            if (element.getAsBoolean()) {
                match.setPlayerReady(match.getPlayers().get(index), true);
            }
            index++;
        }
        match.setStatus(MatchStatus.IDLE);
        match.updateReadyState();
        syncPrivateRoomPlayerDisplayIds(onlinePlayers);

        // The old match is reset, clearing chat and private chat mode, before the new one is
        // stored.
        if (matchType == MatchType.PRIVATE) {
            clearCurrentQueue();
        }
        resetOnlinePlay();
        setOnlineMatch(match);
        // Non-private matches restore currentQueue if it was cleared, refresh the HUD, take the
        // first player who is not the local one as opponent and may open the match room.
        if (matchType != MatchType.PRIVATE) {
            if (currentQueue == null) {
                currentQueue = queue;
            }
            QueueInfoHud.getInstance().onUpdate();
            onlinePlayers.stream().filter(p -> !p.isMe()).findFirst().ifPresent(queue::setOpponent);
            MatchFlowHandlers.openMatchRoomIfBackground();
        }
        // The simulator is bound to the new match before the elo ranks and initialization hooks
        // run.
        LocalRankedSimulator.getInstance().bindMatch(match);
        MatchFlowHandlers.refreshMatchPlayerEloRanks(match);
        LocalRankedSimulator.getInstance().onMatchInitialized();
        CustomSkinService.preloadOnlineMatchSkins(match);
        // Non-private matches start at once by emitting p$start; private rooms instead pass the
        // room code to the remote client, invite bootstrap and room screen, and start a seed
        // warmup.
        if (matchType != MatchType.PRIVATE) {
            LocalRankedSimulator.getInstance().emit("p$start");
        } else {
            RemoteRankedSocketClient.getInstance().onPrivateRoomInitSuccess(code);
            FriendRoomInviteBootstrap.notifyRoomReady(code);
            RankedSeedPoolService.warmupPrivateRoomSeedAsync(option);
            MatchRoomScreen.onRoomInitialized();
        }
        class_310 client = class_310.method_1551();
        if (client != null) {
            // On the client thread, an open MatchRoomScreen is refreshed in place; otherwise a new
            // one opens with the current screen as its parent.
            client.execute(() -> {
                if (matchType == MatchType.PRIVATE) {
                    if (client.field_1755 instanceof MatchRoomScreen) {
                        ((MatchRoomScreen) client.field_1755).refreshFromMatch();
                    } else {
                        class_437 parent = client.field_1755;
                        RankedScreenNavigation.openScreenDirect(client, new MatchRoomScreen(parent, code, true));
                    }
                } else {
                    MatchBattleScreen.onMatchInitialized(client);
                }
            });
        }
    }

    /**
     * A player arrives either as a JSON object or as a JSON string; both reach OnlinePlayer.of as
     * text. A null element throws, and handleMatchInit turns that into a failed init.
     */
    private static OnlinePlayer parseWirePlayer(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            throw new IllegalArgumentException("empty player json");
        }
        if (element.isJsonObject()) {
            return OnlinePlayer.of(element.toString());
        }
        return OnlinePlayer.of(element.getAsString());
    }

    /**
     * Each player whose nickname equals the local one, ignoring case, gets the local UUID as
     * display UUID; for example a wire player abc matches a local ABC.
     */
    private static void syncPrivateRoomPlayerDisplayIds(List<OnlinePlayer> players) {
        if (LOCAL_PLAYER == null || players == null) {
            return;
        }
        for (OnlinePlayer player : players) {
            if (player.getNickname() != null && player.getNickname().equalsIgnoreCase(LOCAL_PLAYER.getNickname())) {
                player.setDisplayUUID(LOCAL_PLAYER.getUUID());
            }
        }
    }

    public static Optional<OnlineMatch> getOnlineMatch() {
        return Optional.ofNullable(onlineMatch);
    }

    public static Optional<WeeklyRace> getCurrentRace() {
        return Optional.ofNullable(currentRace);
    }

    /**
     * A playing online match takes precedence over a playing weekly race; with neither playing
     * there is no timer.
     */
    public static Optional<RunTimer> getCurrentTimer() {
        if (getOnlineMatch().map(match -> match.getStatus().isPlaying()).orElse(false)) {
            return getOnlineMatch().map(OnlineMatch::getRunTimer);
        }
        if (getCurrentRace().map(WeeklyRace::isPlaying).orElse(false)) {
            return getCurrentRace().map(WeeklyRace::getRunTimer);
        }
        return Optional.empty();
    }

    public static void setOnlineMatch(OnlineMatch match) {
        onlineMatch = match;
    }

    public static Optional<OnlineQueue> getCurrentQueue() {
        return Optional.ofNullable(currentQueue);
    }

    /**
     * A null type clears the queue; otherwise an existing queue is kept even if its type differs,
     * and one is created only when none exists.
     */
    public static void setCurrentQueue(MatchType matchType) {
        if (matchType == null) {
            currentQueue = null;
            return;
        }
        if (currentQueue == null) {
            currentQueue = new OnlineQueue(matchType);
        }
    }

    /**
     * Unlike setCurrentQueue, a queue of the same type is kept with its opponent cleared, and a
     * different type gets a new queue.
     */
    public static void prepareFreshQueue(MatchType matchType) {
        if (matchType == null) {
            currentQueue = null;
            return;
        }
        if (currentQueue != null && currentQueue.getMatchType() == matchType) {
            currentQueue.setOpponent(null);
            return;
        }
        currentQueue = new OnlineQueue(matchType);
    }

    public static void clearCurrentQueue() {
        currentQueue = null;
    }

    public static void setCurrentRace(WeeklyRace race) {
        currentRace = race;
    }

    public static Optional<PersonalPlayerTracker> getCurrentReplayTracker() {
        return Optional.ofNullable(CURRENT_TRACKER);
    }

    public static void setCurrentReplayTracker(PersonalPlayerTracker tracker) {
        CURRENT_TRACKER = tracker;
    }

    /**
     * Priority: an active file replay, then the processor of a playing online match, then that of
     * a playing race, and finally CURRENT_REPLAY as is, which may be inactive or null.
     */
    public static Optional<ReplayProcessor> getReplayProcessor() {
        ReplayProcessor fileReplay = CURRENT_REPLAY;
        if (fileReplay != null && fileReplay.isActive() && fileReplay.isFromReplayFile()) {
            return Optional.of(fileReplay);
        }
        Optional<OnlineMatch> onlineMatch = getOnlineMatch();
        if (onlineMatch.map(m -> m.getStatus().isPlaying()).orElse(false)) {
            return onlineMatch.map(OnlineMatch::getReplayProcessor);
        }
        Optional<WeeklyRace> race = getCurrentRace();
        if (race.map(WeeklyRace::isPlaying).orElse(false)) {
            return race.map(WeeklyRace::getReplayProcessor);
        }
        return Optional.ofNullable(CURRENT_REPLAY);
    }

    public static void clearCurrentRace() {
        currentRace = null;
    }

    /**
     * The race and its replay stop first; the processor that getReplayProcessor picks while
     * CURRENT_REPLAY is still set is then deactivated, and only afterwards is the field cleared.
     */
    public static void exitReplay() {
        getCurrentRace().ifPresent(race -> {
            race.setRunning(false);
            race.setPracticing(false);
            race.resetReplay();
        });
        setCurrentReplayTracker(null);
        getReplayProcessor().ifPresent(processor -> processor.setActive(false));
        ReplayManager.cancelReplayLoad();
        CURRENT_REPLAY = null;
    }

    /**
     * Also resets private chat mode, the easter egg's death forfeit gate and the chat widget, so
     * none of these carries over to the next match; the queue is left unchanged.
     */
    public static void resetOnlinePlay() {
        onlineMatch = null;
        PRIVATE_CHAT_MODE = false;
        OuterEndEasterEgg.resetDeathForfeitGate();
        MatchChatWidget.clearChat();
    }

    /**
     * Chooses the next screen on the client thread after dismissing a working screen: a match room
     * closes itself, and waiting or pause screens give way to the main screen unless a ranked
     * match is preparing or a start is pending. Any other screen that is not a working screen is
     * also replaced by the main screen.
     */
    public static void leavePrivateRoom() {
        class_310 client = class_310.method_1551();
        if (client == null) {
            return;
        }
        client.execute(() -> {
            RankedScreenNavigation.dismissWorkingScreen(client);
            if (client.field_1755 instanceof MatchRoomScreen) {
                ((MatchRoomScreen) client.field_1755).closeAfterLeave();
            } else if (client.field_1755 instanceof MatchWaitingScreen || client.field_1755 instanceof MatchPauseScreen) {
                if (WorldCreator.isRankedMatchPreparingNow() || PrivateRoomNavigationGuard.isStartPending()) {
                    return;
                }
                RankedScreenNavigation.openScreenDirect(client, new RankedMainScreen(null));
            } else if (!RankedScreenNavigation.isWorkingScreen(client.field_1755)) {
                RankedScreenNavigation.openScreenDirect(client, new RankedMainScreen(null));
            }
        });
    }
}
