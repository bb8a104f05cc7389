// Stands in for Minecraft 1.16.1's client.network.ClientPlayerInteractionManager (net.minecraft.class_636).
package net.minecraft;

public class class_636 {

}
