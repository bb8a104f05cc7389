// Stands in for Minecraft 1.16.1's server.MinecraftServer (intermediary keeps this name).
package net.minecraft.server;

import net.minecraft.*;

public abstract class MinecraftServer extends class_1255<Runnable> implements Runnable {
    private volatile boolean field_4544 = true;
    public static final java.io.File field_4588 = new java.io.File("usercache.json");
    public class_5219 method_27728() { return this.saveProperties; }
    public static class_5359 method_29736(class_3283<class_3288> resourcePackManager, class_5359 dataPackSettings, boolean safeMode) { return dataPackSettings; }
    public static <S extends MinecraftServer> S method_29740(java.util.function.Function<Thread, S> factory) { S server = factory.apply(Thread.currentThread()); return server; }
    public class_3218 method_30002() { return this.worlds.get(class_1937.field_25179); }
    public class_2170 method_3734() { return null; }
    public Iterable<class_3218> method_3738() { return this.worlds.values(); }
    public void method_3747(boolean waitForShutdown) { this.field_4544 = false; }
    public void method_3748(java.util.function.BooleanSupplier shouldKeepTicking) { this.ticks++; }
    public boolean method_3750() { return false; }
    public class_3324 method_3760() { return null; }
    public void method_3776(class_1267 a0, boolean a1) {  }
    public int method_3780() { return this.ticks; }
    public class_3242 method_3787() { return null; }
    public boolean method_3806() { return this.field_4544; }
    public boolean method_3820() { return false; }
    public void method_3838(class_1934 a0) {  }
    public class_2995 method_3845() { return null; }
    public class_3218 method_3847(class_5321<class_1937> key) { return this.worlds.get(key); }
    public final java.util.Map<class_5321<class_1937>, class_3218> worlds = new java.util.LinkedHashMap<>();
    private Thread serverThread = Thread.currentThread();
    public final class_5318.class_5319 registryManager;
    public final class_32.class_5143 session;
    public final class_5219 saveProperties;
    public final class_3283<class_3288> dataPackManager;
    public final class_5350 serverResourceManager;
    public final class_3312 userCache;
    public final class_3950 worldGenerationProgressListenerFactory;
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
    @Override public void run() {}
    protected void method_3735() {}
    @Override protected boolean method_16075() { return super.method_16075(); }
}
