// Stands in for Minecraft 1.16.1's network.packet.c2s.handshake.HandshakeC2SPacket (net.minecraft.class_2889).
package net.minecraft;

public class class_2889 implements class_2596<class_2547> {
    public final String address;
    public final int port;
    public final class_2539 intendedState;
    /**
     * Has no protocol version, which the real packet carries.
     */
    public class_2889(String address, int port, class_2539 intendedState) { this.address = address; this.port = port; this.intendedState = intendedState; }
}
