// Stands in for Minecraft 1.16.1's entity.SpawnRestriction (net.minecraft.class_1317).
package net.minecraft;

public class class_1317 {
    /**
     * Always false, whereas the game returns true for types with no restriction.
     */
    public static boolean method_20638(class_1299 a0, class_1936 a1, class_3730 a2, class_2338 a3, java.util.Random a4) { return false; }
    public static class_1317.class_1319 method_6159(class_1299 a0) { return null; }
    public enum class_1319 {
        ;
    }
}
