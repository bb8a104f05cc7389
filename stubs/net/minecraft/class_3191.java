// Stands in for Minecraft 1.16.1's client.render.BlockBreakingInfo (net.minecraft.class_3191).
package net.minecraft;

public class class_3191 implements Comparable<class_3191> {
    public int field_13858;
    public class_2338 field_13860;
    public void method_13987(int a0) {  }
    public int compareTo(class_3191 o) { return 0; }
}
