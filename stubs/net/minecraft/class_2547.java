// Stands in for Minecraft 1.16.1's network.listener.PacketListener (net.minecraft.class_2547).
package net.minecraft;

public interface class_2547 {
    class_2535 method_2872();
}
