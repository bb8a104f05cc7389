/*
 * Keeps one shared WebSocket connection to the ranked room server and uses it for both
 * private-room matchmaking and friend events. ensureConnected opens the socket. The server's
 * "connected" event triggers an auth message, and applyAuthOk sets authed, sessionId and
 * onlineSession, wakes threads blocked in awaitAuthenticated, and drains pendingEmits, which
 * buffers outgoing events until the socket is authed. beginPrivateRoomQueue starts a wait guarded
 * by awaitingPrivateRoomResponse and a watchdog; every failure path funnels into
 * failPrivateRoomQueue, which either reports the error or falls back to an offline room.
 * Unexpected closes trigger a limited join retry, a rejoin of the active room, or a plain
 * reconnect, and incoming events other than auth results are handed to the client thread and
 * routed to update, friend or LocalRankedSimulator handlers.
 */
package com.example.mcsrranked.sim.network;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.MCSRRankedSimulatorMod;
import com.example.mcsrranked.sim.client.FriendClientSounds;
import com.example.mcsrranked.sim.config.RankedNetworkConfig;
import com.example.mcsrranked.sim.friends.FriendMessage;
import com.example.mcsrranked.sim.friends.FriendPresence;
import com.example.mcsrranked.sim.friends.FriendRoomInvitePayload;
import com.example.mcsrranked.sim.gui.FriendAddedToast;
import com.example.mcsrranked.sim.gui.FriendMessageToast;
import com.example.mcsrranked.sim.gui.FriendRequestReceivedToast;
import com.example.mcsrranked.sim.gui.FriendRoomInviteRejectedToast;
import com.example.mcsrranked.sim.gui.FriendRoomInviteToast;
import com.example.mcsrranked.sim.gui.screen.friends.FriendsScreen;
import com.example.mcsrranked.sim.local.FriendChatStore;
import com.example.mcsrranked.sim.local.FriendRoomInviteBootstrap;
import com.example.mcsrranked.sim.local.FriendSessionCache;
import com.example.mcsrranked.sim.local.FriendUnreadMessageTracker;
import com.example.mcsrranked.sim.local.LocalPlayerIdentity;
import com.example.mcsrranked.sim.local.LocalPrivateRoom;
import com.example.mcsrranked.sim.local.LocalRankedSimulator;
import com.example.mcsrranked.sim.local.MatchFlowHandlers;
import com.example.mcsrranked.sim.local.PrivateRoomNetworkMode;
import com.example.mcsrranked.sim.model.MatchType;
import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.example.mcsrranked.sim.model.PlayerTier;
import com.example.mcsrranked.sim.security.PlayerBanGate;
import com.example.mcsrranked.sim.session.PlayerSessionMode;
import com.example.mcsrranked.sim.update.ModUpdateGate;
import com.example.mcsrranked.sim.update.ModVersionUtil;
import com.example.mcsrranked.sim.util.UuidUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.util.Base64;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.class_2561;
import net.minecraft.class_2585;
import net.minecraft.class_2588;
import net.minecraft.class_310;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

/**
 * 房间 + 好友在线共用的 WebSocket 客户端；鉴权时带 {@code mcUuid}（玩家 UUID）。
 */
public final class RemoteRankedSocketClient {
    /**
     * Eagerly created singleton; the constructor is private, so every caller shares this
     * instance's connection and state.
     */
    private static final RemoteRankedSocketClient INSTANCE = new RemoteRankedSocketClient();
    /**
     * Shared Gson used to serialise every outgoing message.
     */
    private static final Gson GSON = new Gson();

    /**
     * Guards against overlapping connect attempts: ensureConnected claims it with compareAndSet,
     * and it is released on open, close, error, auth_ok, auth failure, queue failure and resets.
     */
    private final AtomicBoolean connecting = new AtomicBoolean(false);
    /**
     * Events waiting for an open, authed socket, drained in FIFO order by flushPendingEmits; a new
     * or abandoned private-room queue clears it, dropping anything else that was waiting.
     */
    private final ConcurrentLinkedQueue<PendingEmit> pendingEmits = new ConcurrentLinkedQueue<>();

    /**
     * The current client; callbacks from a replaced client compare themselves against this field
     * and return early, so only the newest socket changes state.
     */
    private volatile RankedWsClient socket;
    /**
     * Set only by applyAuthOk; cleared by clearAuthState, onOpen and applyAuthError.
     */
    private volatile boolean authed;
    /** 当前房间 WS 是否为服务端确认的 ONLINE 会话（auth_ok 中的 isOnline）。 */
    private volatile boolean onlineSession;
    /**
     * Taken from the server's "connected" event and overwritten by auth_ok when that carries one;
     * isConnected needs it non-empty.
     */
    private volatile String sessionId;
    /**
     * Set by onPrivateRoomInitSuccess or m$reconnect and cleared by p$leave and disconnect; an
     * unexpected close moves it into reconnectRoomCode.
     */
    private volatile String activeRoomCode;
    /**
     * Flag of the latest queue request, reused when p$queue is re-sent after a drop and for the
     * offline fallback.
     */
    private volatile int lastQueueFlag;
    /**
     * Set only by disconnect and cleared by beginPrivateRoomQueue; while true, join recovery and
     * automatic reconnects are skipped.
     */
    private volatile boolean intentDisconnect;
    /**
     * Room to rejoin after an unexpected close; scheduleReconnect reads it and p$leave or
     * disconnect clears it.
     */
    private volatile String reconnectRoomCode;
    /**
     * Queue flag captured together with reconnectRoomCode when the socket drops.
     */
    private volatile int reconnectQueueFlag;
    /**
     * One daemon thread runs the watchdog, reconnects and background auth waits one after another,
     * so a blocking awaitAuthenticated here delays any watchdog run that falls due meanwhile.
     */
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "mcsrranked-room-ws");
        t.setDaemon(true);
        return t;
    });
    /**
     * Pending watchdog task; only one is kept, because scheduleConnectWatchdog cancels the
     * previous one first.
     */
    private volatile ScheduledFuture<?> connectWatchdog;
    /**
     * True from beginPrivateRoomQueue (or a scheduled reconnect) until clearPrivateRoomWait;
     * failure paths check it, so failPrivateRoomQueue acts at most once per wait.
     */
    private volatile boolean awaitingPrivateRoomResponse;
    /**
     * An empty string means no recorded error; getConnectionBlockReason reports a non-empty value
     * before any other check.
     */
    private volatile String lastError = "";
    /**
     * An empty code means the pending queue creates a room, and a non-empty code means it joins
     * that room; this decides whether failures may fall back offline.
     */
    private volatile String pendingRoomCode = "";
    /** 最近一次连接尝试开始时间，用于看门狗超时判断。 */
    private volatile long connectStartedMs;
    /**
     * Reset to 0 when a queue or reconnect starts; scheduleJoinRecoverAfterDisconnect stops
     * retrying once it reaches MAX_JOIN_DISCONNECT_RETRIES.
     */
    private volatile int joinDisconnectRetries;
    private static final int MAX_JOIN_DISCONNECT_RETRIES = 2;
    private final AtomicBoolean authRefreshPending = new AtomicBoolean(false);
    private volatile long authRefreshStartedMs;
    private static final long AUTH_REFRESH_STALE_MS = 15_000L;
    /** UUID 补鉴权重试计数，auth_ok 时清零。 */
    private volatile int uuidPendingAuthRetries;
    /**
     * Counts watchdog runs that find the socket open but auth incomplete; it is reset in
     * beginPrivateRoomQueue, and the queue fails once the count reaches
     * MAX_CONNECT_WATCHDOG_AUTH_RETRIES.
     */
    private volatile int connectWatchdogAuthRetries;
    private static final int MAX_CONNECT_WATCHDOG_AUTH_RETRIES = 30;
    /** {@link #awaitAuthenticated} 在 auth_ok / 鉴权失败时唤醒，避免纯轮询。 */
    private volatile CountDownLatch authWaitLatch = new CountDownLatch(0);
    /** 上次发起连接尝试的时间（用于退避）。 */
    private volatile long lastConnectAttemptMs;
    /** 上次实际发送 auth 的时间（用于节流）。 */
    private volatile long lastAuthSendMs;
    /** 上次发送 auth 时的 MC UUID，用于仅在 UUID 变化时补发 auth。 */
    private volatile String lastAuthMcUuid = "";
    /** 上次 auth_ok 的 sessionId；同一会话重复 auth_ok 时只记 debug 日志。 */
    private volatile String lastAuthOkSessionId = "";
    /**
     * Starts at 0, so the first online auth_ok always triggers a friend refresh.
     */
    private volatile long lastFriendRefreshMs;
    /**
     * Minimum gap between connect attempts; it is also the delay for a plain reconnect after an
     * unexpected close.
     */
    private static final long CONNECT_COOLDOWN_MS = 2500;
    /** auth 最短发送间隔。 */
    private static final long AUTH_SEND_INTERVAL_MS = 1000;
    /** 鉴权后刷新好友列表的防抖间隔。 */
    private static final long FRIEND_REFRESH_DEBOUNCE_MS = 30_000L;
    /** 客户端 tick 计数，用于按间隔补发 auth / 重连。 */
    private int clientTickCounter;

    private RemoteRankedSocketClient() {
    }

    public static RemoteRankedSocketClient getInstance() {
        return INSTANCE;
    }

    /**
     * All four conditions must hold. For example, an open socket that received auth_ok but never
     * got a sessionId from either "connected" or auth_ok still counts as not connected, so emits
     * keep queueing.
     */
    public boolean isConnected() {
        String sid = sessionId;
        return socket != null && socket.isOpen() && authed && sid != null && !sid.isEmpty();
    }

    /** 房间 WS 已鉴权且为 ONLINE 会话。 */
    public boolean isOnlineSession() {
        // onlineSession alone is not trusted, because it is only meaningful while the socket is
        // connected and authed.
        return isConnected() && onlineSession;
    }

    /**
     * 连接/鉴权失败原因（来自鉴权错误、WS 断开或连接失败），供 UI 展示。
     */
    public String getConnectionBlockReason() {
        // Checks run in priority order. A recorded error wins even after a later reconnect, until
        // applyAuthOk or beginPrivateRoomQueue clears it.
        if (lastError != null && !lastError.isEmpty()) {
            return lastError;
        }
        if (!RankedNetworkConfig.get().isOnlinePrivateRoomEnabled()) {
            return "network_disabled";
        }
        // Authed, but the server did not confirm an online session.
        if (isConnected() && !onlineSession) {
            return "online_session_required";
        }
        RankedWsClient ws = socket;
        if (ws == null || !ws.isOpen()) {
            return "ws_connect_failed";
        }
        // Reaching here means the socket is open; it reports "" when fully connected and
        // "not_authed" otherwise.
        return isConnected() ? "" : "not_authed";
    }

    /** 同步等待鉴权完成（最多约 timeoutMs）。 */
    public boolean awaitAuthenticated(long timeoutMs) {
        // Waits for any authed session, online or not.
        return awaitAuthenticated(timeoutMs, false);
    }

    /** requireOnline=true 时要求 isOnline=true。 */
    public boolean awaitAuthenticated(long timeoutMs, boolean requireOnline) {
        // Blocks the caller by polling every 50 ms until the deadline, resending auth as needed.
        // Because auth_ok is applied on the socket thread, waiters are released even when the
        // client thread is the one waiting.
        if (!RankedNetworkConfig.get().isOnlinePrivateRoomEnabled()) {
            return false;
        }
        if (requireOnline) {
            // Only resends auth on an already open socket; a missing socket is handled by
            // ensureConnected next.
            refreshOnlineAuthIfNeeded();
        }
        ensureConnected();
        // Waits at least one second: a timeoutMs of 200 still waits up to 1000 ms, and 30000 waits
        // up to 30000 ms.
        long deadline = System.currentTimeMillis() + Math.max(1000, timeoutMs);
        boolean authBurstSent = false;
        while (System.currentTimeMillis() < deadline) {
            if (requireOnline ? isOnlineSession() : isConnected()) {
                return true;
            }
            long remaining = deadline - System.currentTimeMillis();
            RankedWsClient ws = socket;
            if (ws != null && ws.isOpen()) {
                // Arms a new latch only when the previous one has been released, so repeated
                // iterations share one wait.
                if (authWaitLatch.getCount() <= 0) {
                    beginAuthWait();
                }
                if (!authBurstSent) {
                    // The first send on an open socket goes straight to sendAuth through the
                    // client thread, bypassing the 1 s throttle; it may block for up to 1500 ms or
                    // the remaining time.
                    dispatchSendAuthBlocking(Math.min(remaining, 1500));
                    authBurstSent = true;
                } else if (requireOnline && PlayerSessionMode.isCurrentSessionOnlineMode() && !onlineSession) {
                    maybeSendAuthThrottled();
                    awaitAuthSignal(Math.min(remaining, 800));
                } else if (!authed) {
                    maybeSendAuthThrottled();
                    awaitAuthSignal(Math.min(remaining, 800));
                } else if (requireOnline && needsUuidUpgradeAuth()) {
                    dispatchSendAuthBlocking(Math.min(remaining, 1500));
                    awaitAuthSignal(Math.min(remaining, 800));
                }
            } else {
                long now = System.currentTimeMillis();
                // Socket missing or closed: reconnect only if no attempt is running and the
                // cooldown has passed, so the loop does not open a new socket every 50 ms.
                if (!connecting.get() && (now - lastConnectAttemptMs) >= CONNECT_COOLDOWN_MS) {
                    ensureConnected();
                }
            }
            // 两次检查之间短暂休眠
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and gives up at once, even if auth might still have
                // completed.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        // Only an online wait that timed out records a reason here, and only when nothing else was
        // recorded and the socket is not open.
        if (requireOnline && !isOnlineSession()) {
            authRefreshPending.set(false);
            if (lastError == null || lastError.isEmpty()) {
                RankedWsClient ws = socket;
                if (ws == null || !ws.isOpen()) {
                    lastError = "ws_connect_failed";
                }
            }
        }
        // The final check covers auth that completed during the last sleep.
        return requireOnline ? isOnlineSession() : isConnected();
    }

    /**
     * awaitAuthSignal reads the field each time, so later waits use this new latch.
     */
    private void beginAuthWait() {
        authWaitLatch = new CountDownLatch(1);
    }

    /**
     * Returns at once for a non-positive timeout or an already released latch; an interrupt
     * restores the flag and returns without rethrowing.
     */
    private void awaitAuthSignal(long timeoutMs) {
        if (timeoutMs <= 0) {
            return;
        }
        CountDownLatch latch = authWaitLatch;
        if (latch.getCount() <= 0) {
            return;
        }
        try {
            latch.await(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Releases the current latch once; called on auth success, ban and auth failure, so waiters
     * re-check state instead of sleeping out their timeout.
     */
    private void notifyAuthWaiters() {
        CountDownLatch latch = authWaitLatch;
        if (latch.getCount() > 0) {
            latch.countDown();
        }
    }

    /**
     * 在 Minecraft 主线程执行任务；若当前已在主线程则直接执行。
     */
    private void runOnClientThread(Runnable task) {
        // When method_1551 returns null, the task runs inline on the calling thread.
        class_310 client = class_310.method_1551();
        if (client == null) {
            task.run();
            return;
        }
        if (client.method_18854()) {
            task.run();
        } else {
            client.execute(task);
        }
    }

    /**
     * Does nothing unless the socket is open and auth is still missing or a premium session is
     * unconfirmed; unlike shouldSendAuth, a changed UUID alone does not trigger a send here.
     */
    public void ensureAuthIfNeeded() {
        if (!RankedNetworkConfig.get().isOnlinePrivateRoomEnabled()) {
            return;
        }
        RankedWsClient ws = socket;
        if (ws == null || !ws.isOpen()) {
            return;
        }
        if (authed && (!PlayerSessionMode.isCurrentSessionOnlineMode() || onlineSession)) {
            return;
        }
        maybeSendAuthThrottled();
    }

    /** 按需补发 auth（当前等同 {@link #ensureAuthIfNeeded}）。 */
    public void refreshOnlineAuthIfNeeded() {
        ensureAuthIfNeeded();
    }

    /**
     * 客户端 tick：WS 已打开但未完成鉴权时定期补发 auth，已鉴权但 UUID 变化时补鉴权；
     * 未连上时定期重连。
     */
    public void onClientTick() {
        if (!RankedNetworkConfig.get().isOnlinePrivateRoomEnabled()) {
            return;
        }
        // Plain int touched only here, so it is expected to be used from a single thread.
        clientTickCounter++;
        RankedWsClient ws = socket;
        if (ws != null && ws.isOpen()) {
            if (authed && (!PlayerSessionMode.isCurrentSessionOnlineMode() || onlineSession)) {
                // Fully authed: the only remaining work is the UUID upgrade, sent unthrottled on
                // every 20th tick (counter 20, 40, …) while the UUID still differs.
                if (PlayerSessionMode.isCurrentSessionOnlineMode() && needsUuidUpgradeAuth()) {
                    if (clientTickCounter % 20 == 0) {
                        forceSendAuth();
                    }
                }
                return;
            }
            // 已连上但未鉴权或未确认联机：每 10 tick 节流重试 auth
            if (clientTickCounter % 10 == 0) {
                // Every 10th tick, further limited to one send per second by
                // maybeSendAuthThrottled.
                maybeSendAuthThrottled();
            }
            return;
        }
        // 未连上：每 40 tick 尝试 ensureConnected
        if (clientTickCounter % 40 == 0) {
            // Every 40th tick; ensureConnected still applies its own cooldown and in-progress
            // checks.
            ensureConnected();
        }
    }

    /**
     * True only when a UUID can be resolved now and differs from the last one sent. clearAuthState
     * resets lastAuthMcUuid to "", so after a reset any resolvable UUID counts as changed; a null
     * or empty result never does.
     */
    private boolean needsUuidUpgradeAuth() {
        String current = resolveMcUuidForAuth();
        if (current == null || current.isEmpty()) {
            return false;
        }
        return !current.equals(lastAuthMcUuid);
    }

    /**
     * Zeroing the timestamp also lets the next throttled call through at once, because sendAuth
     * itself does not update lastAuthSendMs.
     */
    private void forceSendAuth() {
        lastAuthSendMs = 0;
        sendAuthImmediate();
    }

    /**
     * 在主线程发 auth 并短暂等待 WS 写入完成，避免仅 {@code execute} 不阻塞、出队线程提前判超时。
     */
    private void dispatchSendAuthBlocking(long maxWaitMs) {
        class_310 client = class_310.method_1551();
        if (client == null || client.method_18854()) {
            sendAuth();
            return;
        }
        CountDownLatch sent = new CountDownLatch(1);
        client.execute(() -> {
            try {
                sendAuth();
            } finally {
                sent.countDown();
            }
        });
        // Clamps the wait to 50–2000 ms: 1500 stays 1500, 10 becomes 50 and 5000 becomes 2000. A
        // timeout is only logged, and the posted send still runs later.
        long waitMs = Math.max(50, Math.min(maxWaitMs, 2000));
        try {
            if (!sent.await(waitMs, TimeUnit.MILLISECONDS)) {
                MCSRRankedSimulatorMod.LOGGER.warn("Ranked room auth dispatch timed out after {}ms", waitMs);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Resetting lastAuthOkSessionId makes the next auth_ok log at info level, and resetting
     * lastAuthMcUuid makes needsUuidUpgradeAuth true again once a UUID resolves.
     */
    private void clearAuthState() {
        authed = false;
        onlineSession = false;
        sessionId = null;
        lastAuthMcUuid = "";
        lastAuthOkSessionId = "";
        authRefreshPending.set(false);
    }

    /**
     * The field is cleared before close and only if it still points at ws. This keeps a newer
     * socket in place, and the closed socket's onClose then sees socket != this and returns early
     * instead of starting recovery.
     */
    private void detachAndCloseSocket(RankedWsClient ws) {
        if (ws == null) {
            return;
        }
        if (socket == ws) {
            socket = null;
        }
        try {
            ws.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * Auth is needed when not authed, when a premium session has not been confirmed online, or
     * when the UUID has changed since the last send.
     */
    private boolean shouldSendAuth() {
        if (!authed) {
            return true;
        }
        if (PlayerSessionMode.isCurrentSessionOnlineMode() && !onlineSession) {
            return true;
        }
        return needsUuidUpgradeAuth();
    }

    /**
     * The check-and-stamp happens under this object's lock, so concurrent callers cannot both
     * pass. For example, a call at t=1000 sends, one at t=1600 returns, and one at t=2000 sends
     * again.
     */
    private void maybeSendAuthThrottled() {
        if (!shouldSendAuth()) {
            return;
        }
        synchronized (this) {
            long now = System.currentTimeMillis();
            if (now - lastAuthSendMs < AUTH_SEND_INTERVAL_MS) {
                return;
            }
            lastAuthSendMs = now;
        }
        sendAuthImmediate();
    }

    /**
     * Plain pass-through to sendAuth, with no throttling.
     */
    private void sendAuthImmediate() {
        sendAuth();
    }

    /**
     * Routes queued-event auth through the throttle, so each re-queued emit does not send its own
     * auth.
     */
    private void scheduleSendAuth() {
        maybeSendAuthThrottled();
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getActiveRoomCode() {
        return activeRoomCode;
    }

    /** 当前本地房间是否为在线私人房（由服务端 p$* 驱动）。 */
    public static boolean isActiveOnlinePrivateRoom() {
        return PrivateRoomNetworkMode.isServerAuthoritative();
    }

    /** 当前是否有已连接的在线私人房会话。 */
    public static boolean hasActivePrivateRoomSession() {
        if (!RankedNetworkConfig.get().isOnlinePrivateRoomEnabled()) {
            return false;
        }
        RemoteRankedSocketClient client = RemoteRankedSocketClient.getInstance();
        String code = client.getActiveRoomCode();
        return client.isConnected() && code != null && !code.isEmpty();
    }

    public String getLastError() {
        return lastError;
    }

    public boolean isAwaitingPrivateRoomResponse() {
        return awaitingPrivateRoomResponse;
    }

    /** 启动联网私人房等待（入房成功 / 失败终止）。 */
    public void beginPrivateRoomQueue(String roomCode) {
        beginPrivateRoomQueue(roomCode, 0);
    }

    /**
     * Starts a fresh wait: clears errors and retries and replaces all pending emits with a single
     * p$queue (private type id, code or "", flag). After that, exactly one of three paths runs: a
     * background online-auth wait, an immediate flush, or a background auth wait.
     */
    public void beginPrivateRoomQueue(String roomCode, int queueFlag) {
        if (!RankedNetworkConfig.get().isOnlinePrivateRoomEnabled()) {
            return;
        }
        awaitingPrivateRoomResponse = true;
        lastError = "";
        joinDisconnectRetries = 0;
        pendingRoomCode = roomCode == null ? "" : roomCode;
        lastQueueFlag = queueFlag;
        intentDisconnect = false;
        // Anything queued before, such as friend activity buffered while offline, is dropped here.
        pendingEmits.clear();
        pendingEmits.add(new PendingEmit("p$queue", new Object[] { MatchType.PRIVATE.getID(), roomCode == null ? "" : roomCode, Integer.valueOf(queueFlag) }));
        // Armed before connecting so even a connect that never reports back ends the wait; the
        // retry counter reset just after is only read when the watchdog fires later.
        scheduleConnectWatchdog();
        connectWatchdogAuthRetries = 0;
        ensureConnected();
        ensureAuthIfNeeded();
        boolean premium = PlayerSessionMode.isCurrentSessionOnlineMode();
        if (premium && !isOnlineSession()) {
            // The blocking auth wait runs on the scheduler thread, so the caller returns at once.
            scheduler.execute(() -> runPrivateRoomQueueAuth(premium));
            return;
        }
        // Reached only when the premium check above passed, so a connected session can send the
        // queued p$queue right away.
        if (isConnected() && (!premium || isOnlineSession())) {
            flushPendingEmits();
            return;
        }

        if (!isConnected()) {
            scheduler.execute(() -> runPrivateRoomQueueAuth(premium));
            return;
        }
    }

    /**
     * Background half of beginPrivateRoomQueue: waits for auth and then flushes p$queue, or
     * reports failure unless the wait already ended or the room was joined.
     */
    private void runPrivateRoomQueueAuth(boolean premium) {
        ensureConnected();
        // At least 25 s: a configured 10000 ms gives 25000 ms, and 40000 ms stays 40000 ms.
        long authWait = Math.max(RankedNetworkConfig.get().getConnectTimeoutMs(), 25_000L);
        boolean authedOk = premium
                ? awaitAuthenticated(authWait, true)
                : awaitAuthenticated(authWait, false);
        if (!authedOk) {
            if (hasJoinedPendingRoom() || !awaitingPrivateRoomResponse) {
                return;
            }
            String reason = (lastError == null || lastError.isEmpty()) ? "not_authed" : lastError;
            class_310 mc = class_310.method_1551();
            // The failure is run on the client thread when one exists, so LocalRankedSimulator
            // replies happen there.
            Runnable fail = () -> failPrivateRoomQueue(reason);
            if (mc != null) {
                mc.execute(fail);
            } else {
                fail.run();
            }
            return;
        }
        // The wait may have ended during the blocking auth, for example through an abandon or a
        // server error, and then nothing is sent.
        if (awaitingPrivateRoomResponse) {
            flushPendingEmits();
        }
    }

    /**
     * Full teardown; an empty or null reason keeps whatever error is already recorded.
     */
    private void resetConnectionState(String reason) {
        connecting.set(false);
        clearAuthState();
        detachAndCloseSocket(socket);
        if (reason != null && !reason.isEmpty()) {
            lastError = reason;
        }
    }

    /**
     * Watchdog for a pending queue; the delay is max(config, 15000) + 10000, so a 5000 ms config
     * fires after 25 s and a 30000 ms config after 40 s.
     */
    private void scheduleConnectWatchdog() {
        cancelConnectWatchdog();
        long timeoutMs = Math.max(RankedNetworkConfig.get().getConnectTimeoutMs(), 15_000L) + 10_000L;
        connectWatchdog = scheduler.schedule(() -> {
            if (!awaitingPrivateRoomResponse) {
                return;
            }
            // Nothing to do once the wait has ended or the session is usable.
            if (isConnected() && (!PlayerSessionMode.isCurrentSessionOnlineMode() || isOnlineSession())) {
                return;
            }
            RankedWsClient ws = socket;
            if (ws != null && ws.isOpen()) {
                // Socket open but auth incomplete: count a retry, resend and re-arm. At 25 s
                // intervals, the 30th run fails the queue about 750 s after the first arming.
                if (!authed || (PlayerSessionMode.isCurrentSessionOnlineMode() && !onlineSession)) {
                    connectWatchdogAuthRetries++;
                    if (connectWatchdogAuthRetries >= MAX_CONNECT_WATCHDOG_AUTH_RETRIES) {
                        failPrivateRoomQueue("not_authed");
                        return;
                    }
                    maybeSendAuthThrottled();
                    scheduleConnectWatchdog();
                }
                return;
            }
            // Still inside the first connect attempt's window, measured from connectStartedMs:
            // re-arm rather than tear down.
            if (connecting.get() && (System.currentTimeMillis() - connectStartedMs) < timeoutMs) {
                scheduleConnectWatchdog();
                return;
            }
            // Neither open nor connecting in time: drop the socket and fail with the recorded
            // reason.
            resetConnectionState("connection timeout");
            failPrivateRoomQueue(lastError.isEmpty() ? "connection timeout" : lastError);
        }, timeoutMs, TimeUnit.MILLISECONDS);
    }

    /**
     * The field is cleared before cancelling, and cancel(false) does not interrupt a run already
     * in progress.
     */
    private void cancelConnectWatchdog() {
        ScheduledFuture<?> task = connectWatchdog;
        connectWatchdog = null;
        if (task != null) {
            task.cancel(false);
        }
    }

    /**
     * Ends the wait without touching pending emits or codes; callers clear those themselves where
     * needed.
     */
    private void clearPrivateRoomWait() {
        awaitingPrivateRoomResponse = false;
        cancelConnectWatchdog();
    }

    /** 放弃当前私人房排队等待，已连接时通知服务端取消。 */
    public void abandonPendingPrivateRoomQueue() {
        // The server is told to cancel only over a live session; pending emits are cleared, so a
        // queued p$queue is never sent.
        clearPrivateRoomWait();
        pendingEmits.clear();
        pendingRoomCode = "";
        lastQueueFlag = 0;
        if (isConnected()) {
            sendEvent("p$queue_cancel");
        }
    }

    /** 收到服务端 {@code p$req_waiting} 后立即解除入房等待。 */
    public void onPrivateRoomPendingJoin() {
        // The server has accepted the join request, so the local connect or auth timeout should no
        // longer fail it.
        if (awaitingPrivateRoomResponse) {
            clearPrivateRoomWait();
        }
    }

    /**
     * Null or empty pending code means the pending queue creates a room rather than joining one.
     */
    private boolean isPendingRoomCreate() {
        return pendingRoomCode == null || pendingRoomCode.isEmpty();
    }

    private static boolean shouldOfflineFallback(String reason) {
        return shouldOfflineFallback(reason, false);
    }

    /**
     * Joins never fall back offline; only creates can, depending on the reason.
     */
    private static boolean shouldOfflineFallback(String reason, boolean creating) {
        if (creating) {
            return shouldOfflineFallbackForCreate(reason);
        }
        return false;
    }

    /** 创建房间时：以下永久失败原因直接展示错误，其余原因回退离线创房。 */
    private static boolean shouldOfflineFallbackForCreate(String reason) {
        // For example, "connection timeout" or an empty reason falls back to an offline room,
        // while "room_full" shows an error.
        if (reason == null || reason.isEmpty()) {
            return true;
        }
        switch (reason) {
            case "mod_outdated":
            case "spectator_cannot_create":
            case "room_in_game":
            case "room_busy":
            case "room_full":
            case "already_in_room":
                return false;
            default:
                return true;
        }
    }

    private void failPrivateRoomQueue(String reason) {
        failPrivateRoomQueue(reason, "", "");
    }

    /**
     * Central failure path: it does nothing unless a wait is active, and if the pending room was
     * already joined it only ends the wait. Otherwise it cancels on the server, records the
     * reason, and either reports an error or falls back offline.
     */
    private void failPrivateRoomQueue(String reason, String progressKind, String progressValue) {
        if (!awaitingPrivateRoomResponse) {
            return;
        }
        if (hasJoinedPendingRoom()) {
            clearPrivateRoomWait();
            return;
        }
        // Local copies keep this failure's room and flag for the lambda that runs later on the
        // client thread, even if the fields change before then.
        String code = pendingRoomCode;
        int queueFlag = lastQueueFlag;
        boolean creating = isPendingRoomCreate();
        if (isConnected()) {
            sendEvent("p$queue_cancel");
        }
        clearPrivateRoomWait();
        pendingEmits.clear();
        connecting.set(false);
        // A null reason is recorded as "ranked room server unreachable".
        lastError = reason == null ? "ranked room server unreachable" : reason;
        final String kind = progressKind == null ? "" : progressKind;
        final String value = progressValue == null ? "" : progressValue;
        // Example: joining "ABC" with reason "join_timeout" reaches this branch, because joins
        // never fall back, and the error reply carries the progress kind and value.
        if (!shouldOfflineFallback(lastError, creating)) {
            MCSRRankedSimulatorMod.LOGGER.warn("Private room queue failed: {}", lastError);
            FriendRoomInviteBootstrap.notifyFailed();
            class_310 client = class_310.method_1551();
            if (client != null) {
                client.execute(() -> LocalRankedSimulator.getInstance().reply("ranked_room_error", lastError, kind, value));
            } else {
                LocalRankedSimulator.getInstance().reply("ranked_room_error", lastError, kind, value);
            }
            return;
        }
        MCSRRankedSimulatorMod.LOGGER.warn("Private room queue failed: {}, falling back to offline", lastError);
        class_310 client = class_310.method_1551();
        Runnable fallback = () -> {
            // Queues an offline room with the captured code and flag; for a create the code is "".
            LocalRankedSimulator.getInstance().queuePrivateRoomOffline(code, queueFlag);
            // The notice is only passed to method_7353 when field_1724 is non-null; the text says
            // the private room server could not be reached and offline mode was switched on.
            if (client != null && client.field_1724 != null) {
                client.field_1724.method_7353(new class_2585("无法连接私人房服务器，已切换为离线模式"), false);
            }
        };
        if (client != null) {
            client.execute(fallback);
        } else {
            fallback.run();
        }
    }

    /** 联网加入房间等待超时：取消排队并按 join_timeout 失败处理。 */
    public void forceJoinTimeoutFailure() {
        if (!awaitingPrivateRoomResponse) {
            return;
        }
        if (isConnected()) {
            sendEvent("p$queue_cancel");
        }
        failPrivateRoomQueue("join_timeout");
    }

    /** 联网创房仍未入房：取消服务器排队并直接离线创房。 */
    public void forceOfflineCreateFallback() {
        if (!awaitingPrivateRoomResponse) {
            return;
        }
        if (isConnected()) {
            sendEvent("p$queue_cancel");
        }
        int queueFlag = lastQueueFlag;
        clearPrivateRoomWait();
        pendingEmits.clear();
        class_310 client = class_310.method_1551();
        Runnable fallback = () -> LocalRankedSimulator.getInstance().queuePrivateRoomOffline("", queueFlag);
        if (client != null) {
            client.execute(fallback);
        } else {
            fallback.run();
        }
    }

    /**
     * Synchronized, so only one caller runs the check-and-connect at a time. On an open socket it
     * just tops up auth and flushes; otherwise it respects the in-progress flag and the 2.5 s
     * cooldown before replacing the socket.
     */
    public synchronized void ensureConnected() {
        if (!RankedNetworkConfig.get().isOnlinePrivateRoomEnabled()) {
            return;
        }
        RankedWsClient ws = socket;
        if (ws != null && ws.isOpen()) {
            if (shouldSendAuth()) {
                maybeSendAuthThrottled();
            }
            // If auth is still missing, sendEvent puts each event back in the queue;
            // flushPendingEmits' size snapshot keeps this from looping.
            flushPendingEmits();
            return;
        }
        if (connecting.get()) {
            return;
        }
        long now = System.currentTimeMillis();
        if (now - lastConnectAttemptMs < CONNECT_COOLDOWN_MS) {
            return;
        }
        // The earlier connecting.get() check is only a fast path; this compare-and-set is what
        // claims the attempt.
        if (!connecting.compareAndSet(false, true)) {
            return;
        }
        lastConnectAttemptMs = now;
        connectStartedMs = now;
        clearAuthState();
        // Here ws is either null or a socket that is no longer open; it is detached so its
        // callbacks are ignored.
        detachAndCloseSocket(ws);
        try {
            URI uri = URI.create(RankedNetworkConfig.get().getRankedRoomWsUrl());
            RankedWsClient client = new RankedWsClient(uri);
            socket = client;
            // connect() returns without waiting for the handshake; onOpen, onMessage and onClose
            // arrive later on the library's own thread.
            client.connect();
            MCSRRankedSimulatorMod.LOGGER.info("Connecting ranked room server: {}", uri);
        } catch (Exception e) {
            // Covers failures such as a malformed URL from URI.create; the state is reset and any
            // pending queue fails with the message.
            connecting.set(false);
            socket = null;
            lastError = e.getMessage() != null ? e.getMessage() : "connect failed";
            MCSRRankedSimulatorMod.LOGGER.warn("Ranked room server connect failed: {}", lastError);
            if (awaitingPrivateRoomResponse) {
                failPrivateRoomQueue(lastError);
            }
        }
    }

    /**
     * Only meaningful for joins; compares the current online private match code with the pending
     * code, ignoring case.
     */
    private boolean hasJoinedPendingRoom() {
        if (pendingRoomCode == null || pendingRoomCode.isEmpty()) {
            return false;
        }
        return MCSRRankedSimulatorClient.getOnlineMatch()
            .filter(m -> m.getType() == MatchType.PRIVATE)
            .map(m -> pendingRoomCode.equalsIgnoreCase(m.getCode()))
            .orElse(false);
    }

    /**
     * 加入房间时 WS 在服务端回事件前断开：有限次重连并续上 p$queue。
     */
    private boolean scheduleJoinRecoverAfterDisconnect() {
        // Returns true when the drop is handled (already joined, or a retry scheduled) and false
        // when the caller should fail the queue. Creates, intentional disconnects and inactive
        // waits are never retried.
        if (intentDisconnect || isPendingRoomCreate() || !awaitingPrivateRoomResponse) {
            return false;
        }
        if (hasJoinedPendingRoom()) {
            clearPrivateRoomWait();
            return true;
        }
        // For example, the first drop logs retry 1/2, the second 2/2, and the third returns false,
        // so the caller fails with "disconnected".
        if (joinDisconnectRetries >= MAX_JOIN_DISCONNECT_RETRIES) {
            return false;
        }
        joinDisconnectRetries++;
        // Adds p$queue back only if it is not already queued, so the join request is not sent
        // twice.
        boolean hasQueue = false;
        for (PendingEmit pending : pendingEmits) {
            if ("p$queue".equals(pending.event)) {
                hasQueue = true;
                break;
            }
        }
        if (!hasQueue) {
            pendingEmits.add(new PendingEmit("p$queue", new Object[] {
                MatchType.PRIVATE.getID(),
                pendingRoomCode,
                lastQueueFlag
            }));
        }
        // When called from onClose, socket is already null and detaching does nothing; from
        // onError, this detaches the failing socket so its later onClose returns early.
        connecting.set(false);
        clearAuthState();
        detachAndCloseSocket(socket);
        MCSRRankedSimulatorMod.LOGGER.info("Join room WS dropped, retry {}/{}", joinDisconnectRetries, MAX_JOIN_DISCONNECT_RETRIES);
        // After 800 ms on the scheduler thread: reconnect, wait for auth, send the queued join,
        // and re-arm the watchdog whether or not auth succeeded.
        scheduler.schedule(() -> {
            ensureConnected();
            long authWait = Math.max(RankedNetworkConfig.get().getConnectTimeoutMs(), 25_000L);
            boolean premium = PlayerSessionMode.isCurrentSessionOnlineMode();
            if (premium) {
                awaitAuthenticated(authWait, true);
            } else {
                awaitAuthenticated(authWait, false);
            }
            if (awaitingPrivateRoomResponse && isConnected() && (!premium || isOnlineSession())) {
                flushPendingEmits();
            }
            scheduleConnectWatchdog();
        }, 800, TimeUnit.MILLISECONDS);
        return true;
    }

    /**
     * Null, empty or any casing of "disconnected" becomes "disconnected"; other reasons pass
     * through unchanged.
     */
    private static String normalizeJoinFailReason(String reason) {
        if (reason == null || reason.isEmpty() || "disconnected".equalsIgnoreCase(reason)) {
            return "disconnected";
        }
        return reason;
    }

    /**
     * Decides whether a locally raised event goes to the room server; only "p$" events can, and
     * only while online private rooms are enabled.
     */
    public static boolean shouldForward(String event, Object... args) {
        if (!RankedNetworkConfig.get().isOnlinePrivateRoomEnabled()) {
            return false;
        }
        if (event != null && event.startsWith("p$")) {
            if ("p$queue".equals(event) && args.length > 0) {
                try {
                    // The first argument must parse as an integer equal to the private type id; a
                    // value like "abc", or a Double whose text is "2.0", throws here and is not
                    // forwarded.
                    int typeId = Integer.parseInt(String.valueOf(args[0]));
                    return typeId == MatchType.PRIVATE.getID();
                } catch (NumberFormatException e) {
                    return false;
                }
            }
            if ("p$queue_cancel".equals(event)) {
                LocalRankedSimulator sim = LocalRankedSimulator.getInstance();
                // A local queue for another match type means the cancel is not for the room
                // server.
                if (sim.isQueueActive()) {
                    MatchType queued = sim.getQueuedMatchType();
                    if (queued != null && queued != MatchType.PRIVATE) {
                        return false;
                    }
                }
                RemoteRankedSocketClient client = RemoteRankedSocketClient.getInstance();
                // During a pending private-room wait, the cancel is forwarded exactly when the
                // socket is authed.
                if (client.isAwaitingPrivateRoomResponse()) {
                    return client.isConnected();
                }
                return PrivateRoomNetworkMode.shouldForwardToServer(event);
            }
            if ("p$req_cancel".equals(event)) {
                RemoteRankedSocketClient client = RemoteRankedSocketClient.getInstance();
                if (client.isAwaitingPrivateRoomResponse()) {
                    return client.isConnected();
                }
                return PrivateRoomNetworkMode.shouldForwardToServer(event);
            }
            return PrivateRoomNetworkMode.shouldForwardToServer(event);
        }
        return false;
    }

    /**
     * Shows a room error to the player on the client thread. Two reasons use keys with class_2588,
     * the rest use mapped text with class_2585, and nothing happens without a client or when
     * field_1724 is null.
     */
    private static void notifyPrivateRoomError(String reason) {
        class_310 client = class_310.method_1551();
        if (client == null) {
            return;
        }
        class_2561 message;
        if ("not_all_ready".equals(reason)) {
            message = new class_2588("mcsrranked_simulator.private_room.not_all_ready");
        } else if ("worldgen_timeout".equals(reason)) {
            message = new class_2588("mcsrranked_simulator.private_room.worldgen_timeout");
        } else {
            message = new class_2585(mapPrivateRoomError(reason));
        }
        client.execute(() -> {
            if (client.field_1724 != null) {
                client.field_1724.method_7353(message, false);
            }
        });
    }

    /**
     * Null or empty becomes "server error", and unknown reasons are shown exactly as received.
     */
    private static String mapPrivateRoomError(String reason) {
        if (reason == null || reason.isEmpty()) {
            return "server error";
        }
        switch (reason) {
            case "not_host":
                return "Only the host can start the match.";
            case "not_all_ready":
                return "Not all players are ready.";
            case "room_not_found":
                return "Room not found.";
            case "single_play_not_allowed":
                return "单人私人房需要赞助权限";
            case "ranked room server unreachable":
                return "Ranked room server unreachable.";
            case "mod_outdated":
                return "Mod version outdated. Please update.";
            default:
                return reason;
        }
    }

    /**
     * Same as emitToServer, but discards whether the event was sent now.
     */
    public void emit(String event, Object... args) {
        emitToServer(event, args);
    }

    /** 向服务端上报好友活动状态（仅正版会话）；空值发送 CLEAR。 */
    public void emitFriendActivity(String kind) {
        if (!PlayerSessionMode.isCurrentSessionOnlineMode()) {
            return;
        }
        emitToServer("f$activity", kind != null && !kind.isEmpty() ? kind : "CLEAR");
    }

    /**
     * Returns true only for an immediate send. While not connected, the event is queued and a
     * connect attempted, and it goes out after the next auth_ok flush.
     */
    public boolean emitToServer(String event, Object... args) {
        if (!RankedNetworkConfig.get().isOnlinePrivateRoomEnabled()) {
            return false;
        }
        if (!isConnected()) {
            pendingEmits.add(new PendingEmit(event, args));
            ensureConnected();
            return false;
        }
        return sendEvent(event, args);
    }

    /**
     * Runs the local private-room start fallback on the client thread when a client exists.
     */
    private void scheduleSoloStartFallback() {
        class_310 client = class_310.method_1551();
        Runnable task = () -> LocalRankedSimulator.getInstance().fallbackPrivateRoomStart();
        if (client != null) {
            client.execute(task);
        } else {
            task.run();
        }
    }

    /**
     * With no open socket, it records an error and fails a pending queue, or for p$start tells the
     * player. Before auth, non-auth events are re-queued and auth is requested. Otherwise it sends
     * {"event":…,"args":[…]}, for example {"event":"p$queue_cancel","args":[]}.
     */
    private boolean sendEvent(String event, Object... args) {
        RankedWsClient ws = socket;
        if (ws == null || !ws.isOpen()) {
            lastError = "ranked room server unreachable";
            if (awaitingPrivateRoomResponse) {
                failPrivateRoomQueue(lastError);
            } else if ("p$start".equals(event)) {
                notifyPrivateRoomError(lastError);
            }
            return false;
        }
        // The "auth" event is let through before auth, since it is the one that establishes it.
        if (!authed && !"auth".equals(event)) {
            pendingEmits.add(new PendingEmit(event, args));
            scheduleSendAuth();
            return false;
        }
        JsonObject msg = new JsonObject();
        msg.addProperty("event", event);
        msg.add("args", GSON.toJsonTree(toJsonArgs(args)));
        ws.send(GSON.toJson(msg));
        return true;
    }

    /**
     * Processes only as many entries as were queued at the start, so events that sendEvent puts
     * back (socket not yet authed) wait for the next flush. For example, 3 queued before auth are
     * each polled and re-queued once, and the loop ends.
     */
    private void flushPendingEmits() {
        PendingEmit pending;
        int remaining = pendingEmits.size();
        while (remaining-- > 0 && (pending = pendingEmits.poll()) != null) {
            sendEvent(pending.event, pending.args);
        }
    }

    /**
     * Holds the args array reference as given, without copying it.
     */
    private static final class PendingEmit {
        final String event;
        final Object[] args;

        PendingEmit(String event, Object[] args) {
            this.event = event;
            this.args = args;
        }
    }

    /**
     * Builds and sends the auth payload. It skips silently when method_1551 or method_1548 is null
     * and sends only on an open socket; lastAuthMcUuid is updated only when a send happens, and
     * lastAuthSendMs is not touched.
     */
    private void sendAuth() {
        class_310 client = class_310.method_1551();
        if (client == null || client.method_1548() == null) {
            // 客户端或 session 尚未就绪：跳过本次 auth
            return;
        }
        OnlinePlayer local = MCSRRankedSimulatorClient.LOCAL_PLAYER;
        if (local == null) {
            // Tries once to populate LOCAL_PLAYER; if it stays null, the elo, tier and similar
            // fields are left out of the payload.
            MCSRRankedSimulatorClient.onInitializeMod();
            local = MCSRRankedSimulatorClient.LOCAL_PLAYER;
        }
        // The name from method_1548 is preferred, then the local nickname, then "Player".
        String playerName = client.method_1548().method_1676();
        if (playerName == null || playerName.isEmpty()) {
            // 用本地昵称兜底，避免发空串
            playerName = local != null ? local.getNickname() : "Player";
        }
        String mcUuid = resolveMcUuidForAuth();
        boolean online = PlayerSessionMode.isCurrentSessionOnlineMode();
        JsonObject player = new JsonObject();
        player.addProperty("playerName", playerName);
        // mcUuid 始终带，解析失败时为空串
        player.addProperty("mcUuid", mcUuid == null ? "" : mcUuid);
        player.addProperty("sessionMode", online ? "ONLINE" : "OFFLINE");
        player.addProperty("modVersion", ModVersionUtil.getCurrentVersion());
        // 兼容旧字段
        player.addProperty("uuid", mcUuid == null ? "" : mcUuid);
        player.addProperty("nickname", playerName);
        if (local != null) {
            player.addProperty("elo", local.getElo());
            player.addProperty("eloRank", local.getEloRank());
            player.addProperty("country", local.getCountry());
            // A null tier is sent as the UNRATED id.
            player.addProperty("tier", local.getTier() != null ? local.getTier().getId() : PlayerTier.UNRATED.getId());
            player.addProperty("roleType", local.getRoleType());
            player.addProperty("spectator", local.isSpectator());
        }
        JsonObject msg = new JsonObject();
        msg.addProperty("event", "auth");
        JsonArray args = new JsonArray();
        args.add(player);
        msg.add("args", args);
        RankedWsClient ws = socket;
        if (ws != null && ws.isOpen()) {
            ws.send(GSON.toJson(msg));
            // Records the UUID actually sent, which needsUuidUpgradeAuth later compares against.
            lastAuthMcUuid = mcUuid == null ? "" : mcUuid;
            MCSRRankedSimulatorMod.LOGGER.info(
                "Ranked room auth sent mode={} player={} uuid={}",
                online ? "ONLINE" : "OFFLINE", playerName,
                mcUuid != null && !mcUuid.isEmpty() ? mcUuid : "(empty)");
        }
    }

    /**
     * Prefers the id from method_1677 and ignores exceptions while reading it. Only offline
     * sessions fall back to the local player's UUID and then LocalPlayerIdentity. Any result is
     * normalised through UuidUtils.parse, and an unparsable value becomes null.
     */
    private String resolveMcUuidForAuth() {
        class_310 client = class_310.method_1551();
        if (client == null || client.method_1548() == null) {
            return null;
        }
        OnlinePlayer local = MCSRRankedSimulatorClient.LOCAL_PLAYER;
        String mcUuid = null;
        try {
            if (client.method_1548().method_1677() != null && client.method_1548().method_1677().getId() != null) {
                mcUuid = client.method_1548().method_1677().getId().toString();
            }
        } catch (Exception ignored) {
        }
        boolean online = PlayerSessionMode.isCurrentSessionOnlineMode();
        // Premium sessions get no fallback, so their result can stay null until the id becomes
        // readable.
        if (mcUuid == null || mcUuid.isEmpty()) {
            if (!online) {
                if (local != null) {
                    mcUuid = local.getUUIDString();
                }
                if (mcUuid == null || mcUuid.isEmpty()) {
                    UUID resolved = LocalPlayerIdentity.resolve();
                    if (resolved != null) {
                        mcUuid = resolved.toString();
                    }
                }
            }
        }
        if (mcUuid != null && !mcUuid.isEmpty()) {
            try {
                mcUuid = UuidUtils.parse(mcUuid).toString();
            } catch (RuntimeException ignored) {
                mcUuid = null;
            }
        }
        return mcUuid;
    }

    /**
     * Runs on the socket's thread. "connected" stores sessionId and sends auth unthrottled;
     * auth_ok, "ban:" errors and the two auth errors are applied here, and everything else is
     * queued to the client thread.
     */
    private void handleServerEvent(String event, JsonArray args) {
        if ("connected".equals(event)) {
            if (args.size() > 0 && args.get(0).isJsonObject()) {
                JsonObject obj = args.get(0).getAsJsonObject();
                if (obj.has("sessionId")) {
                    sessionId = obj.get("sessionId").getAsString();
                }
            }
            sendAuthImmediate();
            return;
        }
        // Converted once and shared by both the socket-thread and client-thread handlers.
        Object[] payload = jsonArrayToObjects(args);
        // auth_ok 与鉴权类 error 直接在 IO 线程处理，其余事件切到主线程。
        if ("auth_ok".equals(event)) {
            applyAuthOk(payload);
            return;
        }
        if ("error".equals(event) && payload.length > 0) {
            String errCode = String.valueOf(payload[0]);
            if (errCode.startsWith("ban:")) {
                applyBanError(errCode);
                return;
            }
            // 鉴权类错误：立即更新状态。
            if ("online_uuid_required".equals(errCode) || "not_authed".equals(errCode)) {
                applyAuthError(errCode, payload);
                return;
            }
        }
        runOnClientThread(() -> deliverServerEvent(event, payload));
    }

    /** 在 IO 线程同步应用 auth_ok：保证 sessionId / authed 立即可见，后续 emit 不必等主线程。 */
    private void applyAuthOk(Object[] payload) {
        authed = true;
        connecting.set(false);
        authRefreshPending.set(false);
        onlineSession = false;
        lastError = "";
        String newSessionId = sessionId;
        if (payload.length > 0 && payload[0] instanceof JsonObject) {
            JsonObject obj = (JsonObject) payload[0];
            if (obj.has("sessionId")) {
                newSessionId = obj.get("sessionId").getAsString();
                sessionId = newSessionId;
            }
            if (obj.has("isOnline") && !obj.get("isOnline").isJsonNull()) {
                onlineSession = obj.get("isOnline").getAsBoolean();
            }
        }
        String resolvedSessionId = newSessionId == null ? "" : newSessionId;
        // Repeated auth_ok with the same non-empty session id logs at debug; a new id logs at info
        // and becomes the comparison value.
        boolean duplicateAuthOk = !lastAuthOkSessionId.isEmpty()
            && lastAuthOkSessionId.equals(resolvedSessionId);
        if (duplicateAuthOk) {
            MCSRRankedSimulatorMod.LOGGER.debug(
                "Ranked room auth_ok (duplicate) online={} sessionId={}",
                onlineSession, resolvedSessionId);
        } else {
            MCSRRankedSimulatorMod.LOGGER.info(
                "Ranked room auth_ok online={} sessionId={}",
                onlineSession, resolvedSessionId);
            lastAuthOkSessionId = resolvedSessionId;
        }
        // 鉴权完成后清掉 UUID 后补重试计数
        uuidPendingAuthRetries = 0;
        // Wakes waiters before the follow-up work, so blocked awaitAuthenticated calls can return
        // without waiting for the friend refresh or flush.
        notifyAuthWaiters();
        LocalRankedSimulator.getInstance().onRemoteConnected();
        maybeRefreshFriendsAfterAuth();
        // Flushed last, after authed is true, so queued events are really sent instead of being
        // re-queued.
        flushPendingEmits();
    }

    /** 鉴权后刷新好友列表：仅正版联机会话生效，带防抖。 */
    private void maybeRefreshFriendsAfterAuth() {
        // Debounce example: auth_ok at t refreshes, a second at t+10 s is skipped, and one at t+31
        // s refreshes again.
        if (!PlayerSessionMode.isCurrentSessionOnlineMode() || !onlineSession) {
            return;
        }
        long now = System.currentTimeMillis();
        if (now - lastFriendRefreshMs < FRIEND_REFRESH_DEBOUNCE_MS) {
            return;
        }
        lastFriendRefreshMs = now;
        FriendApiClient.get().refreshAll(null);
    }

    /**
     * Hands the whole "ban:" message to PlayerBanGate, records it as lastError, wakes waiters and
     * drops the socket.
     */
    private void applyBanError(String banWireMessage) {
        PlayerBanGate.applyBanWireMessage(banWireMessage);
        clearAuthState();
        connecting.set(false);
        authRefreshPending.set(false);
        lastError = banWireMessage;
        notifyAuthWaiters();
        RankedWsClient ws = socket;
        if (ws != null) {
            // Detaching first makes this socket's onClose return early, so no reconnect is
            // scheduled after a ban.
            detachAndCloseSocket(ws);
        }
        if (awaitingPrivateRoomResponse) {
            failPrivateRoomQueue("banned");
        }
    }

    /** 在 IO 线程应用鉴权错误：先更新状态和日志，等待中的排队随之失败。 */
    private void applyAuthError(String errCode, Object[] payload) {
        if ("online_uuid_required".equals(errCode)) {
            // 500ms 后节流重发 auth。
            scheduler.schedule(this::maybeSendAuthThrottled, 500, TimeUnit.MILLISECONDS);
            return;
        }
        connecting.set(false);
        authed = false;
        onlineSession = false;
        authRefreshPending.set(false);
        lastError = errCode;
        notifyAuthWaiters();
        MCSRRankedSimulatorMod.LOGGER.warn("Ranked room auth failed: {}", errCode);
        if (awaitingPrivateRoomResponse) {
            failPrivateRoomQueue(errCode);
        }
    }

    /**
     * Runs on the client thread: update notices go to ModUpdateGate and "f$" events to the friend
     * handler. Errors either fail the pending queue or are shown or handled locally. Other events
     * update room bookkeeping and then always reach LocalRankedSimulator.reply.
     */
    private void deliverServerEvent(String event, Object[] payload) {
        if ("update".equals(event)) {
            String latest = payload.length > 0 ? String.valueOf(payload[0]) : "";
            String downloadUrl = payload.length > 1 ? String.valueOf(payload[1]) : "";
            ModUpdateGate.onServerUpdate(latest, downloadUrl);
            return;
        }
        if (event != null && event.startsWith("f$")) {
            handleFriendEvent(event, payload);
            return;
        }
        if ("error".equals(event)) {
            if (payload.length > 0) {
                String errCode = String.valueOf(payload[0]);
                if (errCode.startsWith("ban:")) {
                    PlayerBanGate.applyBanWireMessage(errCode);
                    return;
                }
                // "mod_outdated" is only recorded; it neither fails a pending queue here nor shows
                // a message.
                if ("mod_outdated".equals(errCode)) {
                    lastError = errCode;
                    return;
                }
            }
            if (payload.length > 0) {
                lastError = String.valueOf(payload[0]);
            }
            if (awaitingPrivateRoomResponse) {
                // Optional second and third error arguments carry progress details, passed through
                // to the failure reply.
                String progressKind = payload.length > 1 ? String.valueOf(payload[1]) : "";
                String progressValue = payload.length > 2 ? String.valueOf(payload[2]) : "";
                if (!lastError.isEmpty()) {
                    MCSRRankedSimulatorMod.LOGGER.warn("Private room queue failed: {}", lastError);
                }
                failPrivateRoomQueue(lastError.isEmpty() ? "server error" : lastError, progressKind, progressValue);
                return;
            }
            // Without an active online room, the start is retried as a local solo fallback; inside
            // one, the player sees the error.
            if ("single_play_not_allowed".equals(lastError)) {
                if (!hasActivePrivateRoomSession()) {
                    scheduleSoloStartFallback();
                } else {
                    notifyPrivateRoomError(lastError);
                }
                return;
            }
            if ("not_all_ready".equals(lastError)) {
                if (!hasActivePrivateRoomSession()) {
                    scheduleSoloStartFallback();
                } else {
                    notifyPrivateRoomError(lastError);
                }
                return;
            }
            if (!lastError.isEmpty()) {
                MCSRRankedSimulatorMod.LOGGER.warn("Ranked room server error: {}", lastError);
            }
            notifyPrivateRoomError(lastError.isEmpty() ? "server error" : lastError);
            return;
        }
        // The room codes are cleared, and the event itself still goes on to reply below.
        if ("p$leave".equals(event)) {
            activeRoomCode = null;
            reconnectRoomCode = null;
            LocalPrivateRoom.clear();
        }
        if ("p$req_waiting".equals(event)) {
            onPrivateRoomPendingJoin();
        }
        // Restores the active code from the reconnect target so LocalPrivateRoom tracks the same
        // room again.
        if ("m$reconnect".equals(event) && reconnectRoomCode != null && !reconnectRoomCode.isEmpty()) {
            activeRoomCode = reconnectRoomCode;
            LocalPrivateRoom.setActiveCode(activeRoomCode);
        }
        LocalRankedSimulator.getInstance().reply(event, payload);
    }

    /**
     * Ends the pending wait and makes roomCode (null stored as "") the active room, clearing any
     * reconnect target.
     */
    public void onPrivateRoomInitSuccess(String roomCode) {
        clearPrivateRoomWait();
        activeRoomCode = roomCode == null ? "" : roomCode;
        reconnectRoomCode = null;
        LocalPrivateRoom.setActiveCode(activeRoomCode);
    }

    /**
     * Routes friend events to cache, toast, chat and screen updates. Malformed presence and
     * invite-status payloads are swallowed, and request, removal and added events also refresh the
     * friend lists.
     */
    private void handleFriendEvent(String event, Object[] payload) {
        FriendSessionCache cache = FriendSessionCache.get();
        if ("f$presence".equals(event) && payload.length > 0 && payload[0] instanceof JsonObject) {
            JsonObject o = (JsonObject) payload[0];
            if (o.has("uuid") && o.has("presence")) {
                try {
                    UUID uuid = UuidUtils.parse(o.get("uuid").getAsString());
                    FriendPresence p = FriendPresence.fromString(o.get("presence").getAsString());
                    cache.updatePresence(uuid, p);
                    // A friend going OFFLINE is also removed from the lobby through
                    // MatchFlowHandlers.
                    if (p == FriendPresence.OFFLINE) {
                        MatchFlowHandlers.evictOfflineLobbyMember(uuid);
                    }
                } catch (Exception ignored) {
                }
            }
            return;
        }
        if ("f$request".equals(event)) {
            if (payload.length > 0 && payload[0] instanceof JsonObject) {
                JsonObject o = (JsonObject) payload[0];
                // A missing id is passed to the toast as 0.
                long reqId = o.has("id") ? o.get("id").getAsLong() : 0L;
                String nick = o.has("requesterNickname") ? o.get("requesterNickname").getAsString() : "";
                FriendRequestReceivedToast.show(
                        reqId, nick, o.has("requesterUuid") ? o.get("requesterUuid").getAsString() : null);
            }
            FriendApiClient.get().refreshAll(null);
            return;
        }
        if ("f$request_resolved".equals(event) || "f$friend_removed".equals(event)) {
            if ("f$request_resolved".equals(event) && payload.length > 0 && payload[0] instanceof JsonObject) {
                JsonObject o = (JsonObject) payload[0];
                if (o.has("id")) {
                    FriendRequestReceivedToast.forgetRequest(o.get("id").getAsLong());
                }
            }
            FriendApiClient.get().refreshAll(null);
            return;
        }
        if ("f$friend_added".equals(event) && payload.length > 0 && payload[0] instanceof JsonObject) {
            JsonObject o = (JsonObject) payload[0];
            String nick = o.has("friendNickname") ? o.get("friendNickname").getAsString() : "";
            FriendAddedToast.show(nick, o.has("friendUuid") ? o.get("friendUuid").getAsString() : null);
            FriendApiClient.get().refreshAll(null);
            return;
        }
        if ("f$message".equals(event) && payload.length > 0 && payload[0] instanceof JsonObject) {
            JsonObject msg = (JsonObject) payload[0];
            // A message missing required fields parses to null and is dropped without notice.
            FriendMessage fm = parseFriendMessage(msg);
            if (fm != null) {
                UUID peer = fm.senderUuid;
                FriendChatStore.append(peer, fm);
                FriendUnreadMessageTracker.onIncoming(fm);
                String senderNickname = null;
                // The sender nickname comes from an optional second argument; a null JSON value
                // leaves it null.
                if (payload.length > 1 && payload[1] instanceof JsonObject) {
                    JsonObject meta = (JsonObject) payload[1];
                    if (meta.has("senderNickname") && !meta.get("senderNickname").isJsonNull()) {
                        senderNickname = meta.get("senderNickname").getAsString();
                    }
                }
                // A body that parses as a room invite gets the invite toast instead of the plain
                // message toast, and its sound depends on whether the invite is pending.
                FriendRoomInvitePayload invite = FriendRoomInvitePayload.tryParse(fm.body);
                playIncomingFriendSound(fm, invite);
                if (invite != null) {
                    FriendRoomInviteToast.show(fm.senderUuid, invite, senderNickname);
                } else {
                    FriendMessageToast.show(fm.senderUuid, fm.body, senderNickname);
                }
                FriendsScreen.onRemoteMessage(peer);
            }
            return;
        }
        if ("f$room_invite_rejected".equals(event)
                && payload.length > 0 && payload[0] instanceof JsonObject) {
            JsonObject o = (JsonObject) payload[0];
            String invitee = o.has("inviteeNickname") ? o.get("inviteeNickname").getAsString() : "";
            FriendRoomInviteRejectedToast.show(invitee);
            return;
        }
        if ("f$room_invite_status".equals(event)
                && payload.length > 0 && payload[0] instanceof JsonObject) {
            JsonObject o = (JsonObject) payload[0];
            if (o.has("inviteId") && o.has("peerUuid") && o.has("status")) {
                try {
                    // Invalid UUIDs or missing values throw and are ignored, leaving the chat
                    // store unchanged.
                    UUID peer = UUID.fromString(o.get("peerUuid").getAsString());
                    String inviteId = o.get("inviteId").getAsString();
                    String status = o.get("status").getAsString();
                    FriendChatStore.updateRoomInviteStatus(peer, inviteId, status);
                    // Besides the single invite, other pending invites to the same room for this
                    // peer are updated with the same status.
                    if (o.has("roomCode") && !o.get("roomCode").isJsonNull()) {
                        FriendChatStore.updatePendingRoomInvitesForRoom(peer, o.get("roomCode").getAsString(), status);
                    }
                    FriendsScreen.onRemoteMessage(peer);
                } catch (Exception ignored) {
                }
            }
        }
    }

    /** 收到他人好友消息时按设置播放提示音；待处理的房间邀请用邀请音效。 */
    private static void playIncomingFriendSound(FriendMessage fm, FriendRoomInvitePayload invite) {
        if (fm == null || fm.senderUuid == null) {
            return;
        }
        FriendSessionCache cache = FriendSessionCache.get();
        if (!cache.getSettings().friendMessageToast) {
            return;
        }
        OnlinePlayer local = MCSRRankedSimulatorClient.LOCAL_PLAYER;
        if (local != null && fm.senderUuid.equals(local.getUUID())) {
            return;
        }
        if (invite != null && invite.isPending()) {
            FriendClientSounds.playInviteReceived();
        } else {
            FriendClientSounds.playMessageReceived();
        }
    }

    /**
     * createdAt is optional and defaults to the current time; messageId, senderUuid, recipientUuid
     * and body are required, and any missing or invalid one returns null.
     */
    private static FriendMessage parseFriendMessage(JsonObject o) {
        try {
            long ts = o.has("createdAt") ? o.get("createdAt").getAsLong() : System.currentTimeMillis();
            return new FriendMessage(
                o.get("messageId").getAsString(),
                UUID.fromString(o.get("senderUuid").getAsString()),
                UUID.fromString(o.get("recipientUuid").getAsString()),
                o.get("body").getAsString(),
                ts
            );
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Rejoins the remembered room two seconds later on the scheduler thread. It aborts if the
     * disconnect was intentional, the target was cleared, or a session already exists; otherwise
     * it re-enters a join wait with p$queue and a fresh socket.
     */
    private void scheduleReconnect() {
        if (intentDisconnect || reconnectRoomCode == null || reconnectRoomCode.isEmpty()) {
            return;
        }
        scheduler.schedule(() -> {
            if (intentDisconnect || reconnectRoomCode == null || isConnected()) {
                return;
            }
            awaitingPrivateRoomResponse = true;
            // A non-empty pending code makes this a join, so failures report an error instead of
            // falling back offline.
            pendingRoomCode = reconnectRoomCode;
            joinDisconnectRetries = 0;
            pendingEmits.clear();
            pendingEmits.add(new PendingEmit("p$queue", new Object[] {
                MatchType.PRIVATE.getID(),
                reconnectRoomCode,
                reconnectQueueFlag
            }));
            connecting.set(false);
            clearAuthState();
            detachAndCloseSocket(socket);
            ensureConnected();
            scheduleConnectWatchdog();
        }, 2, TimeUnit.SECONDS);
    }

    /**
     * Turns each element into a Boolean, Number, String, JsonArray, JsonObject or null; a null
     * array becomes an empty one. Numbers keep Gson's Number type, so readers use String.valueOf
     * or instanceof rather than casting to Integer.
     */
    private static Object[] jsonArrayToObjects(JsonArray array) {
        if (array == null) {
            return new Object[0];
        }
        Object[] out = new Object[array.size()];
        for (int i = 0; i < array.size(); i++) {
            JsonElement el = array.get(i);
            if (el.isJsonNull()) {
                out[i] = null;
            } else if (el.isJsonPrimitive()) {
                if (el.getAsJsonPrimitive().isBoolean()) {
                    out[i] = el.getAsBoolean();
                } else if (el.getAsJsonPrimitive().isNumber()) {
                    out[i] = el.getAsNumber();
                } else {
                    out[i] = el.getAsString();
                }
            } else if (el.isJsonArray()) {
                out[i] = el.getAsJsonArray();
            } else if (el.isJsonObject()) {
                out[i] = el.getAsJsonObject();
            } else {
                out[i] = el.toString();
            }
        }
        return out;
    }

    /**
     * Null args give []; a null element becomes JSON null and byte[] becomes a Base64 string. JSON
     * elements, booleans and numbers keep their types, and anything else is sent as its
     * String.valueOf text, for example a UUID as its dashed form.
     */
    private static JsonArray toJsonArgs(Object... args) {
        JsonArray array = new JsonArray();
        if (args == null) {
            return array;
        }
        for (Object arg : args) {
            if (arg == null) {
                array.add(JsonNull.INSTANCE);
            } else if (arg instanceof byte[]) {
                array.add(Base64.getEncoder().encodeToString((byte[]) arg));
            } else if (arg instanceof JsonArray) {
                array.add((JsonArray) arg);
            } else if (arg instanceof JsonElement) {
                array.add((JsonElement) arg);
            } else if (arg instanceof Boolean) {
                array.add((Boolean) arg);
            } else if (arg instanceof Number) {
                array.add((Number) arg);
            } else {
                array.add(String.valueOf(arg));
            }
        }
        return array;
    }

    /**
     * Intentional shutdown: clears every wait, queue and room field. The socket field is nulled
     * before closeBlocking, so this socket's onClose returns early and no reconnect or queue
     * failure follows. The call blocks until the close finishes.
     */
    public void disconnect() {
        intentDisconnect = true;
        reconnectRoomCode = null;
        clearPrivateRoomWait();
        pendingEmits.clear();
        pendingRoomCode = "";
        lastQueueFlag = 0;
        clearAuthState();
        activeRoomCode = null;
        RankedWsClient ws = socket;
        socket = null;
        if (ws != null) {
            try {
                ws.closeBlocking();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Each callback runs on the library's thread and first checks it is still the current socket
     * where state is touched.
     */
    private final class RankedWsClient extends WebSocketClient {
        RankedWsClient(URI uri) {
            super(uri);
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            // Auth is not sent here; it follows the server's "connected" event, or the tick and
            // await loops.
            connecting.set(false);
            authed = false;
            onlineSession = false;
            sessionId = null;
            MCSRRankedSimulatorMod.LOGGER.info("Connected to ranked room server");
        }

        @Override
        public void onMessage(String message) {
            try {
                // Expects a JSON object with "event" and an "args" array; a missing event becomes
                // "", and any parse error is logged and the message dropped.
                JsonObject root = new JsonParser().parse(message).getAsJsonObject();
                String event = root.has("event") ? root.get("event").getAsString() : "";
                JsonArray args = root.has("args") && root.get("args").isJsonArray() ? root.get("args").getAsJsonArray() : new JsonArray();
                handleServerEvent(event, args);
            } catch (Exception e) {
                MCSRRankedSimulatorMod.LOGGER.error("Bad ranked room server message", e);
            }
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            // 旧 socket 回调（close 非阻塞或时序重叠）：不得清空已由 clearAuthState 重置的鉴权状态。
            if (socket != this) {
                // Also skips the callback that follows a deliberate detachAndCloseSocket or
                // disconnect, since socket was changed before close.
                return;
            }
            boolean wasAuthed = authed;
            // A close before auth_ok is reported as "ws_connect_failed" by
            // getConnectionBlockReason.
            if (!authed) {
                // 连接在 auth_ok 前关闭：记录错误原因。
                lastError = "ws_connect_failed";
            }
            clearAuthState();
            connecting.set(false);
            if (socket == this) {
                socket = null;
            }
            String wsUrl = RankedNetworkConfig.get().getRankedRoomWsUrl();
            MCSRRankedSimulatorMod.LOGGER.warn(
                "Ranked room server disconnected: {} {} url={} authed={}",
                code, reason == null ? "" : reason, wsUrl, wasAuthed);
            // During a pending queue, recovery or failure is the only action; no room rejoin or
            // plain reconnect is scheduled.
            if (awaitingPrivateRoomResponse) {
                // 等待入房时先尝试有限次重连续排队。
                if (scheduleJoinRecoverAfterDisconnect()) {
                    return;
                }
                // An empty or missing close reason becomes "disconnected".
                String detail = reason == null || reason.isEmpty() ? "disconnected" : reason;
                failPrivateRoomQueue(normalizeJoinFailReason(detail));
                return;
            }
            // The active room moves into reconnectRoomCode and is cleared, so
            // hasActivePrivateRoomSession stays false until the rejoin succeeds.
            String roomToRestore = activeRoomCode;
            if (!intentDisconnect && roomToRestore != null && !roomToRestore.isEmpty()) {
                reconnectRoomCode = roomToRestore;
                reconnectQueueFlag = lastQueueFlag;
                activeRoomCode = null;
                MCSRRankedSimulatorMod.LOGGER.info("Scheduling private room reconnect: {}", reconnectRoomCode);
                scheduleReconnect();
            } else if (!intentDisconnect) {
                // Without a room to rejoin, it simply reconnects after the 2.5 s cooldown.
                scheduler.schedule(RemoteRankedSocketClient.this::ensureConnected, CONNECT_COOLDOWN_MS, TimeUnit.MILLISECONDS);
            }
        }

        @Override
        public void onError(Exception ex) {
            // Unlike onClose, this leaves the socket field and auth state alone unless join
            // recovery detaches the socket.
            if (socket != this) {
                return;
            }
            connecting.set(false);
            lastError = "ws_connect_failed";
            String detail = ex == null || ex.getMessage() == null ? "websocket error" : ex.getMessage();
            MCSRRankedSimulatorMod.LOGGER.warn("Ranked room websocket error: {} url={}", detail, RankedNetworkConfig.get().getRankedRoomWsUrl());
            if (awaitingPrivateRoomResponse) {
                // A successful recovery detaches this socket, so its later onClose returns early
                // and does not fail the queue a second time.
                if (scheduleJoinRecoverAfterDisconnect()) {
                    return;
                }
                failPrivateRoomQueue(lastError);
            }
        }
    }
}
