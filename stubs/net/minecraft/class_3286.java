// Stands in for Minecraft 1.16.1's resource.VanillaDataPackProvider (net.minecraft.class_3286).
package net.minecraft;

public class class_3286 implements class_3285 {

}
