// Stands in for Minecraft 1.16.1's client.network.ClientLoginNetworkHandler (net.minecraft.class_635): on login success
// the connection passes to a new play handler. Connecting to a world not timed yet starts SpeedRunIGT's timer (its auto start).
package net.minecraft;

public class class_635 implements class_2547 {
    public final class_2535 connection;
    private final class_310 client;
    private final class_437 parentScreen;
    public class_635(class_2535 connection, class_310 client, class_437 parentScreen, java.util.function.Consumer<class_2561> statusConsumer) {
        this.connection = connection;
        this.client = client;
        this.parentScreen = parentScreen;
        class_1132 server = client.method_1576();
        com.redlimerl.speedrunigt.timer.InGameTimer.standin$onWorldJoin(server == null ? null : server.method_27728().method_150());
    }
    public class_2535 method_2872() { return this.connection; }
    @Override public java.util.concurrent.Executor standin$thread() { return this.client; }
    public void standin$onLoginSuccess(com.mojang.authlib.GameProfile profile) {
        this.connection.method_10763(new class_634(this.client, this.parentScreen, this.connection, profile));
    }
}
