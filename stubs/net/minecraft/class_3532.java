// Stands in for Minecraft 1.16.1's util.math.MathHelper (net.minecraft.class_3532).
package net.minecraft;

public class class_3532 {
    public static int method_15340(int a0, int a1, int a2) { return 0; }
    public static double method_15350(double a0, double a1, double a2) { return 0; }
    public static float method_15363(float a0, float a1, float a2) { return 0; }
    public static int method_15375(float a0) { return 0; }
    public static int method_15386(float a0) { return 0; }
    public static double method_16436(double a0, double a1, double a2) { return 0; }
    public static float method_16439(float a0, float a1, float a2) { return 0; }
    public static long method_24156(long a0, long a1, long a2) { return 0; }
}
