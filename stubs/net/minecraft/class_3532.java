// Stands in for Minecraft 1.16.1's util.math.MathHelper (net.minecraft.class_3532): clamp, floor, ceil and lerp.
package net.minecraft;

public class class_3532 {
    public static int method_15340(int value, int min, int max) { return value < min ? min : Math.min(value, max); }
    public static double method_15350(double value, double min, double max) { return value < min ? min : Math.min(value, max); }
    public static float method_15363(float value, float min, float max) { return value < min ? min : Math.min(value, max); }
    public static int method_15375(float value) { return (int) Math.floor(value); }
    public static int method_15386(float value) { return (int) Math.ceil(value); }
    public static double method_16436(double delta, double start, double end) { return start + delta * (end - start); }
    public static float method_16439(float delta, float start, float end) { return start + delta * (end - start); }
    public static long method_24156(long value, long min, long max) { return value < min ? min : Math.min(value, max); }
}
