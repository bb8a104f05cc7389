package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.MCSRRankedSimulatorMod;
import com.example.mcsrranked.sim.config.RankedNetworkConfig;
import com.example.mcsrranked.sim.config.SimulatorOptions;
import com.example.mcsrranked.sim.gui.PrivateRoomNavigationGuard;
import com.example.mcsrranked.sim.gui.QueueInfoHud;
import com.example.mcsrranked.sim.gui.RankedScreenNavigation;
import com.example.mcsrranked.sim.gui.screen.MatchRoomScreen;
import com.example.mcsrranked.sim.gui.screen.RankedMainScreen;
import com.example.mcsrranked.sim.model.BastionSeedType;
import com.example.mcsrranked.sim.model.MatchFlag;
import com.example.mcsrranked.sim.model.MatchOption;
import com.example.mcsrranked.sim.model.MatchSplit;
import com.example.mcsrranked.sim.model.MatchStatus;
import com.example.mcsrranked.sim.model.MatchTimelineDisplay;
import com.example.mcsrranked.sim.model.MatchType;
import com.example.mcsrranked.sim.model.OnlineEloChange;
import com.example.mcsrranked.sim.model.OnlineMatch;
import com.example.mcsrranked.sim.model.OnlineMatchResult;
import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.example.mcsrranked.sim.model.OverworldSeedType;
import com.example.mcsrranked.sim.network.RemoteRankedSocketClient;
import com.example.mcsrranked.sim.security.PlayerBanGate;
import com.example.mcsrranked.sim.world.TimerBridge;
import com.example.mcsrranked.sim.world.WorldCreator;
import com.example.mcsrranked.sim.world.WorldSessionTeardown;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.class_2561;
import net.minecraft.class_2585;
import net.minecraft.class_2588;
import net.minecraft.class_310;

/**
 * Singleton reached through getInstance or asSocket; the private constructor keeps INSTANCE the
 * only instance, so all listener lists, pending seeds and the generation counter are shared by
 * every caller.
 */
public final class LocalRankedSimulator {
    private static final LocalRankedSimulator INSTANCE = new LocalRankedSimulator();

    /**
     * Receive every replied event, before the event-specific listeners; copy-on-write lets
     * listeners register while a dispatch is iterating.
     */
    private final CopyOnWriteArrayList<SocketEventListener> globalListeners = new CopyOnWriteArrayList<>();
    /**
     * Per-event listener lists keyed by event name, created on first registration in on().
     */
    private final ConcurrentHashMap<String, CopyOnWriteArrayList<SocketEventListener>> listeners = new ConcurrentHashMap<>();
    /**
     * A single thread runs every scheduled task (vote timeouts, seed-forward retries, race phases,
     * seed-change delays) one at a time; the daemon flag keeps it from holding the JVM open.
     */
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "mcsrranked-simulator");
        t.setDaemon(true);
        return t;
    });

    /**
     * Starts CONNECTED; connect and onRemoteConnected only set CONNECTED, so other states come
     * only through setStatus.
     */
    private volatile SocketStatus status = SocketStatus.CONNECTED;
    private final AtomicBoolean queueActive = new AtomicBoolean(false);
    /**
     * Not volatile; written by handleQueue, cancelQueueInternal and onMatchInitialized and read
     * through getQueuedMatchType.
     */
    private MatchType queuedType;
    /**
     * Incremented by invalidatePendingTasks and prepareForPrivateSeedResolveHandoff; async
     * callbacks compare their captured value through isOperationActive to drop stale work.
     */
    private final AtomicInteger operationGeneration = new AtomicInteger(0);
    /**
     * Holds scheduled futures so invalidation can cancel them; most are not removed when they
     * finish, so the list is emptied only by invalidatePendingTasks or the handoff.
     */
    private final CopyOnWriteArrayList<ScheduledFuture<?>> pendingTasks = new CopyOnWriteArrayList<>();
    /**
     * Set by bindMatch and cleared by resetMatch and onOnlineLeaveAck; several handlers prefer it
     * over the client's online match.
     */
    private volatile OnlineMatch activeMatch;
    /**
     * The current ranked or casual seed lookup; callbacks compare against this field by identity
     * so a replaced or cleared future cannot store its result.
     */
    private volatile CompletableFuture<RankedMatchSeed> queueSeedFuture;
    /**
     * Queue seed handed over once through takePendingRankedSeed, which nulls it so it cannot be
     * applied to two matches.
     */
    private volatile RankedMatchSeed pendingRankedSeed;
    /**
     * Private-room seed staged by completePrivateSeedResolve and taken by emitSeedForMatch or
     * applyRankedSeedToMatch when the countdown ends.
     */
    private volatile RankedMatchSeed privatePendingRankedSeed;
    /**
     * Background private-room seed lookup; its completion callback acts only while this field
     * still holds the same future.
     */
    private volatile CompletableFuture<RankedMatchSeed> privateSeedResolveFuture;
    /**
     * The pending simulated-opponent reply to a vote, cancelled when a vote resolves or a new
     * reply is scheduled.
     */
    private volatile ScheduledFuture<?> voteResolutionTask;
    private static final int PRIVATE_SEED_RESOLVE_TIMEOUT_SEC = 60;
    private static final int PRIVATE_MATCH_COUNTDOWN_SEC = 3;
    /**
     * Attempts are counted from 0, so p$match_seed is sent at most five times before
     * failPrivateSeedResolve runs.
     */
    private static final int MATCH_SEED_FORWARD_MAX_ATTEMPTS = 5;
    private volatile ScheduledFuture<?> pendingSeedChangeTask;
    /**
     * Set by scheduleSeedChangeAfterVoteConfirm to reject a second schedule; cleared only by
     * clearSeedChangePipeline, which the failure paths of the reissue methods call, while the
     * successful emit paths leave it set.
     */
    private volatile boolean seedChangePipelineActive;

    private static final long VOTE_RESPONSE_TIMEOUT_MS = 30_000L;
    /**
     * Fixed chance the simulated opponent accepts a non-draw vote.
     */
    private static final double OPPONENT_VOTE_ACCEPT_CHANCE = 0.20D;
    /**
     * Draw acceptance falls linearly from DRAW_VOTE_ACCEPT_MAX at DRAW_VOTE_ELO_FLOOR to
     * DRAW_VOTE_ACCEPT_MIN at DRAW_VOTE_ELO_CEILING; see computeDrawVoteAcceptChance.
     */
    private static final double DRAW_VOTE_ACCEPT_MAX = 0.50D;
    private static final double DRAW_VOTE_ACCEPT_MIN = 0.01D;
    private static final int DRAW_VOTE_ELO_FLOOR = 0;
    private static final int DRAW_VOTE_ELO_CEILING = 3500;

    private LocalRankedSimulator() {
    }

    public static LocalRankedSimulator getInstance() {
        return INSTANCE;
    }

    public static LocalRankedSimulator asSocket() {
        return INSTANCE;
    }

    public void connect() {
        status = SocketStatus.CONNECTED;
    }

    public void onRemoteConnected() {
        status = SocketStatus.CONNECTED;
    }

    /**
     * Cancels the queue before resetting so queued tasks are invalidated before the match state
     * they would touch is cleared.
     */
    public void close() {
        cancelQueueInternal();
        resetMatch();
    }

    public boolean isConnected() {
        return status == SocketStatus.CONNECTED;
    }

    public boolean isQueueActive() {
        return queueActive.get();
    }

    public MatchType getQueuedMatchType() {
        return queuedType;
    }

    public SocketStatus getStatus() {
        return status;
    }

    /**
     * A null status is ignored, so the current status is kept.
     */
    public void setStatus(SocketStatus newStatus) {
        if (newStatus != null) {
            this.status = newStatus;
        }
    }

    public void on(String event, SocketEventListener listener) {
        listeners.computeIfAbsent(event, key -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public void onGlobal(SocketEventListener listener) {
        globalListeners.add(listener);
    }

    /**
     * Outbound path from UI code; the event may go to the server, to a local handler, or nowhere,
     * as handleClientEmit decides.
     */
    public void emit(String event, Object... args) {
        handleClientEmit(event, args);
    }

    /**
     * Inbound path: delivers an event to listeners as if it had arrived from the server, with no
     * forwarding.
     */
    public void reply(String event, Object... args) {
        dispatchOnly(event, args);
    }

    /**
     * Global listeners run before event-specific ones, and each listener gets its own payload
     * copy, so reading values from one copy does not move the cursor seen by the next listener.
     * With a client the delivery is queued through execute; without one it runs inline on the
     * caller's thread.
     */
    private void dispatchOnly(String event, Object... args) {
        class_310 client = class_310.method_1551();
        Runnable task = () -> {
            SocketPayload payload = new SocketPayload(args);
            for (SocketEventListener listener : globalListeners) {
                safeListen(listener, payload.copy());
            }
            CopyOnWriteArrayList<SocketEventListener> eventListeners = listeners.get(event);
            if (eventListeners != null) {
                for (SocketEventListener listener : eventListeners) {
                    safeListen(listener, payload.copy());
                }
            }
        };
        if (client != null) {
            client.execute(task);
        } else {
            task.run();
        }
    }

    /**
     * Exceptions are logged and swallowed so one failing listener does not stop the rest of the
     * dispatch.
     */
    private void safeListen(SocketEventListener listener, SocketPayload payload) {
        try {
            listener.onEvent(payload);
        } catch (Exception e) {
            MCSRRankedSimulatorMod.LOGGER.error("Failed to handle socket event", e);
        }
    }

    /**
     * Events from a banned player are dropped entirely. Otherwise the flow is: a special path for
     * the private host seed-change vote, then a forward decision, then the local switch, which is
     * reached only when nothing was forwarded or when runLocal marks a failed send that has a
     * local fallback.
     */
    private void handleClientEmit(String event, Object... args) {
        if (PlayerBanGate.isBanned()) {
            return;
        }
        if ("p$vote".equals(event) && args.length > 0) {
            OnlineMatch match = MCSRRankedSimulatorClient.getOnlineMatch().orElse(null);
            // Integer.parseInt throws NumberFormatException for a non-numeric vote argument, so
            // the emit call fails instead of falling through.
            int voteArg = Integer.parseInt(String.valueOf(args[0]));
            // A type-0 vote on a private host seed-change vote with an active session goes only to
            // the server; if the send succeeds, the local "waiting for opponent" flag is cleared
            // and nothing is handled locally.
            if (match != null && voteArg == 0 && match.isPrivateHostSeedChangeVote()
                    && RemoteRankedSocketClient.hasActivePrivateRoomSession()
                    && RemoteRankedSocketClient.shouldForward(event, args)) {
                boolean sent = RemoteRankedSocketClient.getInstance().emitToServer(event, args);
                if (sent) {
                    match.setVoteWaitingOpponent(false);
                    return;
                }
            }
        }
        boolean forward = RemoteRankedSocketClient.shouldForward(event, args);
        // Replay uploads are never forwarded from here; they always reach handleReplayUpload.
        if ("p$replay".equals(event)) {
            forward = false;
        }
        Object[] serverArgs = args;
        // Only the copy sent to the server is reshaped; the local handleTimeline still receives
        // the original args.
        if ("p$timeline".equals(event)) {
            serverArgs = normalizeTimelineServerArgs(args);
        }
        if (forward) {
            boolean sent = RemoteRankedSocketClient.getInstance().emitToServer(event, serverArgs);
            boolean runLocal = false;
            // Start falls back to local handling only when the send failed and no private-room
            // session exists, since a session means the server owns the start.
            if ("p$start".equals(event)) {
                runLocal = !sent && !RemoteRankedSocketClient.hasActivePrivateRoomSession();
            }
            // A delivered leave arms an acknowledgement timeout on MatchRoomScreen; an undelivered
            // one is handled locally at once.
            if ("p$leave".equals(event)) {
                if (sent) {
                    MatchRoomScreen.scheduleLeaveAckTimeout();
                } else {
                    runLocal = true;
                }
            }
            // Both cancel events follow the same rule as leave: a timeout when sent, local
            // handling when not.
            if ("p$req_cancel".equals(event) || "p$queue_cancel".equals(event)) {
                if (sent) {
                    MatchRoomScreen.scheduleCancelAckTimeout();
                } else {
                    runLocal = true;
                }
            }
            if ("p$ready".equals(event) && !sent) {
                runLocal = true;
            }
            if ("p$vote".equals(event) && !sent) {
                runLocal = true;
            }
            if ("p$forfeit".equals(event) && !sent) {
                runLocal = true;
            }
            // With online private rooms enabled, p$queue never reaches handleQueue once forwarding
            // was chosen. A failed send of a PRIVATE queue hands the room code and flag to
            // beginPrivateRoomQueue; a failed send of any other type is dropped. Payload layout is
            // [typeId, code?, flag?], with "" and 0 as defaults.
            if ("p$queue".equals(event) && RankedNetworkConfig.get().isOnlinePrivateRoomEnabled()) {
                if (!sent) {
                    SocketPayload queuePayload = new SocketPayload(args);
                    int typeId = queuePayload.getNextInteger();
                    String code = queuePayload.hasNext() ? queuePayload.getNextString() : "";
                    int queueFlag = queuePayload.hasNext() ? queuePayload.getNextInteger() : 0;
                    if (MatchType.byID(typeId) == MatchType.PRIVATE) {
                        RemoteRankedSocketClient.getInstance().beginPrivateRoomQueue(code, queueFlag);
                    }
                }
                return;
            }
            // Any other forwarded event, or one whose send succeeded, stops here so it is not
            // handled twice.
            if (!runLocal) {
                return;
            }
        }
        switch (event) {
            case "p$queue":
                handleQueue(args);
                break;
            case "p$queue_cancel":
                cancelQueueInternal();
                reply("p$queue_cancel");
                break;
            case "p$req_cancel":
                cancelQueueInternal();
                LocalPrivateRoom.clear();
                resetMatch();
                reply("p$req_cancel");
                break;
            case "p$edit_room":
                handleEditRoom(args);
                break;
            case "p$start":
                handleStart();
                break;
            case "p$seed_resolve_done":
                if (forward) {
                    RemoteRankedSocketClient.getInstance().emitToServer(event, args);
                    return;
                }
                break;
            case "p$seed_resolve_fail":
                if (forward) {
                    RemoteRankedSocketClient.getInstance().emitToServer(event, args);
                    return;
                }
                break;
            case "p$ready":
                handleReady(args);
                break;
            case "p$country_update":
                // Country updates are looped straight back to the listeners with the same args.
                dispatchOnly("p$country_update", args);
                break;
            case "p$leave":
                handleLeave();
                break;
            case "p$chat":
                handleChat(args);
                break;
            case "p$chat_toggle":
                handleChatToggle(args);
                break;
            case "p$forfeit":
                handleForfeit();
                break;
            case "p$complete":
                handleComplete(args);
                break;
            case "p$race_end":
                handleRaceEnd(args);
                break;
            case "p$force_end":
                handleForceEnd();
                break;
            case "p$pause":
                handlePause(args);
                break;
            case "p$vote":
                handleVote(args);
                break;
            case "p$seed_rate":
                handleSeedRate(args);
                break;
            case "p$timeline":
                handleTimeline(args);
                break;
            case "p$replay":
                handleReplayUpload(args);
                break;
            case "p$kick":
                handleKick(args);
                break;
            case "p$req_toggle":
                handleJoinRequestToggle(args);
                break;
            case "p$req_result":
                handleJoinRequestResult(args);
                break;
            case "p$req_result_all":
                handleJoinRequestResultAll(args);
                break;
            case "p$promote":
                handlePromote(args, true);
                break;
            case "p$demote":
                handlePromote(args, false);
                break;
            case "p$request":
                handleJoinRequest(args);
                break;
            case "p$refresh":
                handleRefresh();
                break;
            default:
                break;
        }
    }

    /**
     * Bit 0 of queueFlag selects spectator mode, so flags 1 and 3 both join as spectator. A
     * non-empty code joins that room; a null or empty code creates a new one.
     */
    public void queuePrivateRoomOffline(String code, int queueFlag) {
        boolean joinAsSpectator = (queueFlag & 1) != 0;
        if (code != null && !code.isEmpty()) {
            LocalPrivateRoom.joinRoom(this, code, joinAsSpectator, true);
        } else {
            LocalPrivateRoom.createRoom(this, true);
        }
    }

    /**
     * Payload is [typeId, code?, flag?]. PRIVATE goes to the private-room path without touching
     * the generation. Other types first invalidate earlier tasks, so the generation captured
     * afterwards belongs to this queue and is handed to LocalMatchmaker, which can check it later.
     */
    private void handleQueue(Object... args) {
        // Makes sure LOCAL_PLAYER exists before Elo resolution and matchmaking read it.
        if (MCSRRankedSimulatorClient.LOCAL_PLAYER == null) {
            MCSRRankedSimulatorClient.onInitializeMod();
        }
        SocketPayload payload = new SocketPayload(args);
        int typeId = payload.getNextInteger();
        String code = payload.hasNext() ? payload.getNextString() : "";
        int queueFlag = payload.hasNext() ? payload.getNextInteger() : 0;
        MatchType type = MatchType.byID(typeId);
        queuedType = type;

        if (type == MatchType.PRIVATE) {
            queuePrivateRoomOffline(code, queueFlag);
            return;
        }

        invalidatePendingTasks();
        int generation = operationGeneration.get();
        queueActive.set(true);
        queuedType = type;
        if (MCSRRankedSimulatorClient.LOCAL_PLAYER != null) {
            MatchmakingEloResolver.applyToLocalPlayer(MCSRRankedSimulatorClient.LOCAL_PLAYER);
        }
        MCSRRankedSimulatorClient.prepareFreshQueue(type);
        QueueInfoHud.getInstance().onUpdate();
        // Seed pool prefetch and world resource prewarm start before matchmaking so they overlap
        // the queue wait.
        RankedSeedPoolService.prefetchAsync();
        WorldCreator.prewarmClientResourcesAsync();
        LocalMatchmaker.scheduleQueueMatch(this, type, generation);
    }

    /**
     * Applies an edit payload to the option, then resyncs the seed rules for the room type;
     * private rooms also warm the seed pool for the new settings. Ready flags are cleared unless
     * MatchFlowHandlers says to keep them, capacity is enforced after the change, and the encoded
     * option is broadcast as m$update.
     */
    private void handleEditRoom(Object... args) {
        OnlineMatch match = activeMatch != null ? activeMatch
                : MCSRRankedSimulatorClient.getOnlineMatch().orElse(null);
        if (match == null) {
            return;
        }
        match.getOption().applyEditPayload(new SocketPayload(args));
        if (match.getType() == MatchType.PRIVATE) {
            match.getOption().ensurePrivateFilteredSeedMode(false);
            match.getOption().syncPrivateRoomSeedMode();
            RankedSeedPoolService.schedulePrivateRoomWarmup(match);
        } else {
            match.getOption().syncManualSeedRoomRules();
        }
        if (!MatchFlowHandlers.shouldPreserveReadyOnOptionUpdate(match)) {
            match.clearPlayerReady();
        }
        match.updateReadyState();
        PrivateRoomCapacityEnforcer.enforceAfterOptionChange(match, this);
        reply("m$update", MatchOptionWireCodec.encode(match.getOption()));
    }

    private void handleStart() {
        startPrivateRoomIfReady(false);
    }

    public void fallbackPrivateRoomStart() {
        startPrivateRoomIfReady(true);
    }

    /**
     * Shared by the user's start and the remote-denied fallback. A private room must be managed by
     * this client and not already preparing. With at most one human player, every non-spectator is
     * marked ready so a solo host can start; otherwise all must be ready, and only a
     * user-initiated start shows the blocked message. With an active session this returns after
     * preparing, leaving the start to the server; offline, LocalPrivateRoom.onHostStart takes
     * over.
     */
    private void startPrivateRoomIfReady(boolean fromRemoteFallback) {
        OnlineMatch match = MCSRRankedSimulatorClient.getOnlineMatch().orElse(null);
        if (match == null) {
            return;
        }
        if (match.getType() == MatchType.PRIVATE) {
            if (!match.canManage()) {
                return;
            }
            if (match.isPreparing()) {
                return;
            }
            preparePrivateRoomForStart(match);
            int humanPlayers = PrivateRoomNetworkMode.countHumanPlayers(match);
            if (humanPlayers <= 1) {
                for (OnlinePlayer player : match.getPlayersExcludeSpectator()) {
                    match.setPlayerReady(player, true);
                }
                match.updateReadyState();
            } else if (!match.isReadyToStart()) {
                if (!fromRemoteFallback) {
                    notifyStartBlocked("Not all players are ready.");
                }
                return;
            }
            if (fromRemoteFallback) {
                MCSRRankedSimulatorMod.LOGGER.info("Private room solo start: remote denied, using local countdown");
            }
            if (RemoteRankedSocketClient.hasActivePrivateRoomSession()) {
                return;
            }
            LocalPrivateRoom.onHostStart(this, match);
            return;
        }
        // Non-private matches skip ready checks: every player is marked ready and a 5-second
        // countdown is replied with the replay range from LocalReplayRecorder.
        int countdownSec = 5;
        for (OnlinePlayer player : match.getPlayersExcludeSpectator()) {
            match.setPlayerReady(player, true);
        }
        match.updateReadyState();
        reply("m$ready", true);
        reply("m$countdown",
                5,
                LocalReplayRecorder.resolveReplayRange(match));
    }

    private static void notifyStartBlocked(String message) {
        notifyStartBlocked(new class_2585(message));
    }

    /**
     * Shows the message through field_1724.method_7353; does nothing when the client, field_1724
     * or the message is null.
     */
    private static void notifyStartBlocked(class_2561 message) {
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1724 == null || message == null) {
            return;
        }
        client.field_1724.method_7353(message, false);
    }

    /**
     * Same seed-mode sync and pool warmup that handleEditRoom performs for private rooms; a null
     * match, a non-private match or a missing option is a no-op.
     */
    public void preparePrivateRoomForStart(OnlineMatch match) {
        if (match == null || match.getType() != MatchType.PRIVATE) {
            return;
        }
        MatchOption opt = match.getOption();
        if (opt == null) {
            return;
        }
        opt.ensurePrivateFilteredSeedMode(false);
        opt.syncPrivateRoomSeedMode();
        RankedSeedPoolService.schedulePrivateRoomWarmup(match);
    }

    /**
     * The generation is captured when scheduling and checked twice: by scheduleWhen when the timer
     * fires, and again on THREAD_EXECUTOR just before emitSeedForMatch, since an invalidation can
     * land between the two.
     */
    public void scheduleMatchStart(OnlineMatch match, long delayMs) {
        int generation = operationGeneration.get();
        scheduleWhen(generation, () -> MCSRRankedSimulatorClient.THREAD_EXECUTOR.submit(() -> {
            if (!isOperationActive(generation)) {
                return;
            }
            emitSeedForMatch(match, generation);
        }), delayMs, TimeUnit.MILLISECONDS);
    }

    /**
     * Clears every earlier seed source, then picks one path: manual presets, or a start command
     * without a filtered pool, finish at once with no seed (seeds are filled later by
     * applyRankedSeedToMatch); other rooms without a filtered pool fail; a ready staged seed is
     * consumed on the client thread; anything else is looked up in the background.
     */
    public void startPrivateSeedResolveWorker(OnlineMatch match, int replayRange) {
        if (match == null || match.getType() != MatchType.PRIVATE) {
            return;
        }
        cancelPrivateSeedResolve();
        clearQueueSeedResolve();
        pendingRankedSeed = null;
        clearPrivatePendingRankedSeed();
        int generation = operationGeneration.get();
        MatchOption opt = match.getOption();
        if (opt == null) {
            failPrivateSeedResolve(match, generation);
            return;
        }
        opt.ensurePrivateFilteredSeedMode(false);
        opt.syncPrivateRoomSeedMode();
        // Publishes the synced option to the room before resolving, so peers see the same seed
        // mode.
        PrivateRoomSync.emitEditRoom(match);

        if (opt.isManualPresetRoom()) {
            class_310 client = class_310.method_1551();
            Runnable finish = () -> completePrivateSeedResolve(match, generation, replayRange, null);
            if (client != null) {
                client.execute(finish);
            } else {
                finish.run();
            }
            return;
        }

        if (opt.hasStartCommand() && !opt.usesFilteredSeedPool()) {
            class_310 client = class_310.method_1551();
            Runnable finish = () -> completePrivateSeedResolve(match, generation, replayRange, null);
            if (client != null) {
                client.execute(finish);
            } else {
                finish.run();
            }
            return;
        }

        if (!opt.usesFilteredSeedPool()) {
            failPrivateSeedResolve(match, generation);
            return;
        }

        if (RankedSeedPoolService.hasReadyStagedSeed(opt)) {
            class_310 client = class_310.method_1551();
            Runnable finish = () -> {
                RankedMatchSeed ready = RankedSeedPoolService.consumeFilteredSeed(opt);
                if (isOperationActive(generation) && ready != null) {
                    completePrivateSeedResolve(match, generation, replayRange, ready);
                    RankedSeedPoolService.warmupPrivateRoomSeedAsync(opt);
                    return;
                }
                failPrivateSeedResolve(match, generation);
            };
            if (client != null) {
                client.execute(finish);
            } else {
                finish.run();
            }
            return;
        }

        // Background lookup; the timeout below cancels it after PRIVATE_SEED_RESOLVE_TIMEOUT_SEC,
        // which completes it exceptionally and leads to the failure path.
        privateSeedResolveFuture = CompletableFuture.supplyAsync(
                () -> RankedSeedPoolService.consumeFilteredSeed(opt),
                MCSRRankedSimulatorClient.THREAD_EXECUTOR);
        // Local copy so the timeout and the callback act on this future even after the field is
        // replaced or nulled.
        CompletableFuture<RankedMatchSeed> resolveFuture = privateSeedResolveFuture;
        ScheduledFuture<?> timeoutTask = scheduler.schedule(() -> {
            if (resolveFuture != null && !resolveFuture.isDone()) {
                resolveFuture.cancel(true);
            }
        }, PRIVATE_SEED_RESOLVE_TIMEOUT_SEC, TimeUnit.SECONDS);
        pendingTasks.add(timeoutTask);
        // The callback first removes the now-unneeded timeout, then moves the result to the client
        // thread.
        privateSeedResolveFuture.whenComplete((seed, err) -> {
            timeoutTask.cancel(false);
            pendingTasks.remove(timeoutTask);
            class_310 client = class_310.method_1551();
            Runnable done = () -> {
                // Drops the result if the generation changed or cancelPrivateSeedResolve or a
                // newer worker replaced the field.
                if (!isOperationActive(generation) || privateSeedResolveFuture != resolveFuture) {
                    return;
                }
                if (err == null && seed != null) {
                    completePrivateSeedResolve(match, generation, replayRange, seed);
                    RankedSeedPoolService.warmupPrivateRoomSeedAsync(opt);
                } else {
                    MCSRRankedSimulatorMod.LOGGER.warn("Private room seed resolve failed", err);
                    failPrivateSeedResolve(match, generation);
                }
            };
            if (client != null) {
                client.execute(done);
            } else {
                done.run();
            }
        });
    }

    /**
     * Stages the seed when one exists, then ends resolving in one of two ways: the assigned
     * resolver in a session reports p$seed_resolve_done to the server, and everyone else starts a
     * local countdown of PRIVATE_MATCH_COUNTDOWN_SEC with the given replay range.
     */
    private void completePrivateSeedResolve(OnlineMatch match, int generation, int replayRange, RankedMatchSeed seed) {
        if (!isOperationActive(generation) || match == null) {
            return;
        }
        if (seed != null) {
            setPrivatePendingRankedSeed(seed);
        }
        match.setPrivateSeedResolving(false);
        if (RemoteRankedSocketClient.hasActivePrivateRoomSession()
                && match.isAssignedPrivateSeedResolver()) {
            emit("p$seed_resolve_done");
            return;
        }
        reply("m$countdown", PRIVATE_MATCH_COUNTDOWN_SEC, replayRange);
    }

    /**
     * Rolls back a private start. In a session only the assigned resolver reports
     * p$seed_resolve_fail and the room state is left to the server; offline, the match returns to
     * IDLE and not ready, and an open MatchRoomScreen is refreshed on the client thread.
     */
    private void failPrivateSeedResolve(OnlineMatch match, int generation) {
        if (!isOperationActive(generation) || match == null) {
            return;
        }
        cancelPrivateSeedResolve();
        PrivateRoomNavigationGuard.clearStartPending();
        match.setPrivateSeedResolving(false);
        match.clearAuthoritativeRankedSeed();
        notifyStartBlocked(new class_2588("mcsrranked_simulator.private.seed_pool_unavailable"));
        if (RemoteRankedSocketClient.hasActivePrivateRoomSession()) {
            if (match.isAssignedPrivateSeedResolver()) {
                emit("p$seed_resolve_fail");
            }
            return;
        }
        match.setStatus(MatchStatus.IDLE);
        match.setReadyToStart(false);
        class_310 client = class_310.method_1551();
        if (client != null) {
            client.execute(() -> {
                if (client.field_1755 instanceof MatchRoomScreen) {
                    ((MatchRoomScreen) client.field_1755).refreshFromMatch();
                }
            });
        }
    }

    /**
     * Incrementing the generation first makes every callback captured under the old generation a
     * no-op, then the resolve, the seed-change task and all scheduled tasks are cancelled. Queue
     * seed state and staged seeds are left as they are.
     */
    public void prepareForPrivateSeedResolveHandoff() {
        operationGeneration.incrementAndGet();
        cancelPrivateSeedResolve();
        cancelPendingSeedChange();
        for (ScheduledFuture<?> task : pendingTasks) {
            task.cancel(false);
        }
        pendingTasks.clear();
    }

    /**
     * The field is nulled before cancelling so the pending callback's identity check fails and it
     * does not run its failure path.
     */
    public void cancelPrivateSeedResolve() {
        CompletableFuture<RankedMatchSeed> future = privateSeedResolveFuture;
        privateSeedResolveFuture = null;
        if (future != null) {
            future.cancel(false);
        }
    }

    private void emitSeedForMatch(OnlineMatch match, int generation) {
        emitSeedForMatch(match, generation, false);
    }

    /**
     * In a session, the assigned resolver of a filtered private room without a start command must
     * use the seed staged by completePrivateSeedResolve and does not draw a new one; a missing or
     * rejected staged seed fails the start. Every other case goes through applyRankedSeedToMatch,
     * whose failure rolls back private rooms and resets any other match.
     */
    private void emitSeedForMatch(OnlineMatch match, int generation, boolean forceRefreshFilteredSeed) {
        if (!isOperationActive(generation) || match == null) {
            return;
        }
        // Captured before applyRankedSeedToMatch, which can rewrite the option's seeds.
        boolean hadManualPreset = match.getOption() != null && match.getOption().isManualPresetRoom();
        boolean wsSeedAuthority = RemoteRankedSocketClient.hasActivePrivateRoomSession();
        if (wsSeedAuthority
                && match.getType() == MatchType.PRIVATE
                && match.isAssignedPrivateSeedResolver()) {
            MatchOption opt = match.getOption();
            if (opt != null && opt.usesFilteredSeedPool() && !opt.hasStartCommand() && !hadManualPreset) {
                RankedMatchSeed pending = takePrivatePendingRankedSeed();
                if (pending != null && applyResolvedRankedSeed(match, pending)) {
                    emitSeedsFromAppliedMatch(match, generation, hadManualPreset);
                    return;
                }
                MCSRRankedSimulatorMod.LOGGER.warn("[Seed] private resolver missing staged seed at countdown end");
                failPrivateSeedResolve(match, generation);
                return;
            }
        }
        if (!applyRankedSeedToMatch(match, forceRefreshFilteredSeed)) {
            notifyStartBlocked(new class_2588("mcsrranked_simulator.private.seed_pool_unavailable"));
            if (match.getType() == MatchType.PRIVATE) {
                failPrivateSeedResolve(match, generation);
            } else {
                resetMatch();
            }
            return;
        }
        emitSeedsFromAppliedMatch(match, generation, hadManualPreset);
        return;
    }

    /**
     * Authoritative seeds from a resolved pool seed take precedence over the option's seeds, and
     * both are normalized. Start-command and manual-preset rooms report seed type UNKNOWN, and
     * seed changes are allowed unless a manual preset was used. Filtered private rooms refuse to
     * emit without an authoritative seed. In a session only the assigned resolver sends the seed,
     * to the server; offline it is replied as m$seed.
     */
    private void emitSeedsFromAppliedMatch(OnlineMatch match, int generation, boolean hadManualPreset) {
        if (!isOperationActive(generation) || match == null) {
            return;
        }
        MatchOption opt = match.getOption();
        if (opt == null) {
            return;
        }
        long ow;
        long nether;
        long end;
        long rng;
        if (match.hasAuthoritativeRankedSeed()) {
            ow = match.getAuthoritativeOverworldSeed();
            nether = match.getAuthoritativeNetherSeed();
            end = match.getAuthoritativeTheEndSeed();
            rng = match.getAuthoritativeRngSeed();
        } else {
            ow = opt.resolveOverworldSeedLong();
            nether = opt.resolveNetherSeedLong();
            end = opt.resolveTheEndSeedLong();
            rng = opt.resolveRngSeedLong();
        }
        long[] normalized = MatchOption.normalizeDimensionSeeds(ow, nether, end, rng);
        ow = normalized[0];
        nether = normalized[1];
        end = normalized[2];
        rng = normalized[3];
        boolean allowSeedChange = !hadManualPreset;
        if (opt.hasStartCommand() || hadManualPreset) {
            match.setCurrentSeedType(OverworldSeedType.UNKNOWN);
        }
        String seedTypeWire = match.getCurrentSeedType().name();
        boolean filteredPrivateEmit = match.getType() == MatchType.PRIVATE
                && opt.getFlag().isEnableFlag(MatchFlag.Type.FILTERED_SEED)
                && !opt.isManualPresetRoom()
                && !opt.hasStartCommand();
        if (filteredPrivateEmit && !match.hasAuthoritativeRankedSeed()) {
            MCSRRankedSimulatorMod.LOGGER.warn("[Seed] refuse emit: private filtered room without official API seed");
            failPrivateSeedResolve(match, generation);
            return;
        }
        MCSRRankedSimulatorMod.LOGGER.info(
                "[Seed] emit match seed source=#{} seedId={} type={} ow={} ne={} end={} rng={}",
                match.getAuthoritativeSourceMatchId() > 0 ? match.getAuthoritativeSourceMatchId()
                        : match.getReferenceMatchId(),
                match.getRankedSeedId(),
                seedTypeWire,
                ow, nether, end, rng);
        // Uses the authoritative source match id when positive, otherwise the reference match id.
        int wireSourceMatchId = match.getAuthoritativeSourceMatchId() > 0
                ? match.getAuthoritativeSourceMatchId()
                : match.getReferenceMatchId();
        boolean wsSeedAuthority = RemoteRankedSocketClient.hasActivePrivateRoomSession();
        if (wsSeedAuthority) {
            if (!match.isAssignedPrivateSeedResolver()) {
                return;
            }
            forwardMatchSeedToServerOrRetry(match, generation, ow, nether, end, rng, seedTypeWire,
                    allowSeedChange, wireSourceMatchId, hadManualPreset, opt, 0);
            return;
        }

        // Wire order is overworld, nether, end, rng (each through encodeSeed), seed type name,
        // allowSeedChange, false, source match id; forwardMatchSeedToServerOrRetry sends the same
        // order as p$match_seed.
        reply("m$seed",
                encodeSeed(ow),
                encodeSeed(nether),
                encodeSeed(end),
                encodeSeed(rng),
                seedTypeWire,
                allowSeedChange,
                false,
                wireSourceMatchId);
        // Clears presets after emitting, except for manual rooms, so the next apply draws a fresh
        // seed instead of reusing this one.
        if (!hadManualPreset) {
            opt.clearPresetSeeds();
        }
        scheduleSeedChangeStandbyAfterEmit(opt);
    }

    /**
     * Only filtered-pool rooms without a start command prepare a standby seed for a later
     * seed-change vote.
     */
    private static void scheduleSeedChangeStandbyAfterEmit(MatchOption opt) {
        if (opt == null || !opt.usesFilteredSeedPool() || opt.hasStartCommand()) {
            return;
        }
        RankedSeedPoolService.warmupSeedChangeStandbyAsync(opt);
    }

    /**
     * Retries through scheduleWhen so an invalidation cancels them. Delay is 400 × (nextAttempt +
     * 1) ms: after the first failure 800 ms, then 1200, 1600 and 2000 ms; a failure on the fifth
     * send (attempt 4) gives up.
     */
    private void forwardMatchSeedToServerOrRetry(OnlineMatch match, int generation,
            long ow, long nether, long end, long rng,
            String seedTypeWire, boolean allowSeedChange, int wireSourceMatchId,
            boolean hadManualPreset, MatchOption opt, int attempt) {
        if (!isOperationActive(generation) || match == null) {
            return;
        }
        boolean sent = RemoteRankedSocketClient.getInstance().emitToServer("p$match_seed",
                encodeSeed(ow),
                encodeSeed(nether),
                encodeSeed(end),
                encodeSeed(rng),
                seedTypeWire,
                allowSeedChange,
                false,
                wireSourceMatchId);
        if (sent) {
            if (!hadManualPreset && opt != null) {
                opt.clearPresetSeeds();
            }
            scheduleSeedChangeStandbyAfterEmit(opt);
            return;
        }
        if (attempt + 1 >= MATCH_SEED_FORWARD_MAX_ATTEMPTS) {
            MCSRRankedSimulatorMod.LOGGER.error(
                    "[Seed] p$match_seed forward failed after {} attempts; aborting seed deliver",
                    MATCH_SEED_FORWARD_MAX_ATTEMPTS);
            failPrivateSeedResolve(match, generation);
            return;
        }
        MCSRRankedSimulatorMod.LOGGER.warn(
                "[Seed] p$match_seed forward failed (attempt {}/{}), retrying...",
                attempt + 1, MATCH_SEED_FORWARD_MAX_ATTEMPTS);
        final int nextAttempt = attempt + 1;
        scheduleWhen(generation, () -> forwardMatchSeedToServerOrRetry(
                match, generation, ow, nether, end, rng, seedTypeWire,
                allowSeedChange, wireSourceMatchId, hadManualPreset, opt, nextAttempt),
                400L * (nextAttempt + 1),
                TimeUnit.MILLISECONDS);
    }

    public boolean isSeedChangePipelineActive() {
        return seedChangePipelineActive;
    }

    /**
     * Standby-world pregeneration starts at once. The reissue runs immediately for a null match or
     * a delay of zero or less; otherwise it runs after the delay if the generation is unchanged.
     * The task is kept in both pendingSeedChangeTask and pendingTasks so either
     * cancelPendingSeedChange or an invalidation can stop it.
     */
    public void scheduleSeedChangeAfterVoteConfirm(OnlineMatch match, long delayMs) {
        if (seedChangePipelineActive) {
            MCSRRankedSimulatorMod.LOGGER.warn("[Seed] seed change pipeline already active; ignoring duplicate schedule");
            return;
        }
        seedChangePipelineActive = true;
        cancelPendingSeedChange();
        if (match != null && match.getOption() != null) {
            RankedSeedPoolService.warmupSeedChangeStandbyAsync(match.getOption());
        }
        beginSeedChangeWorldPregen(match);
        if (match == null || delayMs <= 0L) {
            reissueSeedAfterVoteConfirmAsync(match);
            return;
        }
        int generation = operationGeneration.get();
        ScheduledFuture<?> task = scheduler.schedule(() -> {
            if (!isOperationActive(generation)) {
                return;
            }
            reissueSeedAfterVoteConfirmAsync(match);
        }, delayMs, TimeUnit.MILLISECONDS);
        pendingSeedChangeTask = task;
        pendingTasks.add(task);
    }

    /**
     * For filtered-pool rooms without a start command, waits on THREAD_EXECUTOR up to 25 s for the
     * standby seed, then reissues on the client thread if the generation is unchanged; other rooms
     * reissue synchronously.
     */
    private void reissueSeedAfterVoteConfirmAsync(OnlineMatch match) {
        if (match == null) {
            return;
        }
        MatchOption opt = match.getOption();
        if (opt == null || !opt.usesFilteredSeedPool() || opt.hasStartCommand()) {
            reissueSeedAfterVoteConfirm(match);
            return;
        }
        int generation = operationGeneration.get();
        MCSRRankedSimulatorClient.THREAD_EXECUTOR.submit(() -> {
            RankedSeedPoolService.awaitSeedChangeStandby(opt, 25_000L);
            class_310 client = class_310.method_1551();
            Runnable finish = () -> {
                if (!isOperationActive(generation)) {
                    return;
                }
                reissueSeedAfterVoteConfirm(match);
            };
            if (client != null) {
                client.execute(finish);
            } else {
                finish.run();
            }
        });
    }

    /**
     * Pregenerates worlds for the standby seed before the vote's delay ends. Zero nether, end or
     * rng seeds fall back to the overworld seed. Queue size is 0 unless pre-generate-all is on,
     * and then at least 1 (a configured 0 becomes 1); priority uses the configured value only when
     * the configured queue size is positive, otherwise 3.
     */
    private void beginSeedChangeWorldPregen(OnlineMatch match) {
        if (match == null || match.getOption() == null) {
            return;
        }
        MatchOption opt = match.getOption();
        if (!opt.usesFilteredSeedPool() || opt.hasStartCommand()) {
            return;
        }
        Optional<RankedMatchSeed> standbyOpt = RankedSeedPoolService.peekSeedChangeStandby(opt);
        if (!standbyOpt.isPresent()) {
            return;
        }
        RankedMatchSeed standby = standbyOpt.get();
        long ow = standby.getOverworldSeed();
        long ne = standby.getNetherSeed() != 0L ? standby.getNetherSeed() : ow;
        long end = standby.getTheEndSeed() != 0L ? standby.getTheEndSeed() : ow;
        long rng = standby.getRngSeed() != 0L ? standby.getRngSeed() : ow;
        SimulatorOptions simOpt = SimulatorOptions.get();
        int queueSize = simOpt.isPreGenerateAllDim() ? Math.max(1, simOpt.getWorldQueueSizeMatch()) : 0;
        int priority = simOpt.getWorldQueueSizeMatch() > 0 ? simOpt.getWorldQueuePriorityMatch() : 3;
        WorldCreator.beginSeedChangePregeneration(match, ow, ne, end, rng, queueSize, priority);
    }

    /**
     * Cancels only the delayed reissue; the pipeline flag is left to clearSeedChangePipeline.
     */
    public void cancelPendingSeedChange() {
        ScheduledFuture<?> task = pendingSeedChangeTask;
        if (task != null) {
            task.cancel(false);
            pendingTasks.remove(task);
            pendingSeedChangeTask = null;
        }
    }

    public void clearSeedChangePipeline() {
        seedChangePipelineActive = false;
        cancelPendingSeedChange();
    }

    /**
     * Ranked and casual matches draw a fresh seed; other non-private matches stop here. A private
     * room changes seed only with a filtered pool and no start command, by consuming the prepared
     * standby; a missing or rejected standby shows seed_change_not_ready and starts a new standby
     * warmup. Other private rooms show seed_change_filtered_only. The exits in this method release
     * behaviour blocking through setBlockBehaviors(false).
     */
    public void reissueSeedAfterVoteConfirm(OnlineMatch match) {
        if (match == null) {
            clearSeedChangePipeline();
            return;
        }
        if (match.getType() == MatchType.RANKED || match.getType() == MatchType.CASUAL) {
            reissueRankedSeedAfterVoteConfirm(match);
            return;
        }
        if (match.getType() != MatchType.PRIVATE) {
            match.setBlockBehaviors(false);
            clearSeedChangePipeline();
            return;
        }
        MatchOption opt = match.getOption();
        if (opt == null) {
            match.setBlockBehaviors(false);
            clearSeedChangePipeline();
            return;
        }
        int generation = operationGeneration.get();
        opt.ensurePrivateFilteredSeedMode(false);
        if (opt.usesFilteredSeedPool() && !opt.hasStartCommand()) {
            // Clears the old authoritative seed before applying the standby, so a rejected standby
            // does not leave the previous seed marked authoritative.
            match.clearAuthoritativeRankedSeed();
            RankedMatchSeed standby = RankedSeedPoolService.consumeSeedChangeStandby(opt);
            if (standby == null) {
                notifyStartBlocked(new class_2588("mcsrranked_simulator.private.seed_change_not_ready"));
                match.setBlockBehaviors(false);
                RankedSeedPoolService.warmupSeedChangeStandbyAsync(opt);
                clearSeedChangePipeline();
                return;
            }
            opt.clearPresetSeeds();
            match.setCurrentBastionType(null);
            match.setCurrentSeedType(OverworldSeedType.UNKNOWN);
            if (!applyResolvedRankedSeed(match, standby)) {
                notifyStartBlocked(new class_2588("mcsrranked_simulator.private.seed_change_not_ready"));
                match.setBlockBehaviors(false);
                RankedSeedPoolService.warmupSeedChangeStandbyAsync(opt);
                clearSeedChangePipeline();
                return;
            }
            boolean hadManualPreset = false;
            emitSeedsFromAppliedMatch(match, generation, hadManualPreset);
            match.setBlockBehaviors(false);
            return;
        }
        opt.clearPresetSeeds();
        pendingRankedSeed = null;
        match.setCurrentBastionType(null);
        notifyStartBlocked(new class_2588("mcsrranked_simulator.private.seed_change_filtered_only"));
        match.setBlockBehaviors(false);
        clearSeedChangePipeline();
    }

    /**
     * Wipes presets, the authoritative seed, the pending queue seed and the seed types so that the
     * forced applyRankedSeedToMatch cannot reuse the current seed. On failure it warms the resolve
     * pool for the match type and clears the pipeline.
     */
    private void reissueRankedSeedAfterVoteConfirm(OnlineMatch match) {
        MatchOption opt = match.getOption();
        if (opt == null) {
            match.setBlockBehaviors(false);
            clearSeedChangePipeline();
            return;
        }
        int generation = operationGeneration.get();
        opt.clearPresetSeeds();
        match.clearAuthoritativeRankedSeed();
        pendingRankedSeed = null;
        match.setCurrentBastionType(null);
        match.setCurrentSeedType(OverworldSeedType.UNKNOWN);
        if (!applyRankedSeedToMatch(match, true)) {
            notifyStartBlocked(new class_2588("mcsrranked_simulator.private.seed_pool_unavailable"));
            match.setBlockBehaviors(false);
            RankedSeedPoolService.warmupResolveAsync(match.getType());
            clearSeedChangePipeline();
            return;
        }
        emitSeedsFromAppliedMatch(match, generation, false);
    }

    public boolean applyRankedSeedToMatch(OnlineMatch match) {
        return applyRankedSeedToMatch(match, false);
    }

    /**
     * Steps: a forced refresh clears presets; private rooms resync seed mode and drop presets when
     * a filtered pool is used. An existing seed with a known type is kept for non-private matches,
     * but discarded for plain private rooms. Ranked and casual draw from pending, staged or
     * fallback, pick and created-fallback sources in that order. Private rooms need a
     * filtered-pool official seed, a manual or set seed, or a start command. Any remaining path
     * must end with a nonzero seed and a known type.
     */
    public boolean applyRankedSeedToMatch(OnlineMatch match, boolean forceRefreshFilteredSeed) {
        if (match == null) {
            return false;
        }
        MatchOption opt = match.getOption();
        if (forceRefreshFilteredSeed) {
            opt.clearPresetSeeds();
            match.setCurrentSeedType(OverworldSeedType.UNKNOWN);
        }
        if (match.getType() == MatchType.PRIVATE) {
            opt.ensurePrivateFilteredSeedMode(false);
            if (opt.usesFilteredSeedPool()) {
                opt.clearPresetSeeds();
            }
        }

        // Read after the clears above, so cleared presets resolve to whatever the option now
        // reports, which the checks below treat as no seed when zero.
        long ow = opt.resolveOverworldSeedLong();
        long nether = opt.resolveNetherSeedLong();
        long end = opt.resolveTheEndSeedLong();
        long rng = opt.resolveRngSeedLong();
        OverworldSeedType seedType = match.getCurrentSeedType();
        BastionSeedType bastionType = match.getCurrentBastionType();

        boolean privateFiltered = match.getType() == MatchType.PRIVATE && opt.usesFilteredSeedPool();
        if (!forceRefreshFilteredSeed && ow != 0L && seedType != null && seedType != OverworldSeedType.UNKNOWN
                && !privateFiltered
                && (match.getType() != MatchType.PRIVATE || (!opt.isManualPresetRoom() && !opt.isSetSeed()))) {
            if (match.getType() != MatchType.PRIVATE) {
                return true;
            }
            opt.clearPresetSeeds();
            match.setCurrentSeedType(OverworldSeedType.UNKNOWN);
            ow = 0L;
        }

        // If every ranked source fails or is rejected, control falls through to the checks below,
        // which use the option's seeds read earlier.
        if (match.getType() == MatchType.RANKED || match.getType() == MatchType.CASUAL) {
            RankedMatchSeed rankedSeed = takePendingRankedSeed();
            if (rankedSeed == null) {
                rankedSeed = RankedSeedPoolService.consumeStagedOrFallback(match.getType());
            }
            if (rankedSeed == null) {
                rankedSeed = RankedSeedPoolService.pickForMatch(match.getType());
            }
            if (rankedSeed == null) {
                rankedSeed = RankedSeedPoolService.createFallbackSeed(match.getType());
            }
            if (rankedSeed != null && applyResolvedRankedSeed(match, rankedSeed)) {
                RankedSeedPoolService.warmupResolveAsync(match.getType());
                return true;
            }
        } else if (match.getType() != MatchType.PRIVATE && ow == 0L) {
            RankedMatchSeed rankedSeed = takePendingRankedSeed();
            if (rankedSeed == null) {
                rankedSeed = RankedSeedPoolService.consumeStagedOrFallback(match.getType());
            }
            if (rankedSeed != null && applyResolvedRankedSeed(match, rankedSeed)) {
                return true;
            }
        }

        if (match.getType() == MatchType.PRIVATE) {
            if (opt.usesFilteredSeedPool()) {
                RankedMatchSeed rankedSeed = null;
                // A forced refresh skips the staged private seed so the seed change gets a new
                // one; a staged seed that no longer matches the room's filter is dropped.
                if (!forceRefreshFilteredSeed) {
                    rankedSeed = takePrivatePendingRankedSeed();
                    if (rankedSeed != null && !RankedSeedPoolService.validateResolvedSeed(rankedSeed, opt)) {
                        rankedSeed = null;
                    }
                }
                if (rankedSeed == null) {
                    rankedSeed = RankedSeedPoolService.consumeFilteredSeed(opt);
                }
                // Only official API seeds are accepted for filtered private rooms.
                if (rankedSeed != null && RankedSeedPoolService.isOfficialApiSeed(rankedSeed)
                        && applyResolvedRankedSeed(match, rankedSeed)) {
                    RankedSeedPoolService.warmupPrivateRoomSeedAsync(opt);
                    return true;
                }
                MCSRRankedSimulatorMod.LOGGER.warn("Filtered seed pool unavailable for private room; cannot start without pool seed");
                return false;
            }
            if (opt.isManualPresetRoom() || opt.isSetSeed()) {
                opt.fillManualPresetSeedsFromPrimary();
                ow = opt.resolveOverworldSeedLong();
                nether = opt.resolveNetherSeedLong();
                end = opt.resolveTheEndSeedLong();
                rng = opt.resolveRngSeedLong();
                // The primary is the first nonzero of overworld, nether, end, rng, and it fills
                // every zero slot: with ow=0, nether=0, end=42, rng=0 all four become 42.
                long primary = ow != 0L ? ow : nether != 0L ? nether : end != 0L ? end : rng;
                if (primary == 0L) {
                    MCSRRankedSimulatorMod.LOGGER.warn("Private manual preset room has no valid seed value");
                    return false;
                }
                if (ow == 0L) {
                    ow = primary;
                }
                if (nether == 0L) {
                    nether = primary;
                }
                if (end == 0L) {
                    end = primary;
                }
                if (rng == 0L) {
                    rng = primary;
                }
                seedType = OverworldSeedType.UNKNOWN;
                opt.setOverworldSeed(ow);
                opt.setNetherSeed(nether);
                opt.setTheEndSeed(end);
                opt.setRngSeed(rng);
                match.setCurrentSeedType(seedType);
                return true;
            }
            if (opt.hasStartCommand()) {
                // nextLong's upper bound is exclusive, so the seed lies in 1 .. Long.MAX_VALUE-1
                // and is never 0, which the code treats as no seed.
                long randomSeed = ThreadLocalRandom.current().nextLong(1L, Long.MAX_VALUE);
                opt.setOverworldSeed(randomSeed);
                opt.setNetherSeed(randomSeed);
                opt.setTheEndSeed(randomSeed);
                opt.setRngSeed(randomSeed);
                match.setCurrentSeedType(OverworldSeedType.UNKNOWN);
                match.setCurrentBastionType(null);
                return true;
            }
            MCSRRankedSimulatorMod.LOGGER.warn("Private room requires filtered seed pool or manual preset; refusing random seed");
            return false;
        }

        if (ow == 0L) {
            MCSRRankedSimulatorMod.LOGGER.warn("Ranked seed pool unavailable; cancelling match start");
            return false;
        }
        boolean rankedQueue = match.getType() == MatchType.RANKED || match.getType() == MatchType.CASUAL;
        long[] normalized = MatchOption.normalizeDimensionSeeds(ow, nether, end, rng);
        ow = normalized[0];
        nether = normalized[1];
        end = normalized[2];
        rng = normalized[3];
        // Ranked and casual need both overworld and nether seeds after normalization.
        if (rankedQueue && (ow == 0L || nether == 0L)) {
            MCSRRankedSimulatorMod.LOGGER.warn("Ranked nether seed missing for overworld {}; cancelling match start", ow);
            return false;
        }
        if (seedType == null || seedType == OverworldSeedType.UNKNOWN) {
            MCSRRankedSimulatorMod.LOGGER.warn("Ranked seed type unknown for seed {}; cancelling match start", ow);
            return false;
        }
        opt.setOverworldSeed(ow);
        opt.setNetherSeed(nether);
        opt.setTheEndSeed(end);
        opt.setRngSeed(rng);
        match.setCurrentSeedType(seedType);
        match.setCurrentBastionType(bastionType);
        return true;
    }

    /**
     * Rejects a seed that fails the option's seed filter. Otherwise the raw seeds are written,
     * read back through the resolve methods, normalized and written again, so the option and the
     * authoritative record hold identical values. Private start-command rooms report type UNKNOWN.
     * The seed is marked consumed so the pool does not hand it out again.
     */
    private boolean applyResolvedRankedSeed(OnlineMatch match, RankedMatchSeed rankedSeed) {
        if (match == null || rankedSeed == null) {
            return false;
        }
        MatchOption opt = match.getOption();
        if (!RankedSeedPoolService.validateResolvedSeed(rankedSeed, opt)) {
            MCSRRankedSimulatorMod.LOGGER.warn(
                    "Rejected ranked seed {} (type {}) for private room seedTypeFlag={}",
                    rankedSeed.getSourceMatchId(),
                    rankedSeed.getOverworldType(),
                    opt != null ? opt.getSeedType().getFlagValue() : 0);
            return false;
        }
        opt.setOverworldSeed(rankedSeed.getOverworldSeed());
        opt.setNetherSeed(rankedSeed.getNetherSeed());
        opt.setTheEndSeed(rankedSeed.getTheEndSeed());
        opt.setRngSeed(rankedSeed.getRngSeed());
        long[] normalized = MatchOption.normalizeDimensionSeeds(
                opt.resolveOverworldSeedLong(),
                opt.resolveNetherSeedLong(),
                opt.resolveTheEndSeedLong(),
                opt.resolveRngSeedLong());
        opt.setOverworldSeed(normalized[0]);
        opt.setNetherSeed(normalized[1]);
        opt.setTheEndSeed(normalized[2]);
        opt.setRngSeed(normalized[3]);
        match.applyAuthoritativeRankedSeed(rankedSeed.getSourceMatchId(),
                normalized[0], normalized[1], normalized[2], normalized[3],
                rankedSeed.getOverworldType(), rankedSeed.getBastionType());
        match.setRankedSeedContext(rankedSeed.getSeedId(),
                rankedSeed.getSourceMatchId(),
                rankedSeed.getOverworldType(),
                rankedSeed.getBastionType(),
                rankedSeed.getTimelines(),
                rankedSeed.getPlayerElos());
        if (match.getType() == MatchType.PRIVATE && opt.hasStartCommand()) {
            match.setCurrentSeedType(OverworldSeedType.UNKNOWN);
        } else {
            match.setCurrentSeedType(rankedSeed.getOverworldType());
        }
        match.setCurrentBastionType(rankedSeed.getBastionType());
        RankedSeedPoolService.markConsumed(rankedSeed);
        return true;
    }

    /**
     * Private matches use startPrivateSeedResolveWorker instead. The result is stored only if the
     * generation is unchanged and this future is still the queue's. A null result is replaced by a
     * generated fallback.
     */
    public void beginQueueSeedResolve(MatchType type) {
        // Clearing first cancels any earlier lookup and staged queue seed before the new one
        // starts.
        clearQueueSeedResolve();
        if (type == MatchType.PRIVATE) {
            return;
        }
        int generation = operationGeneration.get();
        CompletableFuture<RankedMatchSeed> resolveFuture = CompletableFuture.supplyAsync(
                () -> RankedSeedPoolService.resolveOneForQueue(type),
                MCSRRankedSimulatorClient.THREAD_EXECUTOR);
        queueSeedFuture = resolveFuture;
        resolveFuture.whenComplete((seed, err) -> {
            if (!isOperationActive(generation) || queueSeedFuture != resolveFuture) {
                return;
            }
            // A null result is replaced by a generated fallback here, so a stale or empty lookup
            // does not leave the queue without a pending seed.
            pendingRankedSeed = seed != null ? seed : RankedSeedPoolService.createFallbackSeed(type);
        });
    }

    /**
     * Falls back to createFallbackSeed when resolveQueuedSeed returns null.
     */
    public RankedMatchSeed awaitQueueSeed(MatchType type, long timeoutMs) {
        RankedMatchSeed seed = resolveQueuedSeed(type, timeoutMs);
        if (seed != null) {
            return seed;
        }
        return RankedSeedPoolService.createFallbackSeed(type);
    }

    public void clearQueueSeedResolve() {
        CompletableFuture<RankedMatchSeed> future = queueSeedFuture;
        queueSeedFuture = null;
        pendingRankedSeed = null;
        RankedSeedPoolService.clearRankedQueueStaged();
        if (future != null) {
            future.cancel(false);
        }
    }

    public void setPendingRankedSeed(RankedMatchSeed seed) {
        pendingRankedSeed = seed;
    }

    public void setPrivatePendingRankedSeed(RankedMatchSeed seed) {
        privatePendingRankedSeed = seed;
    }

    private void clearPrivatePendingRankedSeed() {
        privatePendingRankedSeed = null;
    }

    private RankedMatchSeed takePrivatePendingRankedSeed() {
        RankedMatchSeed seed = privatePendingRankedSeed;
        privatePendingRankedSeed = null;
        return seed;
    }

    public RankedMatchSeed takePendingRankedSeed() {
        RankedMatchSeed seed = pendingRankedSeed;
        pendingRankedSeed = null;
        return seed;
    }

    /**
     * Waits up to timeoutMs for the queue lookup; a timeout, cancellation, failure or null result
     * falls through to pickForMatch. PRIVATE returns null because private rooms resolve seeds
     * elsewhere. The pending seed is not cleared here.
     */
    public RankedMatchSeed resolveQueuedSeed(MatchType type, long timeoutMs) {
        if (type == MatchType.PRIVATE) {
            return null;
        }
        CompletableFuture<RankedMatchSeed> future = queueSeedFuture;
        if (future != null) {
            try {
                RankedMatchSeed seed = future.get(timeoutMs, TimeUnit.MILLISECONDS);
                if (seed != null) {
                    return seed;
                }
            } catch (Exception ignored) {
            }
        }
        return RankedSeedPoolService.pickForMatch(type);
    }

    /**
     * Encodes the decimal text of the seed, not its bytes: 42 becomes "42" and then "NDI=";
     * negative seeds keep their minus sign.
     */
    private static String encodeSeed(long seed) {
        return Base64.getEncoder().encodeToString(Long.toString(seed).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Three argument forms: a single Boolean sets the local player's ready flag; [uuid, ready]
     * sets that player's flag, where only text equal to "true" (any case) counts as ready;
     * anything else marks the local player ready. The reply echoes the uuid even when no player
     * matched it.
     */
    private void handleReady(Object... args) {
        OnlineMatch match = activeMatch != null ? activeMatch
                : MCSRRankedSimulatorClient.getOnlineMatch().orElse(null);
        if (match == null || MCSRRankedSimulatorClient.LOCAL_PLAYER == null) {
            return;
        }
        if (args.length == 1 && args[0] instanceof Boolean) {
            boolean ready = (Boolean) args[0];
            match.setPlayerReady(MCSRRankedSimulatorClient.LOCAL_PLAYER, ready);
            match.updateReadyState();
            reply("p$ready", MCSRRankedSimulatorClient.LOCAL_PLAYER.getUUID().toString(), ready);
            return;
        }
        if (args.length >= 2) {
            String uuidStr = String.valueOf(args[0]);
            boolean ready = Boolean.parseBoolean(String.valueOf(args[1]));
            OnlinePlayer player = match.findPlayerForReadyWire(uuidStr);
            if (player != null) {
                match.setPlayerReady(player, ready);
            }
            match.updateReadyState();
            reply("p$ready", uuidStr, ready);
            return;
        }
        match.setPlayerReady(MCSRRankedSimulatorClient.LOCAL_PLAYER, true);
        match.updateReadyState();
        reply("p$ready", MCSRRankedSimulatorClient.LOCAL_PLAYER.getUUID().toString(), true);
    }

    /**
     * m$leave for the local player goes out before p$leave, and state is cleared after both
     * replies.
     */
    private void handleLeave() {
        if (MCSRRankedSimulatorClient.LOCAL_PLAYER != null) {
            reply("m$leave", MCSRRankedSimulatorClient.LOCAL_PLAYER.getUUID().toString());
        }
        reply("p$leave");
        LocalPrivateRoom.clear();
        resetMatch();
    }

    /**
     * Runs when the server never acknowledged a leave: clears local state first, then replies
     * p$leave, then tears down the world session and closes or replaces the screen on the client
     * thread.
     */
    public void forceLocalLeaveAfterTimeout() {
        MatchRoomScreen.cancelLeaveAckTimeout();
        LocalPrivateRoom.clear();
        resetMatch();
        reply("p$leave");
        class_310 client = class_310.method_1551();
        if (client != null) {
            client.execute(() -> {
                WorldSessionTeardown.teardownPreviousSession(client);
                RankedScreenNavigation.dismissWorkingScreen(client);
                if (client.field_1755 instanceof MatchRoomScreen) {
                    ((MatchRoomScreen) client.field_1755).closeAfterLeave();
                } else {
                    RankedScreenNavigation.openScreenDirect(
                            client, new RankedMainScreen(null));
                }
            });
        }
    }

    /**
     * Runs when a cancel was never acknowledged: abandons the remote queue attempt before clearing
     * local queue, room and match state, then replies p$req_cancel.
     */
    public void forceLocalCancelAfterTimeout() {
        MatchRoomScreen.cancelCancelAckTimeout();
        RemoteRankedSocketClient.getInstance().abandonPendingPrivateRoomQueue();
        cancelQueueInternal();
        LocalPrivateRoom.clear();
        resetMatch();
        reply("p$req_cancel");
    }

    /**
     * Echoes the message as the local player's chat, then lets the simulated opponent react to it.
     */
    private void handleChat(Object... args) {
        SocketPayload payload = new SocketPayload(args);
        if (payload.hasNext()) {
            String message = payload.getNextString();
            reply("p$chat", MCSRRankedSimulatorClient.LOCAL_PLAYER.getUUID().toString(), message);
            MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
                OpponentPreMatchChatSimulator.onPlayerGlChat(this, match, message);
                OpponentPreMatchChatSimulator.onPlayerEasterEggChat(this, match, message);
            });
        }
    }

    private void handleChatToggle(Object... args) {
        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            // A missing argument or any text other than "true" enables chat.
            boolean disabled = args.length > 0 && Boolean.parseBoolean(String.valueOf(args[0]));
            match.setChatDisabled(disabled);
            reply("m$chat_toggle", disabled);
        });
    }

    /**
     * Replies false without changes when there is no local player, the player spectates, the match
     * is not playing, or the player already completed or forfeited. Otherwise it marks the
     * forfeit, adds a forfeit timeline entry at time 0 and replies true. Offline, a private room
     * resolves its end through PrivateMatchEndResolver; other matches end with the first other
     * player as winner (null if none) and a time of at least 1 ms.
     */
    private void handleForfeit() {
        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            OnlinePlayer local = MCSRRankedSimulatorClient.LOCAL_PLAYER;
            if (local == null || local.isSpectator() || !match.getStatus().isPlaying()
                    || match.hasLocalCompleted() || match.hasLocalForfeited()) {
                reply("p$forfeit", false);
                return;
            }
            PrivateMatchEndResolver.markPlayerForfeit(match, local);
            emitTimelineReply(local.getUUID().toString(), MatchSplit.FORFEIT_MATCH.getType(), 0L, -1);
            reply("p$forfeit", true);
            if (!RemoteRankedSocketClient.hasActivePrivateRoomSession()) {
                if (match.getType() == MatchType.PRIVATE) {
                    PrivateMatchEndResolver.tryResolveEnd(this, match, "FORFEIT");
                } else {
                    OnlinePlayer winner = match.getPlayersExcludeSpectator().stream()
                            .filter(p -> !p.getUUID().equals(local.getUUID()))
                            .findFirst()
                            .orElse(null);
                    long timeMs = Math.max(1L, TimerBridge.getElapsedMs());
                    MatchResultService.emitEnd(this, match, winner, timeMs, true);
                }
            }
        });
    }

    /**
     * Ignored once the local player completed or the match is not playing. The time comes from the
     * first argument or the timer and is raised to at least 1 ms; a non-numeric argument throws
     * NumberFormatException. In a session the server ends the match, so only the timeline entry is
     * sent.
     */
    private void handleComplete(Object... args) {
        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            OnlinePlayer local = MCSRRankedSimulatorClient.LOCAL_PLAYER;
            if (local == null || !match.getStatus().isPlaying() || match.isLocalCompleted()) {
                return;
            }
            long time = args.length > 0 ? Long.parseLong(String.valueOf(args[0]))
                    : TimerBridge.getElapsedMs();
            if (time <= 0L) {
                time = 1L;
            }
            match.setLocalCompleted(true);
            emitTimelineReply(local.getUUID().toString(), MatchSplit.COMPLETE_MATCH.getType(), time, -1);
            if (RemoteRankedSocketClient.hasActivePrivateRoomSession()) {
                return;
            }
            ActiveMatchSession.finishMatch(this, true, time);
        });
    }

    /**
     * Args are [weekId, finalTimeMs, phase]. Only an unparsable phase aborts; bad week or time
     * values count as 0. A time is recorded only for phase 0 with a positive week and time, capped
     * at Integer.MAX_VALUE; the run's replay is then kept as its ghost (LocalReplayRecorder).
     */
    private void handleRaceEnd(Object... args) {
        if (args.length < 3) {
            return;
        }
        int phase;
        int weekId;
        long finalTimeMs;
        try {
            phase = Integer.parseInt(String.valueOf(args[2]));
            weekId = 0;
            finalTimeMs = 0L;
        } catch (NumberFormatException e) {
            return;
        }
        try {
            weekId = Integer.parseInt(String.valueOf(args[0]));
            finalTimeMs = Long.parseLong(String.valueOf(args[1]));
        } catch (NumberFormatException ignored) {
        }
        if (phase == 0 && weekId > 0 && finalTimeMs > 0L) {
            LocalSimulationData.setWeeklyRaceTimeMs(weekId, (int) Math.min(Integer.MAX_VALUE, finalTimeMs));
            long time = finalTimeMs;
            MCSRRankedSimulatorClient.getCurrentRace().ifPresent(race -> LocalReplayRecorder.finalizeRace(race, time));
        }
        // Phases advance 0→1, 1→2, 2→3 and 3→5; phase 4 and above get no next phase, while
        // negative values also advance by one. The next phase is replied after 80 ms and tracked
        // in pendingTasks, without a generation check.
        int nextPhase;
        if (phase == 3) {
            nextPhase = 5;
        } else if (phase < 3) {
            nextPhase = phase + 1;
        } else {
            return;
        }
        ScheduledFuture<?> task = scheduler.schedule(() -> {
            reply("p$race_phase", nextPhase);
        }, 80L, TimeUnit.MILLISECONDS);
        pendingTasks.add(task);
    }

    /**
     * A force end is ignored unless the match is playing.
     */
    private void handleForceEnd() {
        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            if (!match.getStatus().isPlaying()) {
                return;
            }
            PrivateMatchEndResolver.applyForceEnd(this, match);
        });
    }

    /**
     * Replies two JSON strings: a banner with a fixed title and the current event's name,
     * description and visibility.
     */
    private void handleRefresh() {
        JsonObject banner = new JsonObject();
        banner.addProperty("title", "MCA4R Rank3d");
        JsonObject event = new JsonObject();
        event.addProperty("name", MCSRRankedSimulatorClient.CURRENT_EVENT.getName());
        event.addProperty("description", MCSRRankedSimulatorClient.CURRENT_EVENT.getDescription());
        event.addProperty("visible", MCSRRankedSimulatorClient.CURRENT_EVENT.isAvailableAtNow());
        reply("p$refresh", banner.toString(), event.toString());
    }

    private void handlePause(Object... args) {
        OnlineMatch match = MCSRRankedSimulatorClient.getOnlineMatch().orElse(null);
        if (match == null) {
            return;
        }
        // Unpausing is always allowed; pausing needs canPauseMatch.
        boolean paused = args.length > 0 && Boolean.parseBoolean(String.valueOf(args[0]));
        if (paused && !match.canPauseMatch()) {
            return;
        }
        match.setPaused(paused);
        if (paused) {
            reply("m$pause", true);
        } else {
            reply("m$unpause");
        }
    }

    /**
     * Type 1 is the vote that finishDrawVote ends as a draw. A private host seed-change vote (type
     * 0), or any vote during an offline solo private match, is agreed at once. A second vote while
     * one is open agrees to it. Otherwise a vote is opened, announced with m$vote and a 30-second
     * m$draw_time, and a simulated reply is scheduled.
     */
    private void handleVote(Object... args) {
        OnlineMatch match = MCSRRankedSimulatorClient.getOnlineMatch().orElse(null);
        if (match == null || args.length < 1) {
            return;
        }
        int type = Integer.parseInt(String.valueOf(args[0]));
        boolean privateHostSeed = type == 0 && match.isPrivateHostSeedChangeVote();
        if (!privateHostSeed && !match.getStatus().isPlaying()) {
            return;
        }
        // A draw vote cannot start once anyone has forfeited.
        if (type == 1 && match.hasAnyForfeit()) {
            return;
        }
        if (privateHostSeed) {
            if (!match.isVoteStarted()) {
                match.setVoteType(type);
                match.setVoteStarted(true);
            }
            resolveVoteAgreement(match, type);
            return;
        }
        if (match.isSoloPrivatePlaying() && !RemoteRankedSocketClient.hasActivePrivateRoomSession()) {
            if (!match.isVoteStarted()) {
                match.setVoteType(type);
                match.setVoteStarted(true);
            }
            resolveVoteAgreement(match, type);
            return;
        }
        if (match.isVoteStarted()) {
            resolveVoteAgreement(match, type);
            return;
        }
        match.setVoteType(type);
        match.setVoteStarted(true);
        match.setVoteWaitingOpponent(true);
        reply("m$vote", type);
        reply("m$draw_time", 30);
        scheduleSimulatedOpponentVoteResponse(match, type);
    }

    /**
     * Resets the vote state and cancels any pending reply and seed change. A draw reached after a
     * forfeit is turned into a cancel, recorded with the time and try count; otherwise the vote is
     * confirmed, and a draw ends the match.
     */
    private void resolveVoteAgreement(OnlineMatch match, int type) {
        cancelVoteResolutionTask();
        cancelPendingSeedChange();
        match.setVoteWaitingOpponent(false);
        match.setVoteStarted(false);
        match.setVoteType(-1);
        if (type == 1 && match.hasAnyForfeit()) {
            match.setLastVoteTime(System.currentTimeMillis());
            match.addVoteTryCount();
            reply("m$vote_cancel", type);
            return;
        }
        reply("m$vote_confirm", type);
        if (type == 1) {
            finishDrawVote(match);
        }
    }

    /**
     * Offline only, and skipped once the match ended or anyone forfeited. The bot, the opponent
     * timeline and the post-match chat are settled before the end is emitted with no winner. Time
     * comes from resolveTimelineTime, then the timer, then 420000 ms.
     */
    private void finishDrawVote(OnlineMatch match) {
        if (RemoteRankedSocketClient.hasActivePrivateRoomSession()) {
            return;
        }
        if (match.getStatus() == MatchStatus.END || match.getStatus() == MatchStatus.FINISHED) {
            return;
        }
        if (match.hasAnyForfeit()) {
            return;
        }
        BotPlayerRuntime.cancel();
        OpponentPostMatchGgSimulator.onMatchSettlement(this, match);
        OpponentTimelineSimulator.cancel();
        long time = resolveTimelineTime();
        if (time <= 0L) {
            time = TimerBridge.getElapsedMs();
        }
        if (time <= 0L) {
            time = 420000L;
        }
        MatchResultService.emitEnd(this, match, null, time);
    }

    /**
     * Only matches with another player get a reply. A draw vote uses the Elo-based chance (0 after
     * a forfeit), others use OPPONENT_VOTE_ACCEPT_CHANCE. An accepted vote resolves after a random
     * 1000 to 29999 ms; a rejected one is cancelled after exactly VOTE_RESPONSE_TIMEOUT_MS. The
     * task does nothing if the vote was closed in between.
     */
    private void scheduleSimulatedOpponentVoteResponse(OnlineMatch match, int type) {
        if (!hasSimulatedOpponent(match)) {
            return;
        }
        cancelVoteResolutionTask();
        ThreadLocalRandom rng = ThreadLocalRandom.current();
        double acceptChance = type == 1
                ? (match.hasAnyForfeit() ? 0.0D : computeDrawVoteAcceptChance(
                        resolveSimulatedOpponentElo(match)))
                : OPPONENT_VOTE_ACCEPT_CHANCE;
        boolean accept = !match.hasAnyForfeit() && rng.nextDouble() < acceptChance;
        long delayMs = accept ? rng.nextLong(1000L, VOTE_RESPONSE_TIMEOUT_MS)
                : VOTE_RESPONSE_TIMEOUT_MS;
        ScheduledFuture<?> task = scheduler.schedule(() -> {
            if (!match.isVoteStarted() || !match.isVoteWaitingOpponent()) {
                return;
            }
            if (accept && (type != 1 || !match.hasAnyForfeit())) {
                resolveVoteAgreement(match, type);
                return;
            }
            match.setVoteWaitingOpponent(false);
            match.setVoteStarted(false);
            match.setVoteType(-1);
            match.setLastVoteTime(System.currentTimeMillis());
            match.addVoteTryCount();
            reply("m$vote_cancel", type);
        }, delayMs, TimeUnit.MILLISECONDS);
        voteResolutionTask = task;
    }

    /**
     * True when any non-spectator is not the local player; with no local player, any non-spectator
     * counts.
     */
    private static boolean hasSimulatedOpponent(OnlineMatch match) {
        OnlinePlayer local = MCSRRankedSimulatorClient.LOCAL_PLAYER;
        return match.getPlayersExcludeSpectator().stream()
                .anyMatch(p -> local == null || !p.getUUID().equals(local.getUUID()));
    }

    /**
     * Uses the first non-local non-spectator, or 1000 when there is none.
     */
    private static int resolveSimulatedOpponentElo(OnlineMatch match) {
        OnlinePlayer local = MCSRRankedSimulatorClient.LOCAL_PLAYER;
        return match.getPlayersExcludeSpectator().stream()
                .filter(p -> local == null || !p.getUUID().equals(local.getUUID()))
                .findFirst()
                .map(OnlinePlayer::getElo)
                .orElse(1000);
    }

    /**
     * Opponent Elo is clamped to 0–3500. Example: 1750 gives ratio 0.5 and chance 0.50 + (0.01 −
     * 0.50) × 0.5 = 0.255; 4000 clamps to 3500 and gives 0.01; a negative Elo gives 0.50.
     */
    private static double computeDrawVoteAcceptChance(int opponentElo) {
        int elo = Math.max(DRAW_VOTE_ELO_FLOOR, Math.min(DRAW_VOTE_ELO_CEILING, opponentElo));
        double ratio = (elo - DRAW_VOTE_ELO_FLOOR)
                / (double) (DRAW_VOTE_ELO_CEILING - DRAW_VOTE_ELO_FLOOR);
        return DRAW_VOTE_ACCEPT_MAX + (DRAW_VOTE_ACCEPT_MIN - DRAW_VOTE_ACCEPT_MAX) * ratio;
    }

    private void cancelVoteResolutionTask() {
        ScheduledFuture<?> task = voteResolutionTask;
        if (task != null) {
            task.cancel(false);
            voteResolutionTask = null;
        }
    }

    /**
     * Only positive ratings are acted on, and only by logging them.
     */
    private void handleSeedRate(Object... args) {
        if (args == null || args.length < 1) {
            return;
        }
        boolean positive = Boolean.parseBoolean(String.valueOf(args[0]));
        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            if (positive) {
                MCSRRankedSimulatorMod.LOGGER.info("Seed rated positively for match {}", match.getCode());
            }
        });
    }

    private void handleReplayUpload(Object... args) {
        if (args == null || args.length == 0 || !(args[0] instanceof byte[])) {
            return;
        }
        OnlineMatch match = activeMatch != null ? activeMatch
                : MCSRRankedSimulatorClient.getOnlineMatch().orElse(null);
        if (match == null) {
            // A weekly race run has no match: its uploads make the run's replay.
            MCSRRankedSimulatorClient.getCurrentRace().ifPresent(race -> LocalReplayRecorder.onRaceUpload(race, (byte[]) args[0]));
            return;
        }
        // Uploads during a match go to the recorder together with the match.
        byte[] snappyPayload = (byte[]) args[0];
        LocalReplayRecorder.onPlayerUpload(this, match, snappyPayload);
    }

    /**
     * Two forms: a single split name records that split for the local player at the current
     * timeline time; a leading UUID is followed by split, optional time (default 0) and optional
     * progress (default -1). Non-numeric time or progress throws NumberFormatException.
     */
    private void handleTimeline(Object... args) {
        if (args == null || args.length < 1) {
            return;
        }
        OnlinePlayer local = MCSRRankedSimulatorClient.LOCAL_PLAYER;
        if (local == null) {
            return;
        }
        String first = String.valueOf(args[0]);
        if (!looksLikeUuid(first)) {
            emitTimelineReply(local.getUUID().toString(), first, resolveTimelineTime(), -1);
            return;
        }
        if (args.length < 2) {
            return;
        }
        String uuid = first;
        String split = String.valueOf(args[1]);
        long time = args.length > 2 ? Long.parseLong(String.valueOf(args[2])) : 0L;
        int progress = args.length > 3 ? Integer.parseInt(String.valueOf(args[3])) : -1;
        emitTimelineReply(uuid, split, time, progress);
    }

    /**
     * The server form is [split, time, progress]. A leading UUID is dropped: ["uuid", "nether",
     * 90000] becomes ["nether", 90000, -1], and ["uuid", "nether"] becomes ["nether", 0, -1]. A
     * single argument gets the current timeline time and -1. Other shapes pass through unchanged.
     */
    private static Object[] normalizeTimelineServerArgs(Object... args) {
        if (args == null || args.length == 0) {
            return args;
        }
        String first = String.valueOf(args[0]);
        if (looksLikeUuid(first)) {
            if (args.length >= 3) {
                return new Object[]{args[1], args[2], args.length > 3 ? args[3] : Integer.valueOf(-1)};
            }
            if (args.length == 2) {
                return new Object[]{args[1], 0L, -1};
            }
        }
        if (args.length == 1) {
            return new Object[]{args[0], resolveTimelineTime(), -1};
        }
        return args;
    }

    /**
     * Complete and forfeit entries are always shown, as is any entry when there is no match;
     * otherwise MatchTimelineDisplay decides. Reply layout: [uuid, split, time, progress, shown].
     */
    private void emitTimelineReply(String uuid, String splitType, long time, int progress) {
        OnlineMatch match = MCSRRankedSimulatorClient.getOnlineMatch().orElse(null);
        boolean alwaysShow = MatchSplit.COMPLETE_MATCH.getType().equals(splitType)
                || MatchSplit.FORFEIT_MATCH.getType().equals(splitType);
        boolean shown = alwaysShow
                || match == null
                || MatchTimelineDisplay.resolveShown(match, splitType);
        reply("m$timeline", uuid, splitType, time, progress, shown);
    }

    /**
     * Checks only the length of 36 and dashes at index 8 and 13, so any text with that shape is
     * treated as a UUID.
     */
    private static boolean looksLikeUuid(String value) {
        return value != null && value.length() == 36 && value.charAt(8) == '-' && value.charAt(13) == '-';
    }

    /**
     * Prefers the timer; otherwise wall-clock time since the match start, never negative;
     * otherwise 0.
     */
    private static long resolveTimelineTime() {
        long igt = TimerBridge.getElapsedMs();
        if (igt > 0L) {
            return igt;
        }
        OnlineMatch match = MCSRRankedSimulatorClient.getOnlineMatch().orElse(null);
        if (match != null && match.getStartTimeMs() > 0L) {
            return Math.max(0L, System.currentTimeMillis() - match.getStartTimeMs());
        }
        return 0L;
    }

    private void handleKick(Object... args) {
        OnlineMatch match = MCSRRankedSimulatorClient.getOnlineMatch().orElse(null);
        if (match == null || args.length < 1) {
            return;
        }
        // UUID.fromString throws IllegalArgumentException on malformed text, so a bad argument
        // ends the handler before any reply.
        UUID target = UUID.fromString(String.valueOf(args[0]));
        match.getPlayers().stream()
                .filter(p -> p.getUUID().equals(target))
                .findFirst()
                .ifPresent(player -> {
                    match.removePlayer(player);
                    reply("m$leave", target.toString(), true);
                });
        // Ready state and m$update are refreshed even when no player matched the target.
        match.updateReadyState();
        reply("m$update");
    }

    private void handleJoinRequestToggle(Object... args) {
        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            boolean on = args.length > 0 && Boolean.parseBoolean(String.valueOf(args[0]));
            match.setJoinRequest(on);
            reply("p$req_toggle", on);
        });
    }

    private void handleJoinRequestResult(Object... args) {
        if (args.length < 2) {
            return;
        }
        // Malformed UUID text throws IllegalArgumentException before any reply. The reply is sent
        // even when the uuid was not pending.
        UUID uuid = UUID.fromString(String.valueOf(args[0]));
        boolean accept = Boolean.parseBoolean(String.valueOf(args[1]));
        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            OnlinePlayer pending = null;
            for (OnlinePlayer p : match.getPendingPlayers()) {
                if (p.getUUID().equals(uuid)) {
                    pending = p;
                    break;
                }
            }
            if (pending != null) {
                match.getPendingPlayers().remove(pending);
                if (accept) {
                    match.addPlayer(pending);
                }
                match.updateReadyState();
            }
            reply("p$req_result", uuid.toString(), accept);
        });
    }

    private void handleJoinRequestResultAll(Object... args) {
        boolean accept = args.length > 0 && Boolean.parseBoolean(String.valueOf(args[0]));
        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            if (accept) {
                // Iterates over a copy because the loop removes players from the pending list it
                // reads.
                for (OnlinePlayer p : new ArrayList<>(match.getPendingPlayers())) {
                    match.getPendingPlayers().remove(p);
                    match.addPlayer(p);
                }
            } else {
                match.getPendingPlayers().clear();
            }
            match.updateReadyState();
            reply("p$req_result_all", accept);
        });
    }

    private void handlePromote(Object[] args, boolean promote) {
        // Mock room: no host rotation in simulator.
    }

    /**
     * Creates a mock opponent from the local player and gives it the requested name, keeping the
     * generated one for an empty name, then adds it to the pending list and replies its string
     * form as m$request.
     */
    private void handleJoinRequest(Object[] args) {
        OnlineMatch match = MCSRRankedSimulatorClient.getOnlineMatch().orElse(null);
        if (match == null || args.length < 1) {
            return;
        }
        String name = String.valueOf(args[0]);
        OnlinePlayer pending = MockPlayerFactory.createOpponent(MCSRRankedSimulatorClient.LOCAL_PLAYER);
        pending.setNickname(name != null && !name.isEmpty() ? name : pending.getNickname());
        match.getPendingPlayers().add(pending);
        reply("m$request", pending.toString());
    }

    /**
     * Invalidates tasks and the queue seed, then resets the match only while it is IDLE or
     * COUNTDOWN, so a match in progress survives a late queue cancel.
     */
    private void cancelQueueInternal() {
        invalidatePendingTasks();
        clearQueueSeedResolve();
        queueActive.set(false);
        queuedType = null;
        MCSRRankedSimulatorClient.clearCurrentQueue();
        // Prefers the client's online match and uses activeMatch only when there is none.
        OnlineMatch match = MCSRRankedSimulatorClient.getOnlineMatch().orElse(activeMatch);
        if (match != null) {
            MatchStatus status = match.getStatus();
            if (status == MatchStatus.IDLE || status == MatchStatus.COUNTDOWN) {
                resetMatch();
            }
        }
        QueueInfoHud.getInstance().onQueueCancelled();
    }

    /**
     * The generation is incremented before cancelling so a task already running sees a stale
     * generation at its next check; cancel(false) does not interrupt running tasks.
     */
    private void invalidatePendingTasks() {
        operationGeneration.incrementAndGet();
        cancelVoteResolutionTask();
        OpponentPreMatchChatSimulator.cancel();
        OpponentPostMatchGgSimulator.cancel();
        for (ScheduledFuture<?> task : pendingTasks) {
            task.cancel(false);
        }
        pendingTasks.clear();
    }

    public int getOperationGeneration() {
        return operationGeneration.get();
    }

    public boolean isOperationActive(int generation) {
        return generation == operationGeneration.get();
    }

    /**
     * The task runs only if the generation captured by the caller is still current when the delay
     * ends; the future is kept in pendingTasks so invalidation can cancel it.
     */
    public void scheduleWhen(int generation, Runnable task, long delay, TimeUnit unit) {
        ScheduledFuture<?> future = scheduler.schedule(() -> {
            if (!isOperationActive(generation)) {
                return;
            }
            task.run();
        }, delay, unit);
        pendingTasks.add(future);
    }

    /**
     * Clears seed work and match binding like resetMatch, but leaves the client's online play
     * state for the caller.
     */
    public void onOnlineLeaveAck() {
        cancelPrivateSeedResolve();
        clearQueueSeedResolve();
        queueActive.set(false);
        activeMatch = null;
    }

    /**
     * Cancels seed work before resetting online play so no callback writes into a cleared match.
     */
    private void resetMatch() {
        cancelPrivateSeedResolve();
        clearQueueSeedResolve();
        queueActive.set(false);
        activeMatch = null;
        MCSRRankedSimulatorClient.resetOnlinePlay();
    }

    public void bindMatch(OnlineMatch match) {
        activeMatch = match;
    }

    /**
     * Private matches also drop the queued type and pending queue seed and refresh the queue HUD.
     */
    public void onMatchInitialized() {
        queueActive.set(false);
        OnlineMatch match = MCSRRankedSimulatorClient.getOnlineMatch().orElse(null);
        if (match != null && match.getType() == MatchType.PRIVATE) {
            queuedType = null;
            pendingRankedSeed = null;
            QueueInfoHud.getInstance().onUpdate();
        }
    }

    public int calculateEloChange(int playerElo, int opponentElo, boolean win) {
        return calculateEloChange(playerElo, opponentElo, win ? 1.0 : 0.0);
    }

    /**
     * Standard Elo with K = 32 and a 400-point scale. Equal 1500 ratings: a win gives +16, a draw
     * 0. 1600 against 1400: expected ≈ 0.760, so a win gives round(7.69) = 8 and a loss
     * round(−24.3) = −24.
     */
    public int calculateEloChange(int playerElo, int opponentElo, double score) {
        double expected = 1.0 / (1.0 + Math.pow(10.0, (opponentElo - playerElo) / 400.0));
        double k = 32.0;
        return (int) Math.round(k * (score - expected));
    }

    /**
     * Bots are skipped, and only RANKED matches change Elo; other types record a delta of 0.
     * Pre-match Elos are snapshotted before any change, so both players are computed from the same
     * ratings. Each player's opponent is the first other non-bot player, or the player's own Elo
     * when there is none. Peak and rank are tracked only for the local player, and the changes are
     * written to players and LOCAL_PLAYER before the result is built.
     */
    public OnlineMatchResult buildResult(OnlineMatch match, long timeMs, OnlinePlayer winner) {
        boolean ranked = match.getType() == MatchType.RANKED;
        Map<UUID, Integer> preMatchElo = snapshotPreMatchElos(match);
        List<OnlineEloChange> changes = new ArrayList<>();
        int beforePeak = -1;
        int afterPeak = -1;
        int beforeRank = -1;
        int afterRank = -1;

        for (OnlinePlayer player : match.getPlayersExcludeSpectator()) {
            if (player.isBot()) {
                continue;
            }
            UUID uuid = player.getUUID();
            int oldElo = preMatchElo.getOrDefault(uuid, player.getElo());
            int oppElo = resolveOpponentPreMatchElo(match, uuid, preMatchElo, oldElo);
            boolean win = winner != null && uuid.equals(winner.getUUID());
            boolean draw = winner == null;
            int delta = 0;
            if (ranked) {
                // A null winner scores 0.5 for everyone, a named winner 1.0, every other player
                // 0.0.
                delta = calculateEloChange(oldElo, oppElo, draw ? 0.5 : (win ? 1.0 : 0.0));
            }
            int newElo = oldElo + delta;
            changes.add(new OnlineEloChange(uuid, oldElo, newElo));
            if (MCSRRankedSimulatorClient.LOCAL_PLAYER != null && uuid.equals(MCSRRankedSimulatorClient.LOCAL_PLAYER.getUUID())) {
                // Uses the player's stored rank when positive, otherwise the rank derived from the
                // old Elo.
                int oldRank = player.getEloRank() > 0 ? player.getEloRank() : LeaderboardRankService.resolveRank(oldElo);
                int newRank = LeaderboardRankService.resolveRank(newElo);
                int historicalPeak = resolveHistoricalPeak(uuid, oldElo);
                beforePeak = historicalPeak;
                afterPeak = Math.max(historicalPeak, newElo);
                beforeRank = oldRank;
                afterRank = newRank > 0 ? newRank : LeaderboardRankService.resolveRank(newElo);
            }
        }
        applyEloChanges(match, changes);
        UUID winnerUuid = winner != null ? winner.getUUID() : null;
        OnlineMatchResult result = new OnlineMatchResult(UUID.randomUUID(), winnerUuid, timeMs, changes);
        // Peak and rank updates are attached only when the local player took part.
        if (beforePeak >= 0 && afterPeak >= 0) {
            result.setUpdatedPeak(beforePeak, afterPeak);
        }
        if (beforeRank > 0 && afterRank > 0) {
            result.setUpdatedRank(beforeRank, afterRank);
        }
        return result;
    }

    /**
     * The local player's entry uses the authoritative Elo from MatchmakingEloResolver instead of
     * the in-match value.
     */
    private static Map<UUID, Integer> snapshotPreMatchElos(OnlineMatch match) {
        Map<UUID, Integer> preMatchElo = new HashMap<>();
        for (OnlinePlayer player : match.getPlayersExcludeSpectator()) {
            if (player.isBot()) {
                continue;
            }
            int elo = player.getElo();
            if (MCSRRankedSimulatorClient.LOCAL_PLAYER != null
                    && player.getUUID().equals(MCSRRankedSimulatorClient.LOCAL_PLAYER.getUUID())) {
                elo = MatchmakingEloResolver.resolveAuthoritativeElo();
            }
            preMatchElo.put(player.getUUID(), elo);
        }
        return preMatchElo;
    }

    /**
     * Falls back to the given value, the player's own Elo in buildResult, when no other non-bot
     * player exists.
     */
    private static int resolveOpponentPreMatchElo(OnlineMatch match, UUID playerUuid,
            Map<UUID, Integer> preMatchElo, int fallback) {
        for (OnlinePlayer other : match.getPlayersExcludeSpectator()) {
            if (other.isBot() || other.getUUID().equals(playerUuid)) {
                continue;
            }
            return preMatchElo.getOrDefault(other.getUUID(), other.getElo());
        }
        return fallback;
    }

    /**
     * Updates both the in-match player and the separate LOCAL_PLAYER object, storing a rank of 0
     * when the resolved rank is not positive.
     */
    private static void applyEloChanges(OnlineMatch match, List<OnlineEloChange> changes) {
        for (OnlineEloChange change : changes) {
            for (OnlinePlayer player : match.getPlayersExcludeSpectator()) {
                if (player.getUUID().equals(change.getUuid())) {
                    player.setElo(change.getNewElo());
                    int newRank = LeaderboardRankService.resolveRank(change.getNewElo());
                    player.setEloRank(newRank > 0 ? newRank : 0);
                    break;
                }
            }
            if (MCSRRankedSimulatorClient.LOCAL_PLAYER != null
                    && change.getUuid().equals(MCSRRankedSimulatorClient.LOCAL_PLAYER.getUUID())) {
                MCSRRankedSimulatorClient.LOCAL_PLAYER.setElo(change.getNewElo());
                int newRank = LeaderboardRankService.resolveRank(change.getNewElo());
                MCSRRankedSimulatorClient.LOCAL_PLAYER.setEloRank(newRank > 0 ? newRank : 0);
            }
        }
    }

    /**
     * A manually set positive peak wins; otherwise the peak comes from stored match history. Both
     * are raised to at least the current Elo.
     */
    private static int resolveHistoricalPeak(UUID playerUuid, int currentElo) {
        LocalProfileStore.ProfileSnapshot snap = LocalProfileStore.get();
        if (snap.manualHighestEloSet && snap.manualHighestElo > 0) {
            return Math.max(snap.manualHighestElo, currentElo);
        }
        if (playerUuid != null) {
            ProfileStatisticsCalculator.DerivedStats stats = ProfileStatisticsCalculator.compute(
                    playerUuid, LocalProfileStore.getMatches(), currentElo);
            return Math.max(stats.highestElo, currentElo);
        }
        return currentElo;
    }

    public ScheduledExecutorService getScheduler() {
        return scheduler;
    }

    /**
     * Reuses the queue cancel, so a match still IDLE or COUNTDOWN is also reset.
     */
    public void clearQueueAfterMatch() {
        cancelQueueInternal();
    }
}
