// Stands in for Minecraft 1.16.1's server.WorldGenerationProgressListener (net.minecraft.class_3949).
package net.minecraft;

public interface class_3949 {
    default void method_17670(class_1923 a0, class_2806 a1) {  }
    default void method_17669(class_1923 spawnPos) {}
    default void method_17671() {}
}
