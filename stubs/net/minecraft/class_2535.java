// Stands in for Minecraft 1.16.1's network.ClientConnection (net.minecraft.class_2535): one end of an in-process pair;
// a packet sent on one end is applied to the other end's listener on that listener's thread.
package net.minecraft;

public class class_2535 {
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void method_10743(class_2596<?> packet) {
        class_2535 peer = this.peer;
        if (peer == null || !this.open) {
            return;
        }
        class_2547 listener = peer.packetListener;
        listener.standin$thread().execute(() -> {
            if (peer.open) {
                ((class_2596) packet).method_11054(peer.packetListener);
            }
        });
    }
    /** Closes both ends; each end's listener hears of it. */
    public void method_10747(class_2561 reason) {
        if (!this.open) {
            return;
        }
        this.open = false;
        if (this.packetListener != null) {
            this.packetListener.standin$onDisconnected(reason);
        }
        if (this.peer != null) {
            this.peer.method_10747(reason);
        }
    }
    public boolean method_10758() { return this.open; }
    public void method_10763(class_2547 listener) { this.packetListener = listener; }
    public static class_2535 method_10769(java.net.SocketAddress address) {
        class_2535 client = new class_2535();
        class_2535 server = class_3242.standin$accept(address);
        client.peer = server;
        server.peer = client;
        return client;
    }
    private class_2547 packetListener;
    private class_2535 peer;
    private volatile boolean open = true;
}
