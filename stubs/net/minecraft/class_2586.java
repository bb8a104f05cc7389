// Stands in for Minecraft 1.16.1's block.entity.BlockEntity (net.minecraft.class_2586).
package net.minecraft;

public abstract class class_2586 {
    public class_1937 field_11863;
    public class_2338 field_11867;
    /**
     * Always null here; the real BlockEntity returns its block state.
     */
    public class_2680 method_11010() { return null; }
    public class_2338 method_11016() { return this.field_11867; }
    private final class_2591<?> type;
    public class_2586(class_2591<?> type) { this.type = type; }
    public class_2591<?> method_11017() { return this.type; }
}
