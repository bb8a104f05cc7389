// Stands in for Minecraft 1.16.1's network.ClientConnection (net.minecraft.class_2535).
package net.minecraft;

public class class_2535 {
    public void method_10743(class_2596<?> packet) { this.sent.add(packet); }
    public void method_10747(class_2561 reason) { this.open = false; }
    public boolean method_10758() { return this.open; }
    public void method_10763(class_2547 listener) { this.packetListener = listener; }
    public static class_2535 method_10769(java.net.SocketAddress address) { return new class_2535(); }
    public final java.util.List<class_2596<?>> sent = new java.util.ArrayList<>();
    private class_2547 packetListener;
    private boolean open = true;
}
