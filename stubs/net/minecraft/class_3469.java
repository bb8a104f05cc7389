// Stands in for Minecraft 1.16.1's stat.StatHandler (net.minecraft.class_3469).
package net.minecraft;

public class class_3469 {
    public int method_15025(class_3445 a0) { return 0; }
}
