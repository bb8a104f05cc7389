// Stands in for Minecraft 1.16.1's server.ServerNetworkIo (net.minecraft.class_3242): binds one in-process address that
// local client connections reach the server through.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_3242 {
    private static final java.util.Map<java.net.SocketAddress, class_3242> BOUND = new java.util.concurrent.ConcurrentHashMap<>();
    public final MinecraftServer server;
    private java.net.SocketAddress address;
    public class_3242(MinecraftServer server) { this.server = server; }
    public synchronized java.net.SocketAddress method_14353() {
        if (this.address == null) {
            String name = "local:" + this.server.method_27728().method_150();
            this.address = new java.net.SocketAddress() { @Override public String toString() { return name; } };
            BOUND.put(this.address, this);
        }
        return this.address;
    }
    /** The server side of a new local connection: packets it receives go to a login handler until the player joins. */
    public static class_2535 standin$accept(java.net.SocketAddress address) {
        class_3242 io = BOUND.get(address);
        if (io == null) {
            throw new IllegalStateException("nothing bound at " + address);
        }
        class_2535 serverSide = new class_2535();
        serverSide.method_10763(new class_3248(io.server, serverSide));
        return serverSide;
    }
}
