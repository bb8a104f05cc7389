// Stands in for Minecraft 1.16.1's client.network.ClientCommandSource (net.minecraft.class_637).
package net.minecraft;

public class class_637 implements class_2172 {

}
