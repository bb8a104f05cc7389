// Stands in for Minecraft 1.16.1's server.network.ServerLoginNetworkHandler (net.minecraft.class_3248): an offline
// login; the hello is accepted at once and the player joins.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_3248 implements class_2547 {
    private final MinecraftServer server;
    public final class_2535 connection;
    public class_3248(MinecraftServer server, class_2535 connection) { this.server = server; this.connection = connection; }
    @Override public class_2535 method_2872() { return this.connection; }
    @Override public java.util.concurrent.Executor standin$thread() { return this.server; }
    /** onHello: sends the login success, then the player manager connects the new player. */
    public void method_12641(class_2915 packet) {
        com.mojang.authlib.GameProfile profile = packet.profile;
        this.connection.method_10743(new class_2596<class_635>() {
            @Override public void method_11054(class_635 listener) { listener.standin$onLoginSuccess(profile); }
        });
        class_3218 world = this.server.method_30002();
        this.server.method_3760().method_14570(this.connection, new class_3222(this.server, world, profile, new class_3225(world)));
    }
}
