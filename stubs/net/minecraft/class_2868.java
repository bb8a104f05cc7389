// Stands in for Minecraft 1.16.1's network.packet.c2s.play.UpdateSelectedSlotC2SPacket (net.minecraft.class_2868).
package net.minecraft;

public class class_2868 implements class_2596<class_2792> {
    public int method_12442() { return this.selectedSlot; }
    private final int selectedSlot;
    public class_2868(int selectedSlot) { this.selectedSlot = selectedSlot; }
}
