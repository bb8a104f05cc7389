// Stands in for Minecraft 1.16.1's world.MutableWorldProperties (net.minecraft.class_5269).
package net.minecraft;

public interface class_5269 extends class_5217 {

}
