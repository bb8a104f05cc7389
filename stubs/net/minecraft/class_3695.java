// Stands in for Minecraft 1.16.1's util.profiler.Profiler (net.minecraft.class_3695).
package net.minecraft;

public interface class_3695 {

}
