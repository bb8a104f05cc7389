// Stands in for Minecraft 1.16.1's world.WorldAccess (net.minecraft.class_1936).
package net.minecraft;

public interface class_1936 extends class_1924, class_4538, class_1945 {
    default void method_8396(class_1657 a0, class_2338 a1, class_3414 a2, class_3419 a3, float a4, float a5) {  }
    default class_1266 method_8404(class_2338 a0) { return null; }
    /**
     * Gives null here; Minecraft worlds return their own Random.
     */
    default java.util.Random method_8409() { return null; }
    default class_1937 method_8410() { return null; }
    default void method_8444(class_1657 player, int eventId, class_2338 pos, int data) {}
}
