// Stands in for Minecraft 1.16.1's resource.ResourcePack (net.minecraft.class_3262).
package net.minecraft;

public interface class_3262 extends AutoCloseable {
    default void close() {}
}
