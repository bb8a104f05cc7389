// Stands in for Minecraft 1.16.1's util.math.Direction (net.minecraft.class_2350).
package net.minecraft;

public enum class_2350 {
    field_11033, field_11036, field_11043, field_11035, field_11039, field_11034;
    /**
     * Wraps negatives with floorMod (-1 gives field_11034); Minecraft takes the absolute remainder
     * (field_11039).
     */
    public static class_2350 method_10139(int index) { return new class_2350[]{field_11035, field_11039, field_11043, field_11034}[Math.floorMod(index, 4)]; }
    public int method_10161() { return switch (this) { case field_11035 -> 0; case field_11039 -> 1; case field_11043 -> 2; case field_11034 -> 3; default -> -1; }; }
}
