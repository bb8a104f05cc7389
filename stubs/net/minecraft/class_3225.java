// Stands in for Minecraft 1.16.1's server.network.ServerPlayerInteractionManager (net.minecraft.class_3225).
package net.minecraft;

public class class_3225 {
    public final class_3218 field_14007;
    public class_3225(class_3218 world) { this.field_14007 = world; }
}
