// Stands in for Minecraft 1.16.1's stat.ServerStatHandler (net.minecraft.class_3442).
package net.minecraft;

public class class_3442 extends class_3469 {

}
