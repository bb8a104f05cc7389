// Stands in for Minecraft 1.16.1's network.Packet (net.minecraft.class_2596).
package net.minecraft;

public interface class_2596<T extends class_2547> {
    /** apply: hands the packet to the receiving listener. */
    default void method_11054(T listener) {}
}
