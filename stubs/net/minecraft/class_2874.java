// Stands in for Minecraft 1.16.1's world.dimension.DimensionType (net.minecraft.class_2874).
package net.minecraft;

public class class_2874 {
    public boolean method_27998() { return false; }
    public boolean method_27999() { return false; }
    public boolean method_28540() { return false; }
    public boolean method_29956() { return false; }
    public boolean method_29957() { return false; }
    private static class_2794 method_28535(long seed) { return null; }
    private static class_2794 method_28533(long seed) { return null; }
}
