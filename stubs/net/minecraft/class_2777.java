// Stands in for Minecraft 1.16.1's network.packet.s2c.play.EntityPositionS2CPacket (net.minecraft.class_2777).
package net.minecraft;

public class class_2777 implements class_2596<class_2602> {
    public final int field_12687;
    public class_2777(class_1297 entity) { this.field_12687 = entity.method_5628(); }
}
