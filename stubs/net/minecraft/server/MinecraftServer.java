// Stands in for Minecraft 1.16.1's server.MinecraftServer (intermediary keeps this name): a thread that loads one
// world per dimension option, then ticks 20 times a second and runs its task queue until stopped. No terrain.
package net.minecraft.server;

import net.minecraft.*;

/**
 * Unlike the game's server, a tick advances players only, never world time, chunks, blocks or
 * other entities, and the spawn area is reported done without being generated.
 */
public abstract class MinecraftServer extends class_1255<Runnable> implements Runnable {
    private static final org.apache.logging.log4j.Logger LOGGER = org.apache.logging.log4j.LogManager.getLogger();
    private volatile boolean field_4544 = true;
    private volatile boolean stopped;
    private volatile boolean loading;
    public static final java.io.File field_4588 = new java.io.File("usercache.json");
    public class_5219 method_27728() { return this.saveProperties; }
    public static class_5359 method_29736(class_3283<class_3288> resourcePackManager, class_5359 dataPackSettings, boolean safeMode) { return dataPackSettings; }
    public static <S extends MinecraftServer> S method_29740(java.util.function.Function<Thread, S> factory) {
        java.util.concurrent.atomic.AtomicReference<S> ref = new java.util.concurrent.atomic.AtomicReference<>();
        Thread thread = new Thread(() -> ref.get().run(), "Server thread");
        thread.setDaemon(true);
        S server = factory.apply(thread);
        ref.set(server);
        thread.start();
        return server;
    }
    public class_3218 method_30002() { return this.worlds.get(class_1937.field_25179); }
    public class_2170 method_3734() { return null; }
    public Iterable<class_3218> method_3738() { return this.worlds.values(); }
    /**
     * Only clears the running flag; waitForShutdown is ignored, where the game's server would also
     * wait for its thread to end.
     */
    public void method_3747(boolean waitForShutdown) { this.field_4544 = false; }
    /** One tick: every world ticks its players' entities, then each connected player's own tick. */
    public void method_3748(java.util.function.BooleanSupplier shouldKeepTicking) {
        this.ticks++;
        for (class_3218 world : this.worlds.values()) {
            for (class_3222 player : world.method_18456()) {
                player.method_5773();
            }
        }
        for (class_3222 player : this.playerManager.method_14571()) {
            player.method_14226();
        }
    }
    public boolean method_3750() { return this.stopped; }
    public class_3324 method_3760() { return this.playerManager; }
    /**
     * forceUpdate is ignored and nothing is sent to players, unlike the game's server, which
     * leaves a locked difficulty alone unless forced.
     */
    public void method_3776(class_1267 difficulty, boolean forceUpdate) { this.saveProperties.standin$setDifficulty(difficulty); }
    public int method_3780() { return this.ticks; }
    public class_3242 method_3787() { return this.networkIo; }
    public boolean method_3806() { return this.field_4544; }
    public boolean method_3820() { return this.loading; }
    public void method_3838(class_1934 gameMode) { this.defaultGameMode = gameMode; }
    public class_2995 method_3845() { return null; }
    public class_3218 method_3847(class_5321<class_1937> key) { return this.worlds.get(key); }
    public final java.util.Map<class_5321<class_1937>, class_3218> worlds = new java.util.LinkedHashMap<>();
    private final Thread serverThread;
    public final class_5318.class_5319 registryManager;
    public final class_32.class_5143 session;
    public final class_5219 saveProperties;
    public final class_3283<class_3288> dataPackManager;
    public final class_5350 serverResourceManager;
    public final class_3312 userCache;
    public final class_3950 worldGenerationProgressListenerFactory;
    private final class_3324 playerManager = new class_3324(this);
    private final class_3242 networkIo = new class_3242(this);
    public class_1934 defaultGameMode;
    private int ticks;
    public MinecraftServer(Thread serverThread, class_5318.class_5319 registryManager, class_32.class_5143 session, class_5219 saveProperties, class_3283<class_3288> dataPackManager, java.net.Proxy proxy, com.mojang.datafixers.DataFixer dataFixer, class_5350 serverResourceManager, com.mojang.authlib.minecraft.MinecraftSessionService sessionService, com.mojang.authlib.GameProfileRepository gameProfileRepo, class_3312 userCache, class_3950 worldGenerationProgressListenerFactory) {
        super("Server");
        this.serverThread = serverThread;
        this.registryManager = registryManager;
        this.session = session;
        this.saveProperties = saveProperties;
        this.dataPackManager = dataPackManager;
        this.serverResourceManager = serverResourceManager;
        this.userCache = userCache;
        this.worldGenerationProgressListenerFactory = worldGenerationProgressListenerFactory;
    }

    @Override protected Runnable method_16211(Runnable runnable) { return runnable; }
    @Override protected boolean method_18856(Runnable task) { return true; }
    @Override public Thread method_3777() { return this.serverThread; }
    @Override protected boolean method_5384() { return super.method_5384() && !this.stopped; }
    /** Loads the worlds, then ticks every 50 ms and runs queued tasks in between; after the first tick it counts as loaded. */
    @Override public void run() {
        try {
            this.method_3735();
            long next = System.nanoTime();
            while (this.field_4544) {
                this.method_3748(() -> true);
                this.loading = true;
                next += 50_000_000L;
                while (this.field_4544 && System.nanoTime() < next) {
                    if (!this.method_16075()) {
                        java.util.concurrent.locks.LockSupport.parkNanos(1_000_000L);
                    }
                }
            }
        } catch (Throwable t) {
            LOGGER.error("Encountered an unexpected exception", t);
        } finally {
            // On a failure or a stop, the worlds are neither saved nor shut down and no crash
            // report is written, where the game's server does both.
            this.field_4544 = false;
            this.stopped = true;
        }
    }
    /** Creates one world per dimension option and reports the spawn area (radius 11) to the progress listener. */
    protected void method_3735() {
        class_3949 listener = this.worldGenerationProgressListenerFactory.create(11);
        class_5285 options = this.saveProperties.method_28057();
        for (java.util.Map.Entry<class_5321<class_5363>, class_5363> entry : options.method_28609().byKey.entrySet()) {
            class_5321<class_1937> key = class_5321.method_29179(class_2378.field_25298, entry.getKey().method_29177());
            this.worlds.put(key, new class_3218(this, (class_5268) this.saveProperties, key, null, entry.getValue().method_29566().get(), options.method_28028()));
        }
        class_1923 spawn = new class_1923(0, 0);
        listener.method_17669(spawn);
        class_2806 full = new class_2806();
        class_1923.method_19280(spawn, 11).forEach(pos -> listener.method_17670(pos, full));
        listener.method_17671();
    }
    @Override protected boolean method_16075() { return super.method_16075(); }
}
