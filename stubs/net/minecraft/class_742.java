// Stands in for Minecraft 1.16.1's client.network.AbstractClientPlayerEntity (net.minecraft.class_742).
package net.minecraft;

/**
 * Both getters return fixed values, null and false.
 */
public abstract class class_742 extends class_1657 {
    public class_2960 method_3117() { return null; }
    public boolean method_3127() { return false; }
    public class_742(class_638 world, com.mojang.authlib.GameProfile profile) { super(world, world == null ? class_2338.field_10980 : new class_2338(0, 64, 0), profile); }
}
