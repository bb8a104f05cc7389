// Stands in for Minecraft 1.16.1's server.integrated.IntegratedServer (net.minecraft.class_1132): the server ticks
// only while the client that owns it is not paused.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_1132 extends MinecraftServer {
    public boolean field_5524;
    public final class_310 client;
    public class_1132(Thread serverThread, class_310 client, class_5318.class_5319 registryManager, class_32.class_5143 session, class_3283<class_3288> dataPackManager, class_5350 serverResourceManager, class_5219 saveProperties, com.mojang.authlib.minecraft.MinecraftSessionService sessionService, com.mojang.authlib.GameProfileRepository gameProfileRepo, class_3312 userCache, class_3950 worldGenerationProgressListenerFactory) {
        super(serverThread, registryManager, session, saveProperties, dataPackManager, client.method_1548() == null ? null : java.net.Proxy.NO_PROXY, null, serverResourceManager, sessionService, gameProfileRepo, userCache, worldGenerationProgressListenerFactory);
        this.client = client;
    }
    @Override public void method_3748(java.util.function.BooleanSupplier shouldKeepTicking) {
        boolean wasPaused = this.field_5524; // read before the write, as the game does
        this.field_5524 = this.client.method_1562() != null && this.client.field_1734;
        if (!this.field_5524) {
            super.method_3748(shouldKeepTicking);
        }
    }
}
