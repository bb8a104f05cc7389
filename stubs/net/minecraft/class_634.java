// Stands in for Minecraft 1.16.1's client.network.ClientPlayNetworkHandler (net.minecraft.class_634): on game join it
// makes the client's world and player and shows the terrain screen until the server sets the player's position.
package net.minecraft;

public class class_634 implements class_2602 {
    private final class_310 field_3690;
    private class_638 world;
    public void method_2868() { this.world = null; }
    public class_638 method_2890() { return this.world; }
    public final class_2535 connection;
    public final com.mojang.authlib.GameProfile profile;
    public class_634(class_310 client, class_437 screen, class_2535 connection, com.mojang.authlib.GameProfile profile) { this.field_3690 = client; this.connection = connection; this.profile = profile; }
    public class_2535 method_2872() { return this.connection; }
    @Override public java.util.concurrent.Executor standin$thread() { return this.field_3690; }
    public void method_11120(class_2678 packet) {
        this.world = new class_638(new class_5269() {}, packet.worldKey, null, packet.dimension);
        class_746 player = new class_746(this.field_3690, this.world, this);
        player.method_7336(packet.gameMode);
        this.field_3690.field_1761 = new class_636();
        this.field_3690.method_18097(this.world);
        this.field_3690.field_1724 = player;
        this.field_3690.method_1504(player);
        this.field_3690.method_1507(new class_434());
    }
    /** The server placed the player: the terrain screen closes. */
    public void standin$onPlayerPosition() {
        if (this.field_3690.field_1755 instanceof class_434) {
            this.field_3690.method_1507(null);
        }
    }
    public void standin$onGameMode(class_1934 gameMode) {
        if (this.field_3690.field_1724 != null) {
            this.field_3690.field_1724.method_7336(gameMode);
        }
    }
}
