/*
 * Builds simulated ranked-match worlds as integrated servers with fixed overworld, nether, end and
 * RNG seeds, and moves the client into, out of and between them. start shuts down the previous
 * creator, builds one server synchronously, may join it, then starts serverCount threads that each
 * build another server under a global lock into a first-in first-out list that joinWorld takes
 * from. Only the creator in activeGenerator, or one flagged as a seed-change pregen, may generate;
 * shutdown clears running so in-flight builds stop registering servers. Client work re-posts
 * itself to the render thread, and long waits keep the client ticking through pumpClientTickSafe.
 */
package com.example.mcsrranked.sim.world;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.MCSRRankedSimulatorMod;
import com.example.mcsrranked.sim.gui.RankedScreenNavigation;
import com.example.mcsrranked.sim.gui.RankedTransitionOverlay;
import com.example.mcsrranked.sim.gui.screen.match.MatchPauseScreen;
import com.example.mcsrranked.sim.gui.screen.match.MatchWaitingScreen;
import com.example.mcsrranked.sim.gui.screen.match.ResetConfirmScreen;
import com.example.mcsrranked.sim.gui.screen.match.ScoutConfirmScreen;
import com.example.mcsrranked.sim.local.LocalRankedSimulator;
import com.example.mcsrranked.sim.local.MatchFlowHandlers;
import com.example.mcsrranked.sim.local.WorldGenProgressReporter;
import com.example.mcsrranked.sim.mixin.access.DimensionTypeInvoker;
import com.example.mcsrranked.sim.mixin.access.GeneratorOptionsInvoker;
import com.example.mcsrranked.sim.mixin.access.IntegratedServerAccess;
import com.example.mcsrranked.sim.mixin.access.LevelStorageSessionInvoker;
import com.example.mcsrranked.sim.mixin.access.MinecraftClientAccess;
import com.example.mcsrranked.sim.mixin.access.MinecraftClientPackAccess;
import com.example.mcsrranked.sim.mixin.access.PersistentStateManagerAccess;
import com.example.mcsrranked.sim.mixin.access.ThreadExecutorAccess;
import com.example.mcsrranked.sim.model.MatchStatus;
import com.example.mcsrranked.sim.model.OnlineMatch;
import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.example.mcsrranked.sim.standardrng.LavaLakeInfo;
import com.example.mcsrranked.sim.standardrng.WorldSpawnState;
import com.example.mcsrranked.sim.vanillafix.RenderTaskQueue;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.mojang.authlib.GameProfileRepository;
import com.mojang.authlib.minecraft.MinecraftSessionService;
import com.mojang.authlib.yggdrasil.YggdrasilAuthenticationService;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.net.SocketAddress;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.OptionalLong;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.class_1132;
import net.minecraft.class_1267;
import net.minecraft.class_156;
import net.minecraft.class_18;
import net.minecraft.class_1923;
import net.minecraft.class_1928;
import net.minecraft.class_1934;
import net.minecraft.class_1937;
import net.minecraft.class_1940;
import net.minecraft.class_2170;
import net.minecraft.class_2370;
import net.minecraft.class_2378;
import net.minecraft.class_2487;
import net.minecraft.class_2535;
import net.minecraft.class_2539;
import net.minecraft.class_2588;
import net.minecraft.class_26;
import net.minecraft.class_2631;
import net.minecraft.class_2791;
import net.minecraft.class_2794;
import net.minecraft.class_2852;
import net.minecraft.class_2889;
import net.minecraft.class_2915;
import net.minecraft.class_31;
import net.minecraft.class_310;
import net.minecraft.class_32;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3283;
import net.minecraft.class_3285;
import net.minecraft.class_3286;
import net.minecraft.class_3288;
import net.minecraft.class_3312;
import net.minecraft.class_3928;
import net.minecraft.class_3952;
import net.minecraft.class_3953;
import net.minecraft.class_424;
import net.minecraft.class_433;
import net.minecraft.class_434;
import net.minecraft.class_435;
import net.minecraft.class_437;
import net.minecraft.class_5285;
import net.minecraft.class_5318;
import net.minecraft.class_5321;
import net.minecraft.class_5350;
import net.minecraft.class_5359;
import net.minecraft.class_5363;
import net.minecraft.class_5382;
import net.minecraft.class_634;
import net.minecraft.class_635;
import net.minecraft.class_638;
import net.minecraft.server.MinecraftServer;

public class WorldCreator {
    /**
     * Captured once when the class loads; several static entry points check it for null before
     * using it.
     */
    private static final class_310 CLIENT = class_310.method_1551();
    /**
     * Names of sim world folders, oldest first, shared by all creators. It is seeded from disk
     * when empty and trimmed by deleteOldWorlds; every read and write shown happens inside
     * createWorld's hold on CREATE_WORLD_LOCK.
     */
    private static final List<String> CURRENT_WORLD_STACK = Lists.newArrayList();
    /**
     * Enables only "vanilla" and disables nothing. It is the starting point for each world's
     * datapack lists and, through equals, decides whether the shared resource manager may be
     * reused or stored; any modified setting builds a private manager.
     */
    private static final class_5359 DEFAULT_DATAPACKS = new class_5359(ImmutableList.of("vanilla"), ImmutableList.of());
    /** Most recently started creator; world generation only runs on the active generator or a pregen queue. */
    private static WorldCreator LAST_INSTANCE = new WorldCreatorBuilder(0, 0).build();
    /**
     * One lock for every instance, so at most one world is being constructed at a time across the
     * active creator, its queue threads and any seed-change pregen.
     */
    private static final Object CREATE_WORLD_LOCK = new Object();
    /**
     * The one creator allowed to generate, besides a seed-change pregen. start and
     * reseedForActiveMatch set it before creating worlds, because canGenerateWorld would otherwise
     * refuse; shutdown clears it only when it still points at the instance being shut down.
     */
    private static volatile WorldCreator activeGenerator;

    /**
     * Matches names produced by createWorldLocked, such as "mcsrranked #aB3dE5gH9": the literal
     * prefix, a hash sign and exactly nine ASCII letters or digits at the end. deleteOldWorlds
     * uses find, so a folder name with extra text before the prefix also matches.
     */
    public static final Pattern WORLD_NAME_REGEX = Pattern.compile("mcsrranked #([a-zA-Z0-9]{9})$");

    /**
     * The overworld seed goes into the generator options; the nether and end seeds rebuild those
     * dimensions' generators in patchDimensionSeeds; all four, including rngSeed, are also handed
     * to SeedSeparateHelper when the options implement it. matchesSeeds compares all four.
     */
    private final long overworldSeed;
    private final long netherSeed;
    private final long theEndSeed;
    private final long rngSeed;

    /**
     * Number of background queue builds started by scheduleQueueWorldGeneration after a start or
     * reseed; zero or a negative value starts none.
     */
    private final int serverCount;
    /**
     * Passed to Thread.setPriority for each queue thread, so it must lie between
     * Thread.MIN_PRIORITY and Thread.MAX_PRIORITY or that call throws IllegalArgumentException;
     * startServer copies it to the server thread it bootstraps from a queue thread.
     */
    private final int queuePriority;

    /**
     * When true, joinWorldLocked skips standard settings setup, the beforeJoin callback and the
     * settings tail after connecting.
     */
    private final boolean spectate;

    /**
     * Null means worlds are created with class_1934.field_9215; with enableCheat on, a null value
     * also makes joinWorldLocked call method_3838 with class_1934.field_9220 on the server.
     */
    private final class_1934 defaultGameMode;
    private final boolean hardcore;
    private final boolean allowCommands;

    /**
     * Called once per join with the timer object from TimerBridge, except on a reset join that
     * carries a preserved elapsed time.
     */
    private final TimerInitializer timerConsumer;
    private final DataPacksModifier dataPacksModifier;

    /**
     * Run at most once per start cycle through runAfterServerSetupOnce; resetWorld does not clear
     * afterServerSetupDone, so later resets of the same creator skip it.
     */
    private final Runnable afterServerSetup;
    /**
     * Run after the old world is left and queued worlds are discarded, just before a new queue
     * build starts, in both resetWorld and reseedForActiveMatch.
     */
    private final Runnable beforeReset;
    private final Runnable beforeLeave;

    /**
     * Receives a fresh game-rules object for every world built, so its changes never carry over
     * from an earlier world.
     */
    private final Consumer<class_1928> gameRulesConsumer;
    /**
     * Called at the start of every join that is not spectating, before the running check, so it
     * runs even for a join that then fails.
     */
    private final Consumer<WorldCreator> beforeJoin;

    /**
     * Server the client is attached to. joinWorldLocked sets it before stopping the one it
     * replaces; shutdown and resetWorld clear it before or while stopping the old server.
     */
    private final AtomicReference<WorldServerInfo> currentServer = new AtomicReference<>();
    /**
     * Level names of worlds built since the last shutdown, added before each server starts so
     * isInCreator already recognizes a server while it loads. A copy-on-write set because queue
     * threads add while other threads read.
     */
    private final Set<String> levelNameSet = new CopyOnWriteArraySet<>();
    /**
     * Built servers not yet joined, oldest first. The server factory in startServer appends and
     * joinWorldLocked removes index 0; shutdown and discardQueuedWorlds stop a copy of its entries
     * before clearing it.
     */
    private final CopyOnWriteArrayList<WorldServerInfo> serverInfoList = new CopyOnWriteArrayList<>();

    /**
     * Live queue builders. Each thread removes itself when done and interruptQueueThreads empties
     * the list; the join waits treat an empty list as meaning no server can still arrive.
     */
    private final CopyOnWriteArrayList<Thread> queueThreads = new CopyOnWriteArrayList<>();
    /**
     * Numbers queue thread names from 1. startServer recognizes a queue thread by the "Queue
     * Server #" prefix of its name, so the name format also decides whether the thread priority is
     * copied to the new server thread.
     */
    private final AtomicInteger serverIndex = new AtomicInteger(1);

    /**
     * Static and lazily filled, so every creator and every world reuses one default-datapack
     * resource manager, one pair of auth services and one user cache; nothing shown clears them.
     */
    private static final AtomicReference<WorldResourceManager> SHARED_RESOURCE_MANAGER = new AtomicReference<>();
    private static final AtomicReference<MinecraftSessionService> SHARED_SESSION_SERVICE = new AtomicReference<>();
    private static final AtomicReference<GameProfileRepository> SHARED_GAME_PROFILE_REPOSITORY = new AtomicReference<>();
    private static final AtomicReference<class_3312> SHARED_USER_CACHE = new AtomicReference<>();
    /**
     * PREWARMING admits one prewarm at a time and is reset after each attempt;
     * sharedResourcesPrewarmed is set only on success and then makes later calls return at once.
     */
    private static final AtomicBoolean PREWARMING = new AtomicBoolean(false);
    private static volatile boolean sharedResourcesPrewarmed;

    /**
     * CACHING while start builds its first world, READY once that step is done, and NONE whenever
     * a queue build is started or the creator shuts down, so after a start with serverCount above
     * zero it ends as NONE.
     */
    private WorldCacheStatus cacheStatus = WorldCacheStatus.NONE;
    /**
     * Replaced by reference in updateCachedStrongholds, never copied, and not cleared by shutdown.
     */
    private List<class_1923> cachedStrongholds = Lists.newArrayList();
    /**
     * Null until the first server of this creator finishes loading; onFinishWorldLoad then keeps
     * that server's cloneable persistent states per dimension and gives copies to every later
     * server. Set back to null by shutdown.
     */
    private Map<class_5321<class_1937>, Map<String, CloneableState<?>>> cachedStates;
    /**
     * Dimension key string, then packed chunk position, then the chunk tag built by
     * class_2852.method_12410; concurrent maps at both levels. Cleared by shutdown.
     */
    private final Map<String, Map<Long, class_2487>> cachedChunkMap = new ConcurrentHashMap<>();

    /**
     * Cleared by shutdown; queue builds, the server factory and the join waits check it to stop
     * early.
     */
    private boolean running;
    /**
     * True for the duration of resetWorld; pumpClientTickSafe uses it to skip screen ticks and
     * abort player-bound screens, and a second resetWorld call returns while it is set.
     */
    private boolean resetting;
    /**
     * Elapsed match time to carry into the next join, or -1 for none. resetWorld fills it and
     * joinWorldLocked reads it and sets it back to -1, so it applies to exactly one join.
     */
    private long resetPreservedElapsedMs = -1L;
    /**
     * When set, joinWorldLocked calls method_14607(true) on the joined server's method_3760 before
     * attaching the client.
     */
    private boolean enableCheat;
    /** When set, {@link #start()} does not join the client; see {@link #requestDeferredClientJoin()}. */
    private final boolean deferClientJoin;
    /**
     * Volatile because joinWorld and requestDeferredClientJoin read it from threads other than the
     * render thread that sets it.
     */
    private volatile boolean clientJoined;
    private boolean afterServerSetupDone;
    /** Set while a world is being created and its integrated server constructed. */
    private volatile boolean serverConstructionInProgress;
    /**
     * Set for the duration of a join on the render thread; a nested joinWorld reached while the
     * join pumps client tasks sees it and returns instead of starting a second join.
     */
    private volatile boolean joinInProgress;
    /**
     * Lets a creator that is not activeGenerator still pass canGenerateWorld while it builds
     * servers in the background for a coming seed change.
     */
    private volatile boolean queueOnlyPregen;
    /**
     * At most one pending pregen; replaced by beginSeedChangePregeneration and taken or discarded
     * by consumeSeedChangePregen and clearSeedChangePregeneration, each of which empties the slot
     * before acting.
     */
    private static volatile WorldCreator seedChangePregen;
    /**
     * Keeps repeated requestDeferredClientJoin calls from posting more than one join task until
     * the posted one finishes.
     */
    private volatile boolean deferredJoinScheduled;

    public static WorldCreator getInstance() {
        return LAST_INSTANCE;
    }

    /** Hop to render thread and start world gen. */
    public static void scheduleStartOnRenderThread(WorldCreator creator) {
        WorldStartScheduler.schedule(creator);
    }

    /** Like {@link #scheduleStartOnRenderThread(WorldCreator)} with a callback after {@link WorldCreator#start()}. */
    public static void scheduleStartOnRenderThread(WorldCreator creator, Runnable onComplete) {
        WorldStartScheduler.schedule(creator, onComplete);
    }

    /**
     * Loads shared integrated-server resources on the render thread (registry reload, pack manager).
     */
    public static void prewarmClientResourcesAsync() {
        // Returns at once if a prewarm already succeeded or the client is missing; the
        // compare-and-set below admits only one caller at a time.
        if (sharedResourcesPrewarmed || CLIENT == null) {
            return;
        }
        if (!PREWARMING.compareAndSet(false, true)) {
            return;
        }
        // An executor thread posts the work to the render thread and waits on the gate up to 120
        // seconds, so the caller never blocks; a timeout is logged as interrupted, yet the posted
        // task may still run later and mark success.
        MCSRRankedSimulatorClient.THREAD_EXECUTOR.submit(() -> {
            try {
                CompletableFuture<Void> gate = new CompletableFuture<>();
                CLIENT.execute(() -> {
                    try {
                        getInstance().warmSharedIntegratedResources();
                        sharedResourcesPrewarmed = true;
                        MCSRRankedSimulatorMod.LOGGER.info("[WorldCreator] Integrated server resources prewarmed");
                    } catch (Exception e) {
                        MCSRRankedSimulatorMod.LOGGER.warn("[WorldCreator] Integrated server prewarm failed", e);
                    } finally {
                        gate.complete(null);
                    }
                });
                gate.get(120L, TimeUnit.SECONDS);
            } catch (Exception e) {
                MCSRRankedSimulatorMod.LOGGER.warn("[WorldCreator] Integrated server prewarm interrupted", e);
            } finally {
                // Cleared whatever the outcome, so a failed or timed-out prewarm can be retried by
                // a later call.
                PREWARMING.set(false);
            }
        });
    }

    /**
     * Runs the same first steps as a world build (auth services, the default-datapack manager, its
     * method_29475 call, then waiting out any client resource reload) so the shared pieces already
     * exist when the first world is created.
     */
    private void warmSharedIntegratedResources() throws Exception {
        initAuthServices();
        WorldResourceManager manager = ensureSharedResourceManager(DEFAULT_DATAPACKS);
        manager.getServerResourceManager().method_29475();
        pumpClientUntilResourceReloadDone();
    }

    /**
     * Package-private; instances come from WorldCreatorBuilder, and values are stored as given
     * without checks.
     */
    WorldCreator(
            long overworldSeed,
            long netherSeed,
            long theEndSeed,
            long rngSeed,
            int serverCount,
            int queuePriority,
            boolean spectate,
            class_1934 defaultGameMode,
            boolean hardcore,
            boolean allowCommands,
            TimerInitializer timerConsumer,
            DataPacksModifier dataPacksModifier,
            Runnable afterServerSetup,
            Runnable beforeReset,
            Runnable beforeLeave,
            Consumer<class_1928> gameRulesConsumer,
            Consumer<WorldCreator> beforeJoin,
            boolean deferClientJoin
    ) {
        this.overworldSeed = overworldSeed;
        this.netherSeed = netherSeed;
        this.theEndSeed = theEndSeed;
        this.rngSeed = rngSeed;
        this.serverCount = serverCount;
        this.queuePriority = queuePriority;
        this.spectate = spectate;
        this.defaultGameMode = defaultGameMode;
        this.hardcore = hardcore;
        this.allowCommands = allowCommands;
        this.timerConsumer = timerConsumer;
        this.dataPacksModifier = dataPacksModifier;
        this.afterServerSetup = afterServerSetup;
        this.beforeReset = beforeReset;
        this.beforeLeave = beforeLeave;
        this.gameRulesConsumer = gameRulesConsumer;
        this.beforeJoin = beforeJoin;
        this.deferClientJoin = deferClientJoin;
    }

    public WorldServerInfo getCurrentServer() {
        return currentServer.get();
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isResetting() {
        return resetting;
    }

    public boolean isClientJoined() {
        return clientJoined;
    }

    public boolean isServerConstructionInProgress() {
        return serverConstructionInProgress;
    }

    public boolean isJoinInProgress() {
        return joinInProgress;
    }

    public WorldCacheStatus getCacheStatus() {
        return cacheStatus;
    }

    public List<class_1923> getCachedStrongholds() {
        return cachedStrongholds;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through
     * getCachedStrongholds.
     */
    public void updateCachedStrongholds(List<class_1923> strongholds) {
        this.cachedStrongholds = strongholds;
    }

    /**
     * Entries are keyed by the dimension's key string and the packed chunk position; a second call
     * for the same chunk replaces the earlier tag.
     */
    public void addCachedChunk(class_1923 chunkPos, class_2791 chunk, class_3218 world) {
        String registryKey = world.method_27983().toString();
        cachedChunkMap.computeIfAbsent(registryKey, k -> new ConcurrentHashMap<>())
                .put(chunkPos.method_8324(), class_2852.method_12410(world, chunk));
    }

    /**
     * Null when the dimension has no entries yet or the chunk was never cached.
     */
    public class_2487 getCachedChunkTag(class_1923 chunkPos, class_3218 world) {
        Map<Long, class_2487> map = cachedChunkMap.get(world.method_27983().toString());
        return map == null ? null : map.get(chunkPos.method_8324());
    }

    /**
     * True only for servers whose level name came from this creator since its last shutdown;
     * matching is by name, not by server identity.
     */
    public boolean isInCreator(MinecraftServer server) {
        return levelNameSet.contains(server.method_27728().method_150());
    }

    /** True for staging integrated servers in the local match creator queue. */
    public boolean isQueuedPregenServer(class_1132 server) {
        // Matches by identity against servers still waiting in the queue; a server the client
        // already joined has been removed from that list, so it returns false for it.
        if (server == null) {
            return false;
        }
        for (WorldServerInfo info : serverInfoList) {
            if (info.getServer() == server) {
                return true;
            }
        }
        return false;
    }

    public void setEnableCheat(boolean enableCheat) {
        this.enableCheat = enableCheat;
    }

    public void start() {
        // LAST_INSTANCE is never null, so this always shuts down the previous creator, even when
        // it is this one being restarted, then waits up to 8 seconds for the client's old server
        // to finish.
        if (LAST_INSTANCE != null) {
            LAST_INSTANCE.shutdown();
            waitForPreviousSessionReleased(8_000L);
        }
        MCSRRankedSimulatorMod.LOGGER.info("[WorldCreator] Start creating worlds...");
        // Both slots must point here, and running must be true, before createWorld, since
        // canGenerateWorld would otherwise skip the build.
        LAST_INSTANCE = this;
        activeGenerator = this;
        cacheStatus = WorldCacheStatus.CACHING;
        openLoadingScreen();
        // While a ranked match is preparing, the vanilla progress screen is skipped and the match
        // waiting screen is shown instead.
        if (shouldSuppressVanillaLoadingScreen()) {
            MatchBeginHelper.openWaitingScreenIfNeeded(CLIENT);
        }
        running = true;
        clientJoined = false;
        afterServerSetupDone = false;
        // Builds the first world on the calling thread; its server is appended to serverInfoList
        // by the factory and stays there until a join takes it.
        createWorld();
        // With deferred joining, the first server waits in the queue until
        // requestDeferredClientJoin or joinClientWorldIfNeeded joins it, and afterServerSetup runs
        // only then.
        if (!deferClientJoin) {
            runAfterServerSetupOnce();
            clientJoined = joinWorld();
        }
        // Set before the queue threads start; each one they start resets it to NONE.
        cacheStatus = WorldCacheStatus.READY;
        scheduleQueueWorldGeneration();
    }

    /**
     * Starts up to serverCount queue threads one after another; the builds themselves run in
     * sequence because createWorld takes CREATE_WORLD_LOCK. The loop stops early if this creator
     * loses the right to generate.
     */
    private void scheduleQueueWorldGeneration() {
        if (serverCount <= 0) {
            return;
        }
        for (int i = 0; i < serverCount; i++) {
            if (!canGenerateWorld()) {
                return;
            }
            cacheStatus = WorldCacheStatus.NONE;
            createQueue();
        }
    }

    /**
     * Guards afterServerSetup so it runs once between the flag being cleared by start or reseed
     * and its next clearing, whichever join path gets there first.
     */
    private void runAfterServerSetupOnce() {
        if (afterServerSetupDone) {
            return;
        }
        afterServerSetupDone = true;
        afterServerSetup.run();
    }

    public void stopWorld() {
        stopWorld(false);
    }

    public void stopWorldFast() {
        stopWorld(true);
    }

    /**
     * Re-posts to the render thread when needed; leaves the world before exiting replay and
     * shutting down, so the client is detached before its server is stopped.
     */
    private void stopWorld(boolean fastExit) {
        if (!CLIENT.method_18854()) {
            CLIENT.execute(() -> stopWorld(fastExit));
            return;
        }
        leaveWorld(fastExit);
        MCSRRankedSimulatorClient.exitReplay();
        shutdown(fastExit);
    }

    public void shutdown() {
        shutdown(false);
    }

    /**
     * running is cleared first so queue threads and the server factory stop registering new
     * servers; the current server slot is emptied before its stop is scheduled, and every stop
     * runs on the executor.
     */
    private void shutdown(boolean asyncServerStop) {
        MCSRRankedSimulatorMod.LOGGER.info("[WorldCreator] Shutdown all servers...");
        running = false;
        if (activeGenerator == this) {
            activeGenerator = null;
        }
        interruptQueueThreads();
        cacheStatus = WorldCacheStatus.NONE;
        cachedChunkMap.clear();
        cachedStates = null;
        levelNameSet.clear();
        WorldServerInfo active = getCurrentServer();
        if (active != null) {
            class_1132 server = active.getServer();
            currentServer.set(null);
            scheduleServerStop(server, true);
        } else {
            currentServer.set(null);
        }
        for (WorldServerInfo info : new ArrayList<>(serverInfoList)) {
            scheduleServerStop(info.getServer(), true);
        }
        serverInfoList.clear();
    }

    /**
     * Drop queued integrated servers, keeping the current one.
     */
    public void shutdownBackgroundServers() {
        // Does nothing when this creator is not running; otherwise the current server and the
        // running state are kept.
        if (!running) {
            return;
        }
        MCSRRankedSimulatorMod.LOGGER.info("[WorldCreator] Stopping background queue servers...");
        discardQueuedWorlds();
    }

    /**
     * Stops building and drops every queued server but leaves running, activeGenerator and
     * currentServer unchanged, so new queue builds can start right after.
     */
    private void discardQueuedWorlds() {
        interruptQueueThreads();
        for (WorldServerInfo info : new ArrayList<>(serverInfoList)) {
            scheduleServerStop(info.getServer(), true);
        }
        serverInfoList.clear();
    }

    /**
     * Polls the current creator's queue threads every 50 ms until none is alive or the timeout
     * passes; for example 1000 ms allows about 20 polls. An interrupt returns early with the flag
     * restored, and a seed-change pregen's threads are not checked.
     */
    public static void awaitIdleGeneration(long timeoutMs) {
        long deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(timeoutMs);
        while (System.nanoTime() < deadline) {
            boolean busy = false;
            WorldCreator creator = LAST_INSTANCE;
            if (creator != null) {
                for (Thread thread : creator.queueThreads) {
                    if (thread.isAlive()) {
                        busy = true;
                        break;
                    }
                }
            }
            if (!busy) {
                return;
            }
            try {
                Thread.sleep(50L);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        MCSRRankedSimulatorMod.LOGGER.warn("[WorldCreator] Timed out waiting for queue generation threads");
    }

    /**
     * A Java interrupt only sets a flag or breaks blocking waits, so a build that ignores it keeps
     * going; clearing the list still makes the join waits stop waiting for it.
     */
    private void interruptQueueThreads() {
        for (Thread thread : queueThreads) {
            thread.interrupt();
        }
        queueThreads.clear();
    }

    /**
     * A creator may build worlds only while running and either active or flagged as a seed-change
     * pregen.
     */
    private boolean canGenerateWorld() {
        return running && (activeGenerator == this || queueOnlyPregen);
    }

    /** True when this pregen instance was built for the same dimension seeds. */
    public boolean matchesSeeds(long ow, long ne, long end, long rng) {
        // Exact equality on all four seeds.
        return overworldSeed == ow
                && netherSeed == ne
                && theEndSeed == end
                && rngSeed == rng;
    }

    /**
     * Async background queue for a pending seed change (does not replace {@link #activeGenerator}).
     */
    public static void beginSeedChangePregeneration(
            OnlineMatch match,
            long ow,
            long ne,
            long end,
            long rng,
            int queueSize,
            int queuePriority
    ) {
        // Any earlier pregen is shut down first, even when the new request then returns without
        // building; an overworld seed of 0 or a queue size of 0 or less builds nothing.
        clearSeedChangePregeneration();
        if (match == null || ow == 0L || queueSize <= 0) {
            return;
        }
        final class_310 client = CLIENT;
        if (client == null) {
            return;
        }
        // Built on the executor so the caller returns at once. running and queueOnlyPregen are set
        // by hand because this creator is never started and is not activeGenerator, and
        // createQueue checks both.
        MCSRRankedSimulatorClient.THREAD_EXECUTOR.submit(() -> {
            try {
                WorldCreator pregen = SimWorldStarter.buildMatchWorldCreator(
                        client, match, ow, ne, end, rng, queueSize, queuePriority, () -> {});
                pregen.queueOnlyPregen = true;
                pregen.running = true;
                // Stored before its queue threads start, so a clear or consume can stop them.
                seedChangePregen = pregen;
                // Starts a single queue thread, so one server is built here; the size check that
                // follows only sees a server added before it runs.
                pregen.createQueue();
                if (!pregen.serverInfoList.isEmpty()) {
                    MCSRRankedSimulatorMod.LOGGER.info(
                            "[WorldCreator] seed change pregen ready (queue={})", pregen.serverInfoList.size());
                }
            } catch (Throwable t) {
                MCSRRankedSimulatorMod.LOGGER.warn("[WorldCreator] seed change pregen failed", t);
            }
        });
    }

    public static void clearSeedChangePregeneration() {
        // Empties the slot before stopping so a concurrent consume cannot take a creator that is
        // being shut down.
        WorldCreator pregen = seedChangePregen;
        seedChangePregen = null;
        if (pregen != null) {
            pregen.queueOnlyPregen = false;
            pregen.running = false;
            pregen.shutdown(true);
        }
    }

    /**
     * Hands back the pregen only if it was built for exactly these seeds and has at least one
     * server ready; for example a pregen for (1, 2, 3, 4) asked for (1, 2, 3, 5) is shut down,
     * null is returned and the caller builds a new creator. The flag is cleared because the
     * returned creator will become activeGenerator.
     */
    private static WorldCreator consumeSeedChangePregen(long ow, long ne, long end, long rng) {
        WorldCreator pregen = seedChangePregen;
        seedChangePregen = null;
        if (pregen != null && pregen.matchesSeeds(ow, ne, end, rng) && !pregen.serverInfoList.isEmpty()) {
            pregen.queueOnlyPregen = false;
            return pregen;
        }
        if (pregen != null) {
            pregen.queueOnlyPregen = false;
            pregen.running = false;
            pregen.shutdown(true);
        }
        return null;
    }

    /**
     * Swap the active generator to the given seeds and join the new world on the render thread.
     * Uses the seed-change pregen queue when it was built for the same seeds.
     */
    public static void reseedForActiveMatch(
            OnlineMatch match,
            long ow,
            long ne,
            long end,
            long rng,
            int queueSize,
            int queuePriority
    ) {
        // Same as the full overload with an empty fade-out callback.
        reseedForActiveMatch(match, ow, ne, end, rng, queueSize, queuePriority, () -> {});
    }

    /**
     * @param afterJoinFadeOut run after the new queue is started and before the join; may be null.
     */
    public static void reseedForActiveMatch(
            OnlineMatch match,
            long ow,
            long ne,
            long end,
            long rng,
            int queueSize,
            int queuePriority,
            Runnable afterJoinFadeOut
    ) {
        // A missing client or match makes this a no-op; all real work is posted to the render
        // thread.
        final class_310 client = CLIENT;
        if (client == null || match == null) {
            return;
        }
        Runnable fadeOut = afterJoinFadeOut != null ? afterJoinFadeOut : () -> {};
        client.execute(() -> {
            MCSRRankedSimulatorMod.LOGGER.info(
                    "[WorldCreator] seed change reseed ow={} ne={}",
                    ow,
                    ne);
            // Pause screens and replay are closed before any world is left.
            RankedScreenNavigation.dismissPauseScreensBeforeWorldLeave(client);
            MCSRRankedSimulatorClient.exitReplay();

            WorldCreator previous = getInstance();
            // A matching pregen saves building the first world; otherwise a new creator is built,
            // and an IllegalStateException there unblocks the match and ends the seed-change
            // pipeline without touching the current world.
            WorldCreator next = consumeSeedChangePregen(ow, ne, end, rng);
            if (next == null) {
                try {
                    next = SimWorldStarter.buildMatchWorldCreator(
                            client, match, ow, ne, end, rng, queueSize, queuePriority, fadeOut);
                } catch (IllegalStateException e) {
                    MCSRRankedSimulatorMod.LOGGER.error(
                            "[WorldCreator] seed change reseed aborted",
                            e);
                    match.setBlockBehaviors(false);
                    MatchFlowHandlers.onSeedChangeReseedFinished();
                    LocalRankedSimulator.getInstance().clearSeedChangePipeline();
                    return;
                }
            }

            // Held for the whole swap and cleared in finally, whether the swap succeeds or throws.
            SimCompatibleWorker.setFastResetActivate(true);
            try {
                WorldSessionTeardown.cancelSideEffects();
                // The old creator is torn down only if it is still running and is not the creator
                // being installed.
                if (previous != null && previous.isRunning() && previous != next) {
                    previous.leaveWorldFast();
                    previous.shutdown(true);
                }

                // Installed as last instance and active generator before createQueue, because
                // canGenerateWorld checks activeGenerator.
                LAST_INSTANCE = next;
                activeGenerator = next;
                next.running = true;
                next.clientJoined = false;
                next.afterServerSetupDone = false;
                next.beforeReset.run();
                next.currentServer.set(null);
                // Starts one queue build; if the pregen already holds a server, the join below
                // takes that one at once, otherwise it waits for this build.
                next.createQueue();
                fadeOut.run();
                // Marked done before joining so runAfterServerSetupOnce skips afterServerSetup for
                // this creator; the fade-out callback has already run.
                next.afterServerSetupDone = true;
                // A failed join is turned into an exception so the catch below applies the same
                // cleanup as any other failure; that cleanup stops next but does not reinstate the
                // previous creator.
                if (!next.joinWorld()) {
                    throw new IllegalStateException("seed change joinWorld returned false");
                }
                next.clientJoined = true;
                next.cacheStatus = WorldCacheStatus.READY;
                // The refill runs only when a queue size was requested;
                // scheduleQueueWorldGeneration itself counts with serverCount.
                if (queueSize > 0) {
                    next.scheduleQueueWorldGeneration();
                }
                MatchBeginHelper.openWaitingScreenIfNeeded(client);
                clearTransitionOverlay();
                ensureRankedWorldSessionActive();
            } catch (Throwable t) {
                MCSRRankedSimulatorMod.LOGGER.error("[WorldCreator] seed change reseed failed", t);
                match.setBlockBehaviors(false);
                MatchFlowHandlers.onSeedChangeReseedFinished();
                LocalRankedSimulator.getInstance().clearSeedChangePipeline();
                if (next != null) {
                    next.running = false;
                }
            } finally {
                SimCompatibleWorker.setFastResetActivate(false);
            }
        });
    }

    /**
     * Null servers and those for which method_3750 already reports true are skipped; background
     * stops go to the shared executor, otherwise the stop runs on the calling thread.
     */
    private void scheduleServerStop(class_1132 server, boolean background) {
        if (server == null || server.method_3750()) {
            return;
        }
        Runnable stop = () -> stopServerGracefully(server);
        if (background) {
            MCSRRankedSimulatorClient.THREAD_EXECUTOR.submit(stop);
        } else {
            stop.run();
        }
    }

    /**
     * Pending tasks are dropped first, then method_3747(false) is called on the server's own
     * thread: directly if already there, otherwise posted with server.execute. Failures are
     * logged, not thrown.
     */
    private void stopServerGracefully(class_1132 server) {
        if (server == null || server.method_3750()) {
            return;
        }
        stopServerTasks(server);
        MCSRRankedSimulatorMod.LOGGER.info("[WorldCreator] Stopping '{}'...", levelName(server));
        try {
            if (server.method_3777() == Thread.currentThread()) {
                if (!server.method_3750()) {
                    server.method_3747(false);
                }
                return;
            }
            server.execute(() -> {
                try {
                    if (!server.method_3750()) {
                        server.method_3747(false);
                    }
                } catch (Exception e) {
                    MCSRRankedSimulatorMod.LOGGER.warn("[WorldCreator] Stop failed for '{}'", levelName(server), e);
                }
            });
        } catch (Exception e) {
            MCSRRankedSimulatorMod.LOGGER.warn("[WorldCreator] Failed to schedule stop for '{}'", levelName(server), e);
        }
    }

    /**
     * Only servers that implement ServerTaskClearer are affected; others pass through unchanged.
     */
    private static void stopServerTasks(MinecraftServer server) {
        if (server instanceof ServerTaskClearer) {
            ((ServerTaskClearer) server).ranked$stopAllTasks();
        }
    }

    public void leaveWorld() {
        leaveWorld(false);
    }

    public void leaveWorldFast() {
        leaveWorld(true);
    }

    /**
     * Re-posts to the render thread when needed. It handles three cases: a server with no client
     * world but a connection whose method_2872().method_10758() is true, a loaded client world, or
     * only a server; each drops the client's server reference without stopping the server, which
     * callers schedule separately.
     */
    private void leaveWorld(boolean fastExit) {
        if (!CLIENT.method_18854()) {
            CLIENT.execute(() -> leaveWorld(fastExit));
            return;
        }
        MCSRRankedSimulatorMod.LOGGER.info("[WorldCreator] leaving the server...");
        // A reset or swap that already holds the flag keeps it after the leave.
        boolean fastResetHeld = SimCompatibleWorker.isFastResetActive();
        SimCompatibleWorker.setFastResetActivate(true);
        class_1132 server = CLIENT.method_1576();
        class_638 world = CLIENT.field_1687;
        MinecraftClientAccess access = (MinecraftClientAccess) CLIENT;
        if (server != null && world == null && CLIENT.method_1562() != null && CLIENT.method_1562().method_2872().method_10758()) {
            stopServerTasks(server);
            access.setServer(null);
        } else if (world != null) {
            // The screen is chosen from match state before pause screens are closed and before the
            // connection is torn down.
            class_437 disconnectScreen = resolveMatchDisconnectScreen();
            RankedScreenNavigation.dismissPauseScreensBeforeWorldLeave(CLIENT);
            world.method_8525();
            // Queued client tasks are cancelled before method_2868 runs and before the
            // connection's handler is set to null.
            class_634 connection = CLIENT.method_1562();
            if (connection != null) {
                ((ClientLeaveHelper) CLIENT).mcsrranked$cancelClientTasks();
                connection.method_2868();
                connection.method_2872().method_10747(null);
            }
            // With an integrated server present, the disconnect screen is opened directly before
            // tasks are stopped and the server reference dropped; method_18096 then runs with the
            // same screen.
            if (server != null) {
                RankedScreenNavigation.openScreenDirect(CLIENT, disconnectScreen);
                stopServerTasks(server);
                access.setServer(null);
            }
            CLIENT.method_18096(disconnectScreen);
        } else if (server != null) {
            stopServerTasks(server);
            access.setServer(null);
        }
        SimCompatibleWorker.setFastResetActivate(fastResetHeld);
        // Runs on every branch, including when neither a world nor a server was present.
        resetClientWorldState();
    }

    /** Drop cached dimensions/player keyed to the previous integrated server session. */
    private static void resetClientWorldState() {
        ((ClientLeaveHelper) CLIENT).mcsrranked$resetWorldCache();
    }

    /**
     * The match waiting screen is chosen during START_GEN, a seed-change restart, or RUNNING
     * before the timer starts; in every other case, including no match, a class_424 with the
     * "menu.working" translation key is used.
     */
    private static class_437 resolveMatchDisconnectScreen() {
        return MCSRRankedSimulatorClient.getOnlineMatch()
                .map(match ->
                        match.getStatus() == MatchStatus.START_GEN
                                || match.isSeedChangeRestart()
                                || (match.getStatus() == MatchStatus.RUNNING && !match.isTimerStarted()))
                .orElse(false)
                ? new MatchWaitingScreen()
                : new class_424(new class_2588("menu.working"));
    }

    /** Leave the current world and join a freshly queued one, on the render thread. */
    public void resetWorld() {
        // Re-posts to the render thread, then returns without effect unless a current server, a
        // client world, a connection and its method_2890 value all exist and no reset is under
        // way.
        if (!CLIENT.method_18854()) {
            CLIENT.execute(this::resetWorld);
            return;
        }
        if (getCurrentServer() == null) return;
        if (CLIENT.field_1687 == null) return;
        if (CLIENT.method_1562() == null) return;
        if (CLIENT.method_1562().method_2890() == null) return;
        if (resetting) return;

        RankedScreenNavigation.dismissPauseScreensBeforeWorldLeave(CLIENT);
        MCSRRankedSimulatorMod.LOGGER.info("[WorldCreator] resetting the server...");
        // When SimClientUtils says the timer should survive, the elapsed time is stored for the
        // next join, which then skips timerConsumer and passes this value on.
        resetPreservedElapsedMs = SimClientUtils.shouldPreserveTimerOnWorldJoin()
                ? SimClientUtils.resolveElapsedMsBeforeWorldJoin()
                : -1L;
        resetting = true;
        // Captured before leaving, since the slot is cleared below and the reference is needed to
        // stop that server.
        WorldServerInfo retiring = getCurrentServer();
        try {
            SimCompatibleWorker.setFastResetActivate(true);
            WorldSessionTeardown.cancelSideEffects();
            // Order: leave, close working screens, stop the retiring server in the background,
            // clear the slot, discard the queue, run beforeReset, and only then start a fresh
            // build for the join to take.
            leaveWorld();
            RankedScreenNavigation.dismissWorkingScreen(CLIENT);
            RankedScreenNavigation.openScreenDirect(CLIENT, null);
            if (retiring != null) {
                scheduleServerStop(retiring.getServer(), true);
            }
            currentServer.set(null);
            discardQueuedWorlds();
            beforeReset.run();
            createQueue();
            // If the queued join fails, the queue is discarded again and a world is built
            // synchronously on the render thread for one more join attempt; a second failure is
            // only logged.
            if (!joinWorld()) {
                MCSRRankedSimulatorMod.LOGGER.warn("[WorldCreator] resetWorld queue join failed; retry sync createWorld");
                discardQueuedWorlds();
                createWorld();
                if (joinWorld()) {
                    clientJoined = true;
                    runAfterServerSetupOnce();
                } else {
                    MCSRRankedSimulatorMod.LOGGER.error("[WorldCreator] resetWorld join failed");
                }
            } else {
                clientJoined = true;
                runAfterServerSetupOnce();
            }
            // Runs after either join outcome; a throw skips it and only unblocks the match, while
            // finally clears resetting and the fast-reset flag in every case.
            clearTransitionOverlay();
            ensureRankedWorldSessionActive();
        } catch (Throwable t) {
            MCSRRankedSimulatorMod.LOGGER.error("[WorldCreator] resetWorld failed", t);
            MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(m -> m.setBlockBehaviors(false));
        } finally {
            resetting = false;
            SimCompatibleWorker.setFastResetActivate(false);
        }
    }

    /**
     * Each call starts one named thread that builds one world; errors are logged only while
     * generation is still allowed, so a failure after a shutdown stays quiet. The thread removes
     * itself from queueThreads however it ends.
     */
    private void createQueue() {
        if (!canGenerateWorld()) {
            return;
        }
        MCSRRankedSimulatorMod.LOGGER.info("[WorldCreator] creating new queue...");
        Thread thread = new Thread(() -> {
            try {
                if (canGenerateWorld()) {
                    createWorld();
                }
            } catch (Throwable e) {
                if (canGenerateWorld()) {
                    MCSRRankedSimulatorMod.LOGGER.error("[WorldCreator] queue create failed", e);
                }
            } finally {
                queueThreads.remove(Thread.currentThread());
            }
        }, "Queue Server #" + serverIndex.getAndIncrement());
        // A priority outside Java's allowed range makes setPriority throw before the thread is
        // registered or started.
        thread.setPriority(queuePriority);
        queueThreads.add(thread);
        thread.start();
    }

    /** Schedule a client join on the render thread; false if one is already running, pending or not possible. */
    public boolean requestDeferredClientJoin() {
        // Refuses when already joined, stopped, already scheduled, without a client, or while a
        // build or join is in progress; true means a join task was posted, not that the join
        // succeeded.
        if (clientJoined || !running || deferredJoinScheduled || CLIENT == null
                || serverConstructionInProgress || joinInProgress) {
            return false;
        }
        deferredJoinScheduled = true;
        CLIENT.execute(() -> {
            try {
                joinClientWorldIfNeeded();
            } finally {
                deferredJoinScheduled = false;
            }
        });
        return true;
    }

    /** Wait for a queued server and join it, unless the client already joined or a join is under way. */
    public void joinClientWorldIfNeeded() {
        // Re-posts to the render thread. Returns quietly when no server is queued once no queue
        // thread remains, and sets clientJoined and runs afterServerSetup only after a successful
        // join.
        if (!CLIENT.method_18854()) {
            CLIENT.execute(this::joinClientWorldIfNeeded);
            return;
        }
        if (clientJoined || !running || serverConstructionInProgress || joinInProgress) {
            return;
        }
        // Pumps the client while a queue thread may still add a server. shutdown ends the wait by
        // clearing running.
        while (serverInfoList.isEmpty() && running && !queueThreads.isEmpty()) {
            pumpClientTickSafe();
        }
        if (serverInfoList.isEmpty()) {
            return;
        }
        if (joinWorld()) {
            clientJoined = true;
            runAfterServerSetupOnce();
        }
    }

    /**
     * Re-posts to the render thread; unless a ranked match is preparing, calls method_18099 and
     * then opens a fresh class_435 directly.
     */
    private void openLoadingScreen() {
        if (!CLIENT.method_18854()) {
            CLIENT.execute(this::openLoadingScreen);
            return;
        }
        if (shouldSuppressVanillaLoadingScreen()) {
            return;
        }
        CLIENT.method_18099();
        class_435 progress = new class_435();
        RankedScreenNavigation.openScreenDirect(CLIENT, progress);
    }

    public static void clearTransitionOverlay() {
        // Only an overlay of the RankedTransitionOverlay type is removed; any other overlay stays.
        if (CLIENT != null && CLIENT.method_18506() instanceof RankedTransitionOverlay) {
            CLIENT.method_18502(null);
        }
    }

    /** True while the ranked match is counting down, generating, or running without a started timer. */
    public static boolean isRankedMatchPreparingNow() {
        // No match counts as not preparing.
        return MCSRRankedSimulatorClient.getOnlineMatch()
                .map(WorldCreator::isRankedMatchPreparing)
                .orElse(false);
    }

    /** Suppress vanilla loading screens while the ranked match is preparing. */
    private static boolean shouldSuppressVanillaLoadingScreen() {
        return isRankedMatchPreparingNow();
    }

    /** Public access to {@link #isRankedMatchPreparing(OnlineMatch)}. */
    public static boolean isRankedMatchPreparingPublic(OnlineMatch match) {
        return isRankedMatchPreparing(match);
    }

    /**
     * True while the active Ranked START_GEN integrated world is loading its spawn area.
     */
    public static boolean isActiveRankedGenerationTracker(class_3953 tracker) {
        // Needs all of: a tracker, a match in START_GEN, and the current creator owning that
        // tracker.
        if (tracker == null) {
            return false;
        }
        if (!MCSRRankedSimulatorClient.getOnlineMatch()
                .map(m -> m.getStatus() == MatchStatus.START_GEN)
                .orElse(false)) {
            return false;
        }
        WorldCreator creator = getInstance();
        return creator != null && creator.tracksGenerationProgress(tracker);
    }

    /** True if {@code tracker} is the current or queued start-gen server's chunk tracker. */
    public boolean tracksGenerationProgress(class_3953 tracker) {
        // Compares by identity with the current server's tracker and each queued server's; a
        // stopped creator matches nothing.
        if (!running || tracker == null) {
            return false;
        }
        WorldServerInfo current = getCurrentServer();
        if (current != null && current.getTracker() == tracker) {
            return true;
        }
        for (WorldServerInfo info : serverInfoList) {
            if (info.getTracker() == tracker) {
                return true;
            }
        }
        return false;
    }

    /** Vanilla world-load / generation screens. */
    public static boolean isVanillaLoadingScreen(class_437 screen) {
        // Covers the screens this class itself opens around loading: class_435 from
        // openLoadingScreen, class_3928 during joins and class_424 on leaving, plus class_434.
        return screen instanceof class_435
                || screen instanceof class_3928
                || screen instanceof class_434
                || screen instanceof class_424;
    }

    /**
     * Preparing means COUNTDOWN, START_GEN, or RUNNING with the timer not yet started; null is not
     * preparing.
     */
    private static boolean isRankedMatchPreparing(OnlineMatch match) {
        if (match == null) {
            return false;
        }
        MatchStatus status = match.getStatus();
        return status == MatchStatus.COUNTDOWN
                || status == MatchStatus.START_GEN
                || (status == MatchStatus.RUNNING && !match.isTimerStarted());
    }

    /** Joins the client if needed and, during START_GEN, reports the pre-match world as ready. */
    public static void signalRankedServerReadyForCountdown() {
        // Re-posts to the render thread and acts only while a match is preparing. If the client
        // has not joined, a deferred join is requested; when that join has not completed by the
        // next check, the method returns and readiness is reported by a later call once joined.
        if (CLIENT == null) {
            return;
        }
        if (!CLIENT.method_18854()) {
            CLIENT.execute(WorldCreator::signalRankedServerReadyForCountdown);
            return;
        }
        if (!shouldSuppressVanillaLoadingScreen()) {
            return;
        }
        WorldCreator creator = getInstance();
        if (creator == null) {
            return;
        }
        if (!creator.isClientJoined() && creator.isRunning()) {
            creator.requestDeferredClientJoin();
        }
        if (!creator.isClientJoined()) {
            return;
        }
        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            // Only START_GEN reports the pre-match world; other preparing states stop after the
            // join request.
            if (match.getStatus() != MatchStatus.START_GEN) {
                return;
            }
            MatchBeginHelper.openWaitingScreenIfNeeded(CLIENT);
            clearTransitionOverlay();
            WorldGenProgressReporter.reportComplete();
            MatchFlowHandlers.onPreMatchWorldReady(match);
        });
    }

    /**
     * Plain one-frame sleep, used between old-world deletions and in waits that are not on the
     * render thread.
     */
    private static void awaitTick() {
        sleepOneFrame();
    }

    /**
     * 16 ms is about one frame at 60 frames per second. An interrupt ends the sleep early and
     * restores the flag, so later sleeps return at once and callers' loops keep going without
     * pausing.
     */
    private static void sleepOneFrame() {
        try {
            Thread.sleep(16L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Wait for a lingering integrated server to stop. */
    private static void waitForPreviousSessionReleased(long timeoutMs) {
        // Waits until the client has no server or method_3750 reports true for it. On the render
        // thread it pumps directly; elsewhere it posts a pump and waits up to 50 ms for it, then
        // sleeps a frame each round, so 8000 ms allows at most 500 rounds.
        if (CLIENT == null) {
            return;
        }
        long deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(timeoutMs);
        while (System.nanoTime() < deadline) {
            class_1132 lingering = CLIENT.method_1576();
            if (lingering == null || lingering.method_3750()) {
                return;
            }
            if (CLIENT.method_18854()) {
                pumpClientTickSafe();
            } else {
                CountDownLatch latch = new CountDownLatch(1);
                CLIENT.execute(() -> {
                    try {
                        pumpClientTickSafe();
                    } finally {
                        latch.countDown();
                    }
                });
                try {
                    latch.await(50L, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
            sleepOneFrame();
        }
        MCSRRankedSimulatorMod.LOGGER.warn("[WorldCreator] timed out waiting for previous integrated server to stop");
    }

    /**
     * Per-thread flag so a pump started from inside a pump, for example by a client task run
     * during mcsrranked$runTasks, only sleeps a frame instead of ticking again.
     */
    private static final ThreadLocal<Boolean> REENTRANT_CLIENT_PUMP = ThreadLocal.withInitial(() -> false);

    /** Keep the client ticking on the render thread while the server is being constructed. */
    private static void pumpClientTick() {
        pumpClientOnWorldThread();
    }

    /**
     * On the render thread it finishes any resource reload and ticks once; from another thread it
     * posts that work and waits at most 100 ms for it per call.
     */
    private static void pumpClientOnWorldThread() {
        if (CLIENT == null) {
            return;
        }
        if (CLIENT.method_18854()) {
            pumpClientUntilResourceReloadDone();
            pumpClientTickSafe();
            return;
        }
        CountDownLatch latch = new CountDownLatch(1);
        CLIENT.execute(() -> {
            try {
                pumpClientUntilResourceReloadDone();
                pumpClientTickSafe();
            } finally {
                latch.countDown();
            }
        });
        try {
            latch.await(100L, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** One reentry-guarded client tick on the render thread; elsewhere just sleeps a frame. */
    private static void pumpClientTickSafe() {
        // Off the render thread, or when already inside a pump on this thread, it only sleeps a
        // frame.
        if (CLIENT == null || !CLIENT.method_18854()) {
            sleepOneFrame();
            return;
        }
        if (Boolean.TRUE.equals(REENTRANT_CLIENT_PUMP.get())) {
            sleepOneFrame();
            return;
        }
        REENTRANT_CLIENT_PUMP.set(true);
        try {
            // Runs queued client tasks, then ticks the current screen and renders one frame
            // through the accessor's mcsrranked$render(false).
            MinecraftClientAccess access = (MinecraftClientAccess) CLIENT;
            ((ThreadExecutorAccess) CLIENT).mcsrranked$runTasks();
            WorldCreator creator = activeGenerator;
            class_437 screen = CLIENT.field_1755;
            // During a reset, a screen bound to the old player is aborted first and the screen
            // re-read, so the closed screen is not ticked.
            if (creator != null && creator.isResetting()
                    && RankedScreenNavigation.shouldAbortPlayerBoundScreen(CLIENT)) {
                RankedScreenNavigation.abortPlayerBoundScreenIfNeeded(CLIENT);
                screen = CLIENT.field_1755;
            }
            // Screen ticks are skipped while this creator builds a server, joins or resets, but a
            // frame is still rendered; pumpLoadingTick ticks the join's loading screen itself for
            // this reason.
            boolean skipScreenTick = creator != null
                    && (creator.serverConstructionInProgress
                    || creator.joinInProgress
                    || creator.isResetting());
            if (screen != null && !skipScreenTick) {
                screen.method_25393();
            }
            access.mcsrranked$render(false);
        } finally {
            REENTRANT_CLIENT_PUMP.set(false);
        }
    }

    /**
     * Ticks the given loading screen directly, since during a join pumpClientTickSafe skips screen
     * ticks, then pumps the client once.
     */
    private static void pumpLoadingTick(class_3928 loading) {
        if (loading != null) {
            loading.method_25393();
        }
        pumpClientTickSafe();
    }

    private static void pumpClientUntilResourceReloadDone() {
        // No-op off the render thread. Without a pending reload it ticks once; otherwise it pumps
        // and sleeps for up to 12000 rounds, at least 12000 × 16 ms ≈ 192 s, before warning and
        // returning with the reload still pending.
        if (CLIENT == null || !CLIENT.method_18854()) {
            return;
        }
        CompletableFuture<Void> pending = ((MinecraftClientAccess) CLIENT).mcsrranked$getResourceReloadFuture();
        if (pending == null) {
            pumpClientTickSafe();
            return;
        }
        int ticks = 0;
        while (ticks++ < 12_000 && !pending.isDone()) {
            pumpClientTickSafe();
            sleepOneFrame();
        }
        if (!pending.isDone()) {
            MCSRRankedSimulatorMod.LOGGER.warn("[WorldCreator] timed out waiting for client resource reload");
        }
    }

    /**
     * Starts the server through {@code MinecraftServer.method_29740} and rethrows any failure from the factory.
     */
    private static class_1132 startIntegratedServerWithClientPump(Function<Thread, class_1132> factory) throws Exception {
        // The factory's failure is recorded and rethrown as unchecked inside the wrapper; if
        // method_29740 still returns, the recorded throwable is rethrown here, checked exceptions
        // as themselves and anything else wrapped in RuntimeException.
        AtomicReference<Throwable> failure = new AtomicReference<>();
        Function<Thread, class_1132> wrapped = thread -> {
            try {
                return factory.apply(thread);
            } catch (Throwable t) {
                failure.set(t);
                if (t instanceof RuntimeException) {
                    throw (RuntimeException) t;
                }
                if (t instanceof Error) {
                    throw (Error) t;
                }
                throw new RuntimeException(t);
            }
        };
        class_1132 server = MinecraftServer.method_29740(wrapped);
        if (failure.get() != null) {
            Throwable t = failure.get();
            if (t instanceof Exception) {
                throw (Exception) t;
            }
            throw new RuntimeException(t);
        }
        return server;
    }

    private void createWorld() {
        // Checked before and again after taking the lock, because the lock may be held for a whole
        // world build and the creator can be shut down or replaced meanwhile.
        if (!canGenerateWorld()) {
            return;
        }
        synchronized (CREATE_WORLD_LOCK) {
            if (!canGenerateWorld()) {
                return;
            }
            createWorldLocked();
        }
    }

    private void createWorldLocked() {
        String newWorldName = String.format("mcsrranked #%s", randomWorldSuffix());
        MCSRRankedSimulatorMod.LOGGER.info("[WorldCreator] preparing world '{}'...", newWorldName);
        // Per-instance flag, cleared in finally so a failed build does not leave pumps skipping
        // screen ticks and join requests refused.
        serverConstructionInProgress = true;
        try {
            createWorldLockedInner(newWorldName);
        } finally {
            serverConstructionInProgress = false;
        }
    }

    private void createWorldLockedInner(String newWorldName) {
        // Release older slots before allocating a new integrated server.
        deleteOldWorlds();

        // The new name is pushed after old folders are trimmed, so the stack can hold four names
        // until the next build trims it back to three.
        CURRENT_WORLD_STACK.add(newWorldName);
        SimCompatibleWorker.disableAtumResetting();
        if (CLIENT.field_1724 != null) {
            CLIENT.field_1724.field_7514.field_7545 = 0;
        }
        class_1928 gameRules = new class_1928();
        gameRulesConsumer.accept(gameRules);
        // Copied into mutable lists since the default settings hold immutable lists; the modifier
        // edits these copies.
        List<String> enabled = Lists.newArrayList(DEFAULT_DATAPACKS.method_29547());
        List<String> disabled = Lists.newArrayList(DEFAULT_DATAPACKS.method_29550());
        dataPacksModifier.modify(enabled, disabled);
        class_5359 dataPackSettings = new class_5359(enabled, disabled);
        class_1934 mode = defaultGameMode != null ? defaultGameMode : class_1934.field_9215;
        class_1267 difficulty = RankedDifficultyPolicy.resolveCreateDifficulty(hardcore);
        class_1940 levelInfo = new class_1940(
                newWorldName,
                mode,
                hardcore,
                difficulty,
                allowCommands,
                gameRules,
                dataPackSettings
        );
        // Seeds are applied to the base options, which then derive new options for the overworld
        // seed with method_28024 and, conditionally, method_28037 and method_28038; each result is
        // reassigned, so the seeds are set again on the object finally used.
        class_5285 baseOptions = class_5285.method_28009();
        applySeedsToOptions(baseOptions);
        class_5285 generatorOptions = baseOptions.method_28024(false, OptionalLong.of(overworldSeed));
        if (!generatorOptions.method_28029()) {
            generatorOptions = generatorOptions.method_28037();
        }
        if (generatorOptions.method_28030()) {
            generatorOptions = generatorOptions.method_28038();
        }
        applySeedsToOptions(generatorOptions);
        // Recorded before the server starts so isInCreator recognizes the server while it loads.
        levelNameSet.add(levelInfo.method_27339());

        try {
            startServer(levelInfo, generatorOptions, dataPackSettings);
        } catch (Exception e) {
            // Checked exceptions from server startup become a RuntimeException, which a queue
            // thread logs and a synchronous caller receives.
            throw new RuntimeException(e);
        }
    }

    private void applySeedsToOptions(class_5285 options) {
        // Options not implementing SeedSeparateHelper keep their own seeds.
        if (!(options instanceof SeedSeparateHelper)) {
            return;
        }
        SeedSeparateHelper helper = (SeedSeparateHelper) options;
        helper.ss$setNetherSeed(netherSeed);
        helper.ss$setTheEndSeed(theEndSeed);
        helper.ss$setRNGSeed(rngSeed);
    }

    /**
     * Rebuild the nether and end generators with the match nether/end seeds before level load.
     */
    private void patchDimensionSeeds(class_2370<class_5363> registry) {
        // Only the nether and end entries are replaced; the overworld keeps the generator built
        // from overworldSeed.
        replaceDimensionGenerator(registry, class_5363.field_25413, netherSeed, true);
        replaceDimensionGenerator(registry, class_5363.field_25414, theEndSeed, false);
    }

    private static void replaceDimensionGenerator(
            class_2370<class_5363> registry,
            class_5321<class_5363> dimensionKey,
            long dimSeed,
            boolean nether
    ) {
        // A registry without this dimension is left untouched.
        class_5363 options = registry.method_29107(dimensionKey);
        if (options == null) {
            return;
        }
        class_2794 generator = nether
                ? DimensionTypeInvoker.invokeCreateNetherGenerator(dimSeed)
                : DimensionTypeInvoker.invokeCreateEndGenerator(dimSeed);
        // The new entry keeps the original's method_29566 value and the id from method_10249, so
        // only the generator changes under the same key.
        registry.method_10273(registry.method_10249(options), dimensionKey,
                new class_5363(options.method_29566(), generator));
    }

    /**
     * Runs on the thread that called createWorld and pumps the client between heavy steps when
     * that is the render thread. Order: clear any folder with the same name, open the session,
     * load resources, decode and patch the dimension registry, write level properties, then
     * construct the server.
     */
    private void startServer(class_1940 levelInfo, class_5285 generatorOptions, class_5359 dataPackSettings) throws Exception {
        MCSRRankedSimulatorMod.LOGGER.info("[WorldCreator] deleting old save slot...");
        deleteWorld(levelInfo.method_27339());
        MCSRRankedSimulatorMod.LOGGER.info("[WorldCreator] creating level session...");
        class_32 levelStorage = CLIENT.method_1586();
        class_32.class_5143 session = levelStorage.method_27002(levelInfo.method_27339());
        pumpClientUntilResourceReloadDone();
        class_5318.class_5319 registryTracker = class_5318.method_29117();
        MCSRRankedSimulatorMod.LOGGER.info("[WorldCreator] loading server resources...");
        WorldResourceManager worldResourceManager = createResourceManager(dataPackSettings);
        class_5382 registryOps = class_5382.method_29753(
                JsonOps.INSTANCE,
                worldResourceManager.getServerResourceManager().method_29474(),
                registryTracker
        );
        DataResult<class_2370<class_5363>> dataResult = registryOps.method_29755(
                generatorOptions.method_28609(),
                class_2378.field_25490,
                class_5363.field_25411
        );
        // On a decode error the error is logged and the options' own dimension registry is used
        // instead, then patched the same way.
        class_2370<class_5363> dimensionRegistry = dataResult
                .resultOrPartial(MCSRRankedSimulatorMod.LOGGER::error)
                .orElse(generatorOptions.method_28609());
        patchDimensionSeeds(dimensionRegistry);
        class_5285 optionsWithDims = ((GeneratorOptionsInvoker) generatorOptions).mcsrranked$withDimensionRegistry(dimensionRegistry);
        // The seeds are set again on the options returned with the patched registry, the object
        // the save properties are built from.
        applySeedsToOptions(optionsWithDims);
        // Read only for the log line; with no match the id is 0 and the type UNKNOWN.
        int refMatchId = MCSRRankedSimulatorClient.getOnlineMatch()
                .map(OnlineMatch::getReferenceMatchId)
                .orElse(0);
        String seedTypeName = MCSRRankedSimulatorClient.getOnlineMatch()
                .map(OnlineMatch::getCurrentSeedType)
                .map(Enum::name)
                .orElse("UNKNOWN");
        MCSRRankedSimulatorMod.LOGGER.info(
                "[WorldCreator] dimension seeds ow={} ne={} end={} rng={} source=#{} type={}",
                overworldSeed,
                netherSeed,
                theEndSeed,
                rngSeed,
                refMatchId,
                seedTypeName);
        class_31 saveProperties = new class_31(levelInfo, optionsWithDims, dataResult.lifecycle());
        // Stores a "mcsrranked" entry set to true in the properties before they are written to the
        // session.
        saveProperties.method_24285("mcsrranked", true);
        ((LevelStorageSessionInvoker) session).mcsrranked$writeLevelProperties(registryTracker, saveProperties);
        pumpClientUntilResourceReloadDone();
        MCSRRankedSimulatorMod.LOGGER.info("[WorldCreator] loading registry tags...");
        worldResourceManager.getServerResourceManager().method_29475();
        pumpClientUntilResourceReloadDone();
        initAuthServices();
        MCSRRankedSimulatorMod.LOGGER.info("[WorldCreator] bootstrapping integrated server thread...");
        class_3953 tracker = new class_3953(11);
        // A server started from a queue thread inherits that thread's priority; a build on any
        // other thread leaves the server thread's priority alone. Detection relies on the thread
        // name prefix set in createQueue.
        Integer priority = Thread.currentThread().getName().startsWith("Queue Server #") ? Thread.currentThread().getPriority() : null;
        class_1132 newServer = startIntegratedServerWithClientPump(thread -> {
            class_1132 result = new class_1132(
                    thread,
                    CLIENT,
                    registryTracker,
                    session,
                    worldResourceManager.getResourcePackManager(),
                    worldResourceManager.getServerResourceManager(),
                    saveProperties,
                    SHARED_SESSION_SERVICE.get(),
                    SHARED_GAME_PROFILE_REPOSITORY.get(),
                    SHARED_USER_CACHE.get(),
                    progress -> {
                        tracker.method_17675();
                        // Each progress callback resets the shared tracker and routes its tasks to
                        // the client's render task queue.
                        return new class_3952(tracker, runnable -> ((RenderTaskQueue) CLIENT).ranked$addRenderTask(runnable));
                    });
            if (priority != null) thread.setPriority(priority);
            // Servers implementing PreInitWorldData get onFinishWorldLoad registered as their
            // updater.
            if (result instanceof PreInitWorldData) {
                ((PreInitWorldData) result).ranked$setUpdater(this::onFinishWorldLoad);
            }
            // A server constructed after this creator lost the right to generate is not queued, so
            // no join can pick it.
            if (canGenerateWorld()) {
                serverInfoList.add(new WorldServerInfo(levelInfo.method_27339(), result, tracker));
            }
            return result;
        });
        pumpClientUntilResourceReloadDone();
        MCSRRankedSimulatorMod.LOGGER.info("[WorldCreator] starting '{}'...", levelName(newServer));
    }

    /**
     * The first server of a creator fills cachedStates with its own CloneableState objects; every
     * later server receives copy() of each, replacing its loaded states under the same keys. For
     * example, with states A and B cloneable and C not in the overworld, later overworlds get
     * copies of A and B and keep their own C. The lava lake check runs after either branch.
     */
    private void onFinishWorldLoad(MinecraftServer server) {
        if (cachedStates != null) {
            for (class_3218 world : server.method_3738()) {
                // Dimensions missing from the cache keep their own loaded states.
                Map<String, CloneableState<?>> stateMap = cachedStates.get(world.method_27983());
                if (stateMap == null) {
                    continue;
                }
                class_26 manager = world.method_17983();
                for (Map.Entry<String, CloneableState<?>> entry : stateMap.entrySet()) {
                    ((PersistentStateManagerAccess) manager).mcsrranked$getLoadedStates().put(entry.getKey(), entry.getValue().copy());
                }
            }
        } else {
            cachedStates = new ConcurrentHashMap<>();
            for (class_3218 world : server.method_3738()) {
                class_5321<class_1937> key = world.method_27983();
                Map<String, CloneableState<?>> worldStates = new ConcurrentHashMap<>();
                for (Map.Entry<String, class_18> entry : managerStates(world).entrySet()) {
                    if (entry.getValue() instanceof CloneableState) {
                        worldStates.put(entry.getKey(), (CloneableState<?>) entry.getValue());
                    }
                }
                cachedStates.put(key, worldStates);
            }
        }
        checkArtificialLavaPool(server);
    }

    /**
     * The unchecked cast exposes whatever loaded-state map the persistent state manager's accessor
     * returns.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, class_18> managerStates(class_3218 world) {
        return ((PersistentStateManagerAccess) world.method_17983()).mcsrranked$getLoadedStates();
    }

    /**
     * Posts the lava lake checks to the server thread and blocks until they finish, pumping the
     * client when on the render thread and sleeping a frame otherwise.
     */
    private void checkArtificialLavaPool(MinecraftServer server) {
        AtomicBoolean done = new AtomicBoolean(false);
        server.execute(() -> {
            // Each lake listed by the WorldSpawnState of method_30002 is checked against that
            // world, its method_27056 value and its method_14178().method_12129() value.
            for (LavaLakeInfo lavaLakeInfo : WorldSpawnState.fromWorld(server.method_30002()).getLavaLakeList()) {
                lavaLakeInfo.checkGenerated(
                        server.method_30002(),
                        server.method_30002().method_27056(),
                        server.method_30002().method_14178().method_12129()
                );
            }
            done.set(true);
        });
        while (!done.get()) {
            if (CLIENT != null && CLIENT.method_18854()) {
                pumpClientTickSafe();
            } else {
                awaitTick();
            }
        }
    }

    private void initAuthServices() {
        // Created once for all creators with no proxy and a random UUID string as client token;
        // later calls reuse them.
        if (SHARED_SESSION_SERVICE.get() == null || SHARED_GAME_PROFILE_REPOSITORY.get() == null) {
            YggdrasilAuthenticationService auth = new YggdrasilAuthenticationService(Proxy.NO_PROXY, UUID.randomUUID().toString());
            SHARED_SESSION_SERVICE.set(auth.createMinecraftSessionService());
            SHARED_GAME_PROFILE_REPOSITORY.set(auth.createProfileRepository());
        }
        if (SHARED_USER_CACHE.get() == null) {
            // The user cache file lives in CLIENT.field_1697 under the name of
            // MinecraftServer.field_4588, and class_2631 is handed the same cache and session
            // service.
            SHARED_USER_CACHE.set(new class_3312(SHARED_GAME_PROFILE_REPOSITORY.get(), new File(CLIENT.field_1697, MinecraftServer.field_4588.getName())));
            class_2631.method_11337(SHARED_USER_CACHE.get());
            class_2631.method_11336(SHARED_SESSION_SERVICE.get());
            class_3312.method_14510(false);
        }
    }

    private WorldResourceManager createResourceManager(class_5359 dataPackSettings) throws Exception {
        // Default datapack settings reuse the shared manager; any other settings build a new one
        // on every call.
        WorldResourceManager cached = SHARED_RESOURCE_MANAGER.get();
        if (cached != null && dataPackSettings.equals(DEFAULT_DATAPACKS)) {
            return cached;
        }
        return ensureSharedResourceManager(dataPackSettings);
    }

    private WorldResourceManager ensureSharedResourceManager(class_5359 dataPackSettings) throws Exception {
        WorldResourceManager cached = SHARED_RESOURCE_MANAGER.get();
        if (cached != null && dataPackSettings.equals(DEFAULT_DATAPACKS)) {
            return cached;
        }
        // The pack manager uses two providers: a new class_3286 and the client's built-in pack
        // provider from the accessor.
        class_3283<class_3288> packManager = new class_3283<>(
                class_3288::new,
                new class_3285[]{
                        new class_3286(),
                        ((MinecraftClientPackAccess) CLIENT).mcsrranked$getBuiltinPackProvider()
                }
        );
        MinecraftServer.method_29736(packManager, dataPackSettings, false);
        CompletableFuture<class_5350> loadingFuture = WorldResourceManager.createServer(
                packManager.method_29211(),
                class_2170.class_5364.field_25421,
                2,
                class_156.method_18349(),
                class_156.method_18349()
        );
        // Keep the client ticking while server resources load.
        while (!loadingFuture.isDone()) {
            // Each round pumps the client, sleeps a frame and waits out any client reload, so a
            // build on the render thread keeps the client ticking until loading completes.
            pumpClientTick();
            sleepOneFrame();
            pumpClientUntilResourceReloadDone();
        }
        // join rethrows a loading failure wrapped in a CompletionException, which ends the build.
        class_5350 serverResourceManager = loadingFuture.join();
        WorldResourceManager manager = new WorldResourceManager(packManager, serverResourceManager);
        // Only a default-settings manager is stored for reuse; others serve just this one world.
        if (dataPackSettings.equals(DEFAULT_DATAPACKS)) {
            SHARED_RESOURCE_MANAGER.set(manager);
        }
        return manager;
    }

    private boolean joinWorld() {
        // Off the render thread the join is posted and the current clientJoined is returned at
        // once, which reflects the state from before the posted join runs.
        if (!CLIENT.method_18854()) {
            CLIENT.execute(this::joinWorld);
            return clientJoined;
        }
        // A join already under way, for example one re-entered while the client pumps tasks, is
        // not repeated; the current flag is returned.
        if (joinInProgress) {
            return clientJoined;
        }
        joinInProgress = true;
        try {
            return joinWorldLocked();
        } finally {
            joinInProgress = false;
        }
    }

    private boolean joinWorldLocked() {
        MCSRRankedSimulatorMod.LOGGER.info("[WorldCreator] joining the server...");
        // Spectating joins skip these; beforeJoin runs even if the checks below then fail.
        if (!spectate) {
            SimCompatibleWorker.standardSettingsInit();
            beforeJoin.accept(this);
        }
        if (!running) throw new IllegalStateException("WorldCreator not running");

        // Waits while the queue is empty but a build may still finish; an empty queue with no live
        // build leads to false.
        while (serverInfoList.isEmpty() && running && !queueThreads.isEmpty()) {
            pumpClientUntilResourceReloadDone();
            pumpClientTick();
            sleepOneFrame();
        }
        if (serverInfoList.isEmpty()) {
            MCSRRankedSimulatorMod.LOGGER.error("[WorldCreator] no queued server available to join");
            return false;
        }
        MCSRRankedSimulatorMod.LOGGER.info("[WorldCreator] integrated server ready, joining...");

        // Oldest queued server first.
        WorldServerInfo serverInfo = serverInfoList.remove(0);
        WorldServerInfo previous = currentServer.get();
        if (enableCheat) {
            serverInfo.getServer().method_3760().method_14607(true);
            if (defaultGameMode == null) {
                serverInfo.getServer().method_3838(class_1934.field_9220);
            }
        }
        // The new server becomes current before the old one's stop is scheduled, so currentServer
        // is not empty during a swap.
        currentServer.set(serverInfo);
        if (previous != null && previous.getServer() != serverInfo.getServer()) {
            scheduleServerStop(previous.getServer(), true);
        }
        ((MinecraftClientAccess) CLIENT).setServer(serverInfo.getServer());
        // Queue servers may have inherited a lowered priority; the joined one is set to 5, Java's
        // Thread.NORM_PRIORITY.
        serverInfo.getServer().method_3777().setPriority(5);
        // When a ranked match is preparing, the loading screen is built but not shown, and the
        // current screen is remembered to restore after the join.
        boolean hideLoadingUi = shouldSuppressVanillaLoadingScreen();
        class_437 restoreScreen = hideLoadingUi ? CLIENT.field_1755 : null;
        class_3928 loading = new class_3928(serverInfo.getTracker());
        if (hideLoadingUi) {
            MatchBeginHelper.openWaitingScreenIfNeeded(CLIENT);
        } else {
            CLIENT.method_1507(loading);
        }
        // Returns false after a spawn-area timeout or a stop; the client's server reference has
        // already been set to this server.
        if (!waitForWorldReady(loading, serverInfo)) {
            return false;
        }
        class_1132 integratedServer = CLIENT.method_1576();
        if (integratedServer == null) {
            MCSRRankedSimulatorMod.LOGGER.error("[WorldCreator] no integrated server after wait; staying on loading screen");
            return false;
        }
        if (!integratedServer.method_3806() || !integratedServer.method_3820()) {
            MCSRRankedSimulatorMod.LOGGER.error(
                    "[WorldCreator] integrated server not ready (running={}, loading={})",
                    integratedServer.method_3806(),
                    integratedServer.method_3820());
            return false;
        }
        // Up to 360 pumps of the loading tick for method_3787 to become available.
        int netWaitMaxTicks = 360;
        for (int netWaitTicks = 0; integratedServer.method_3787() == null && netWaitTicks < netWaitMaxTicks; netWaitTicks++) {
            pumpLoadingTick(loading);
        }
        if (integratedServer.method_3787() == null) {
            MCSRRankedSimulatorMod.LOGGER.error("[WorldCreator] network IO not ready; staying on loading screen");
            return false;
        }
        SocketAddress address = integratedServer.method_3787().method_14353();
        // Connects in-process to the address from method_3787 and sends two packets: class_2889
        // built from that address string with 0 and class_2539.field_20593, then class_2915 built
        // from CLIENT.method_1548().method_1677().
        class_2535 connection = class_2535.method_10769(address);
        connection.method_10763(new class_635(connection, CLIENT, null, status -> MCSRRankedSimulatorMod.LOGGER.warn(status.getString())));
        connection.method_10743(new class_2889(address.toString(), 0, class_2539.field_20593));
        connection.method_10743(new class_2915(CLIENT.method_1548().method_1677()));
        MinecraftClientAccess access = (MinecraftClientAccess) CLIENT;
        access.setConnection(connection);
        access.setIntegratedServerRunning(true);
        if (!spectate) SimCompatibleWorker.standardSettingsTail(serverInfo.getWorldName());
        // The preserved time is taken and reset before use so it applies to this join only; a
        // value of 0 or more marks a reset join that skips timerConsumer.
        long preservedElapsedMs = resetPreservedElapsedMs;
        boolean worldResetJoin = preservedElapsedMs >= 0L;
        resetPreservedElapsedMs = -1L;
        if (!worldResetJoin) {
            timerConsumer.init(TimerBridge.getTimer(), serverInfo);
        }
        SimClientUtils.finishWorldJoinTimer(serverInfo.getWorldName(), preservedElapsedMs, worldResetJoin);
        MCSRRankedSimulatorMod.LOGGER.info("[WorldCreator] joined '{}'", serverInfo.getWorldName());
        // Set as soon as the connection is wired, before the player appears; a false return
        // further down leaves it true.
        clientJoined = true;
        int playerJoinWaitMaxTicks = 400;
        // Up to 400 pumps for both the client player and world to exist; with the loading UI
        // hidden only the client is pumped, otherwise the loading screen ticks too.
        for (int playerJoinWaitTicks = 0; (CLIENT.field_1724 == null || CLIENT.field_1687 == null)
                && playerJoinWaitTicks < playerJoinWaitMaxTicks; playerJoinWaitTicks++) {
            if (hideLoadingUi) {
                pumpClientTickSafe();
            } else {
                pumpLoadingTick(loading);
            }
        }
        if (CLIENT.field_1724 != null && CLIENT.field_1687 != null) {
            MatchFlowHandlers.onSeedChangeReseedFinished();
            WorldGenProgressReporter.reportComplete();
            MatchBeginHelper.openWaitingScreenIfNeeded(CLIENT);
            // For a playing match, a seed-change restart or START_GEN, the session is resumed;
            // then, when the local player is not a spectator but the client player's method_7325
            // is true, that player's server entity gets class_1934.field_9215 through method_7336.
            if (MCSRRankedSimulatorClient.getOnlineMatch()
                    .map(WorldCreator::shouldResumeWorldSessionAfterJoin)
                    .orElse(false)) {
                resumeClientWorldSessionAfterJoin();
                MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
                    OnlinePlayer local = MCSRRankedSimulatorClient.LOCAL_PLAYER;
                    if (local == null || local.isSpectator()
                            || CLIENT.field_1724 == null
                            || !CLIENT.field_1724.method_7325()
                            || CLIENT.method_1576() == null) {
                        return;
                    }
                    for (class_3222 player : CLIENT.method_1576().method_3760().method_14571()) {
                        if (player.method_5667().equals(local.getUUID())) {
                            player.method_7336(class_1934.field_9215);
                            break;
                        }
                    }
                });
            }
            // Silent joins reopen the remembered waiting or pause screen.
            if (hideLoadingUi) {
                restoreScreenAfterSilentJoin(restoreScreen);
            }
            return true;
        }
        // Reached when the player or world did not appear within 400 pumps.
        MCSRRankedSimulatorMod.LOGGER.error("[WorldCreator] player/world not ready after login handshake");
        return false;
    }

    /**
     * Null is false; otherwise any playing status, a seed-change restart, or START_GEN qualifies.
     */
    private static boolean shouldResumeWorldSessionAfterJoin(OnlineMatch match) {
        if (match == null) {
            return false;
        }
        return match.getStatus().isPlaying()
                || match.isSeedChangeRestart()
                || match.getStatus() == MatchStatus.START_GEN;
    }

    /**
     * Re-assert ranked session state after a world (re)join or reset.
     */
    public static void ensureRankedWorldSessionActive() {
        resumeClientWorldSessionAfterJoin();
    }

    /**
     * Clear world-pause state after the client has joined a reworked or fresh integrated server.
     */
    private static void resumeClientWorldSessionAfterJoin() {
        // For a qualifying match it unpauses and unblocks the match and, for a non-spectating
        // local player, turns replay live and active off. Leftover screens are then closed, and
        // client and integrated server are unpaused through accessors whether or not a match
        // exists.
        if (CLIENT == null) {
            return;
        }
        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            if (shouldResumeWorldSessionAfterJoin(match)) {
                match.setPaused(false);
                match.setBlockBehaviors(false);
                OnlinePlayer local = MCSRRankedSimulatorClient.LOCAL_PLAYER;
                if (local != null && !local.isSpectator()) {
                    match.getReplayProcessor().setLive(false);
                    match.getReplayProcessor().setActive(false);
                }
            }
        });
        dismissBlockingScreensAfterWorldJoin();
        if (CLIENT instanceof MinecraftClientAccess) {
            ((MinecraftClientAccess) CLIENT).setPaused(false);
        }
        class_1132 server = CLIENT.method_1576();
        if (server instanceof IntegratedServerAccess) {
            ((IntegratedServerAccess) server).setPaused(false);
        }
    }

    /** Close pause, confirm and working screens left over after joining a world. */
    private static void dismissBlockingScreensAfterWorldJoin() {
        if (CLIENT == null) {
            return;
        }
        // A MatchPauseScreen returns to its parent unless that parent is a class_433, in which
        // case the screen is closed; class_433, reset and scout confirm screens and working
        // screens are closed outright. Other screens stay.
        Runnable closePauseScreens = () -> {
            if (CLIENT == null) {
                return;
            }
            RankedScreenNavigation.dismissWorkingScreen(CLIENT);
            class_437 screen = CLIENT.field_1755;
            if (screen instanceof MatchPauseScreen) {
                class_437 parent = ((MatchPauseScreen) screen).getParent();
                if (parent instanceof class_433) {
                    RankedScreenNavigation.openScreenDirect(CLIENT, null);
                } else {
                    RankedScreenNavigation.openScreenDirect(CLIENT, parent);
                }
                return;
            }
            if (screen instanceof class_433
                    || screen instanceof ResetConfirmScreen
                    || screen instanceof ScoutConfirmScreen
                    || RankedScreenNavigation.isWorkingScreen(screen)) {
                RankedScreenNavigation.openScreenDirect(CLIENT, null);
            }
        };
        if (CLIENT.method_18854()) {
            closePauseScreens.run();
        } else {
            CLIENT.execute(closePauseScreens);
        }
    }

    /**
     * Acts only while a match is preparing. A remembered waiting or pause screen is reopened; any
     * other remembered screen is dropped and the waiting screen shown instead.
     */
    private static void restoreScreenAfterSilentJoin(class_437 restoreScreen) {
        if (CLIENT == null || !shouldSuppressVanillaLoadingScreen()) {
            return;
        }
        if (restoreScreen != null && isAllowedRankedRestoreScreen(restoreScreen)) {
            RankedScreenNavigation.openScreenDirect(CLIENT, restoreScreen);
            return;
        }
        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            if (isRankedMatchPreparing(match)) {
                MatchBeginHelper.openWaitingScreenIfNeeded(CLIENT);
            }
        });
    }

    private static boolean isAllowedRankedRestoreScreen(class_437 screen) {
        return screen instanceof MatchWaitingScreen || screen instanceof MatchPauseScreen;
    }

    /**
     * Waits while the server reports method_3806 true and method_3820 false, for at most 7200
     * rounds of one loading tick plus a 16 ms sleep, at least about 115 s. Progress is logged on
     * the first round and then every 125 rounds, at least 2 s apart. It returns true only when
     * both calls report true afterwards.
     */
    private boolean waitForWorldReady(class_3928 loading, WorldServerInfo serverInfo) {
        class_1132 server = serverInfo.getServer();
        int ticks = 0;
        int maxTicks = 7_200;
        long waitStartedMs = System.currentTimeMillis();
        while (ticks < maxTicks && server.method_3806() && !server.method_3820()) {
            if (ticks == 0) {
                MCSRRankedSimulatorMod.LOGGER.info("[WorldCreator] waiting for spawn area...");
            } else if (ticks % 125 == 0) {
                long elapsedSec = (System.currentTimeMillis() - waitStartedMs) / 1000L;
                MCSRRankedSimulatorMod.LOGGER.info("[WorldCreator] still preparing spawn area ({}s)...", elapsedSec);
            }
            pumpLoadingTick(loading);
            sleepOneFrame();
            ticks++;
        }
        if (!server.method_3820() || !server.method_3806()) {
            MCSRRankedSimulatorMod.LOGGER.warn(
                    "[WorldCreator] world not ready (loading={}, running={}, waited={} ticks)",
                    server.method_3820(),
                    server.method_3806(),
                    ticks);
            return false;
        }
        return true;
    }

    private static String levelName(MinecraftServer server) {
        return server.method_27728().method_150();
    }

    /**
     * When the in-memory stack is empty, as on the first build after launch, it is rebuilt from
     * the saves folder: directories sorted oldest modification time first, kept if their name
     * matches WORLD_NAME_REGEX. An IOException opening the listing is ignored.
     */
    private static void deleteOldWorlds() {
        class_32 storage = CLIENT.method_1586();
        if (CURRENT_WORLD_STACK.isEmpty()) {
            Path saves = storage.method_19636();
            if (Files.isDirectory(saves)) {
                try (Stream<Path> listing = Files.list(saves)) {
                    listing
                            .filter(Files::isDirectory)
                            .sorted(Comparator.comparingLong(path -> path.toFile().lastModified()))
                            .forEach(path -> {
                                Matcher m = WORLD_NAME_REGEX.matcher(path.getFileName().toString());
                                if (m.find()) CURRENT_WORLD_STACK.add(path.getFileName().toString());
                            });
                } catch (IOException ignored) {
                }
            }
        }
        // Keep at most 3 sim worlds on disk.
        while (CURRENT_WORLD_STACK.size() > 3) {
            // Deletes from the front, the oldest; with five names tracked, the first two are
            // deleted and three remain, with a frame's sleep after each.
            deleteWorld(CURRENT_WORLD_STACK.remove(0));
            awaitTick();
        }
    }

    /**
     * Skips names for which the storage's method_230 reports false; startServer also uses this to
     * clear a folder with the new world's name. Files are deleted before their directories,
     * bottom-up; an IOException stops the walk and is logged, which can leave part of the folder
     * behind.
     */
    private static void deleteWorld(String worldName) {
        class_32 storage = CLIENT.method_1586();
        if (!storage.method_230(worldName)) return;
        try {
            Path dir = storage.method_19636().resolve(worldName);
            if (Files.exists(dir)) {
                Files.walkFileTree(dir, new SimpleFileVisitor<Path>() {
                    @Override
                    public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                        Files.delete(file);
                        return FileVisitResult.CONTINUE;
                    }

                    @Override
                    public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
                        Files.delete(dir);
                        return FileVisitResult.CONTINUE;
                    }
                });
            }
        } catch (IOException e) {
            MCSRRankedSimulatorMod.LOGGER.error("Failed to delete world {}", worldName, e);
        }
    }

    /**
     * Picks 9 characters from 62 letters and digits; Math.random is below 1, so the index stays
     * within 0 to 61. That gives 62^9, about 1.35 × 10^16 names, each matching WORLD_NAME_REGEX
     * once prefixed.
     */
    private static String randomWorldSuffix() {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder(9);
        for (int i = 0; i < 9; i++) sb.append(chars.charAt((int) (Math.random() * chars.length())));
        return sb.toString();
    }

    /**
     * Receives the timer from TimerBridge.getTimer typed as Object, together with the server info
     * just joined.
     */
    public interface TimerInitializer {
        void init(Object timer, WorldServerInfo serverInfo);
    }

    /**
     * Edits mutable copies of the default enabled and disabled datapack lists in place; the result
     * becomes the new world's datapack settings.
     */
    public interface DataPacksModifier {
        void modify(List<String> enabled, List<String> disabled);
    }
}
