// Stands in for Minecraft 1.16.1's server.PlayerManager (net.minecraft.class_3324): the connected players; a player
// joins the overworld and is sent the game-join packet.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_3324 {
    private final MinecraftServer server;
    private final java.util.List<class_3222> players = new java.util.concurrent.CopyOnWriteArrayList<>();
    public class_3324(MinecraftServer server) { this.server = server; }
    public int method_14568() { return 10; }
    public java.util.List<class_3222> method_14571() { return this.players; }
    public String[] method_14580() { return this.players.stream().map(p -> p.method_7334().getName()).toArray(String[]::new); }
    public class_3222 method_14602(java.util.UUID uuid) { for (class_3222 p : this.players) if (p.method_5667().equals(uuid)) return p; return null; }
    public void method_14607(boolean cheatsAllowed) { }
    /** onPlayerConnect: the player enters the overworld at its spawn in the server's forced game mode, else the world's. */
    public void method_14570(class_2535 connection, class_3222 player) {
        class_3218 world = this.server.method_30002();
        class_1934 worldMode = this.server.method_27728().standin$gameMode();
        class_1934 mode = this.server.defaultGameMode != null ? this.server.defaultGameMode : worldMode != null ? worldMode : player.standin$gameMode();
        player.method_7336(mode);
        class_3244 handler = new class_3244(this.server, connection, player);
        connection.method_10763(handler);
        this.players.add(player);
        world.method_18771(player);
        handler.method_14364(new class_2678(world.method_27983(), world.method_8597(), mode, this.server.method_27728().standin$isHardcore()));
        handler.method_14364(new class_2596<class_634>() {
            @Override public void method_11054(class_634 listener) { listener.standin$onPlayerPosition(); }
        });
    }
    /** remove: the player leaves its world and the list. */
    public void method_14611(class_3222 player) {
        player.method_14220().method_18770(player);
        this.players.remove(player);
    }
}
