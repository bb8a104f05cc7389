// Stands in for Minecraft 1.16.1's server.command.CommandSource (net.minecraft.class_2172).
package net.minecraft;

/**
 * Each default here gives a new empty list.
 */
public interface class_2172 {
    default java.util.Collection<String> method_17771() { return new java.util.ArrayList<>(); }
    default java.util.Collection<String> method_17772() { return new java.util.ArrayList<>(); }
    default java.util.Collection<String> method_9269() { return new java.util.ArrayList<>(); }
}
