// Stands in for Minecraft 1.16.1's world.SpawnHelper (net.minecraft.class_1948).
package net.minecraft;

public class class_1948 {
    /**
     * Always false here, unlike Minecraft, which checks the spawn location.
     */
    public static boolean method_8660(class_1317.class_1319 a0, class_4538 a1, class_2338 a2, class_1299 a3) { return false; }
    private static class_2338 method_8658(class_4538 world, class_1299<?> type, int x, int z) { return new class_2338(x, world.method_8624(class_2902.class_2903.field_13203, x, z), z); }
}
