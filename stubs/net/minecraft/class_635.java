// Stands in for Minecraft 1.16.1's client.network.ClientLoginNetworkHandler (net.minecraft.class_635).
package net.minecraft;

public class class_635 implements class_2547 {
    public final class_2535 connection;
    public class_635(class_2535 connection, class_310 client, class_437 parentScreen, java.util.function.Consumer<class_2561> statusConsumer) { this.connection = connection; }
    public class_2535 method_2872() { return this.connection; }
}
