// Stands in for Minecraft 1.16.1's network.packet.s2c.play.GameJoinS2CPacket (net.minecraft.class_2678): the world and
// game mode the player joins in.
package net.minecraft;

public class class_2678 implements class_2596<class_2602> {
    public final class_5321<class_1937> worldKey;
    public final class_2874 dimension;
    public final class_1934 gameMode;
    public final boolean hardcore;
    public class_2678(class_5321<class_1937> worldKey, class_2874 dimension, class_1934 gameMode, boolean hardcore) { this.worldKey = worldKey; this.dimension = dimension; this.gameMode = gameMode; this.hardcore = hardcore; }
    @Override public void method_11054(class_2602 listener) { listener.method_11120(this); }
}
