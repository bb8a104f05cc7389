// Stands in for Minecraft 1.16.1's server.network.ServerPlayNetworkHandler (net.minecraft.class_3244): sends the
// player's packets; when the connection closes the player leaves the server.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_3244 implements class_2792 {
    public class_3222 field_14140;
    public static void method_14363(double a0, double a1, double a2, float a3, float a4) {  }
    public void method_14364(class_2596 packet) { this.field_14127.method_10743(packet); }
    public final class_2535 field_14127;
    private final MinecraftServer server;
    public class_3244(MinecraftServer server, class_2535 connection, class_3222 player) { this.server = server; this.field_14127 = connection; this.field_14140 = player; player.field_13987 = this; }
    public class_2535 method_2872() { return this.field_14127; }
    @Override public java.util.concurrent.Executor standin$thread() { return this.server; }
    @Override public void standin$onDisconnected(class_2561 reason) { this.server.execute(() -> this.server.method_3760().method_14611(this.field_14140)); }
    /**
     * Takes the slot unchecked; the game ignores a slot outside the hotbar's 0 to 8.
     */
    public void method_12056(class_2868 packet) { this.field_14140.field_7514.field_7545 = packet.method_12442(); }
}
