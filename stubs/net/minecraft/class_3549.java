// Stands in for Minecraft 1.16.1's util.collection.WeightedPicker (net.minecraft.class_3549).
package net.minecraft;

public class class_3549 {
    public static int method_15445(java.util.List<? extends class_3549.class_3550> list) { int s = 0; for (class_3549.class_3550 e : list) s += e.field_15774; return s; }
    /**
     * Ignores the weights and picks uniformly, while Minecraft picks in proportion to each weight.
     */
    public static <T extends class_3549.class_3550> T method_15446(java.util.Random random, java.util.List<T> list) { return list.isEmpty() ? null : list.get(random.nextInt(list.size())); }
    public static class class_3550 {
        public final int field_15774;
        public class_3550(int weight) { this.field_15774 = weight; }
    }
}
