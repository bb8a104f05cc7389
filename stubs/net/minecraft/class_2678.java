// Stands in for Minecraft 1.16.1's network.packet.s2c.play.GameJoinS2CPacket (net.minecraft.class_2678).
package net.minecraft;

public class class_2678 implements class_2596<class_2602> {

}
