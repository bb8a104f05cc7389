// Stands in for Minecraft 1.16.1's client.util.DefaultSkinHelper (net.minecraft.class_1068).
package net.minecraft;

public class class_1068 {
    public static class_2960 method_4648(java.util.UUID a0) {
        return new class_2960("minecraft", (a0.hashCode() & 1) == 1 ? "textures/entity/alex.png" : "textures/entity/steve.png");
    }
}
