// Stands in for Minecraft 1.16.1's nbt.Tag (net.minecraft.class_2520).
package net.minecraft;

public interface class_2520 {

}
