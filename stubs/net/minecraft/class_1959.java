// Stands in for Minecraft 1.16.1's world.biome.Biome (net.minecraft.class_1959).
package net.minecraft;

public class class_1959 {
    /**
     * Always a new empty list here; Minecraft returns the biome's entries for the group.
     */
    public java.util.List<class_1959.class_1964> method_8700(class_1311 group) { return new java.util.ArrayList<>(); }
    public static class class_1964 extends class_3549.class_3550 {
        public final int field_9387;
        public final int field_9388;
        public final class_1299<?> field_9389;
        public class_1964(class_1299<?> type, int weight, int minGroupSize, int maxGroupSize) { super(weight); this.field_9389 = type; this.field_9388 = minGroupSize; this.field_9387 = maxGroupSize; }
    }
}
