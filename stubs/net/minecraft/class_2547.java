// Stands in for Minecraft 1.16.1's network.listener.PacketListener (net.minecraft.class_2547).
package net.minecraft;

public interface class_2547 {
    class_2535 method_2872();
    /** The thread the listener's packets are applied on (the client's or the server's); directly by default. */
    default java.util.concurrent.Executor standin$thread() { return Runnable::run; }
    default void standin$onDisconnected(class_2561 reason) {}
}
