// Stands in for Minecraft 1.16.1's server.WorldGenerationProgressListenerFactory (net.minecraft.class_3950).
package net.minecraft;

public interface class_3950 {
    class_3949 create(int radius);
}
