// Stands in for Minecraft 1.16.1's client.gui.WorldGenerationProgressTracker (net.minecraft.class_3953).
package net.minecraft;

public class class_3953 implements class_3949 {
    public int method_17679() { int side = this.radius * 2 + 1; return Math.min(100, this.loaded * 100 / (side * side)); }
    private final int radius;
    private int loaded;
    public class_3953(int radius) { this.radius = radius; }
    /**
     * Counts any status, while Minecraft counts only full chunks.
     */
    public void method_17670(class_1923 pos, class_2806 status) { this.loaded++; }
    public void method_17675() { this.loaded = 0; }
}
