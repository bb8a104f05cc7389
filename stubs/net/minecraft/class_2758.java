// Stands in for Minecraft 1.16.1's state.property.IntProperty (net.minecraft.class_2758).
package net.minecraft;

public class class_2758 extends class_2769<Integer> {
    private final int min;
    public class_2758(String name, int min, int max) { super(name, Integer.class); this.min = min; }
    public Integer defaultValue() { return this.min; }
}
