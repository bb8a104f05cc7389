// Stands in for Minecraft 1.16.1's block.entity.SkullBlockEntity (net.minecraft.class_2631).
package net.minecraft;

public class class_2631 extends class_2586 {
    public static void method_11336(com.mojang.authlib.minecraft.MinecraftSessionService a0) {  }
    public static void method_11337(class_3312 a0) {  }
    public class_2631() { super(null); }
}
