// Stands in for Minecraft 1.16.1's network.packet.s2c.play.BlockBreakingProgressS2CPacket (net.minecraft.class_2620).
package net.minecraft;

/**
 * Applying it does nothing here, unlike Minecraft's.
 */
public class class_2620 implements class_2596<class_2602> {
    public final int field_12031;
    public final class_2338 field_12033;
    public final int field_12032;
    public class_2620(int entityId, class_2338 pos, int progress) { this.field_12031 = entityId; this.field_12033 = pos; this.field_12032 = progress; }
}
