// Stands in for Minecraft 1.16.1's world.ModifiableWorld (net.minecraft.class_1945).
package net.minecraft;

public interface class_1945 {
    /**
     * Returns false here, whereas Minecraft leaves this method to each implementing world.
     */
    default boolean method_30092(class_2338 a0, class_2680 a1, int a2, int a3) { return false; }
    default boolean method_8649(class_1297 a0) { return false; }
    default boolean method_8650(class_2338 a0, boolean a1) { return false; }
    default boolean method_8652(class_2338 a0, class_2680 a1, int a2) { return false; }
}
