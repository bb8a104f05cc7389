// Stands in for Minecraft 1.16.1's resource.ResourcePackProvider (net.minecraft.class_3285).
package net.minecraft;

public interface class_3285 {

}
