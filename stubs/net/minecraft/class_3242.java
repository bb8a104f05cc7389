// Stands in for Minecraft 1.16.1's server.ServerNetworkIo (net.minecraft.class_3242).
package net.minecraft;

public class class_3242 {
    public java.net.SocketAddress method_14353() { return null; }
}
