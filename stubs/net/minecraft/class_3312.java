// Stands in for Minecraft 1.16.1's util.UserCache (net.minecraft.class_3312).
package net.minecraft;

public class class_3312 {
    public static void method_14510(boolean a0) {  }
    public final java.io.File cacheFile;
    public class_3312(com.mojang.authlib.GameProfileRepository repository, java.io.File cacheFile) { this.cacheFile = cacheFile; }
}
