// Stands in for Minecraft 1.16.1's world.dimension.DimensionOptions (net.minecraft.class_5363).
package net.minecraft;

public class class_5363 {
    public static final com.mojang.serialization.MapCodec<class_5363> field_25411 = null;
    public static class_5321 field_25413;
    public static class_5321 field_25414;
    public java.util.function.Supplier<class_2874> method_29566() { return this.typeSupplier; }
    final java.util.function.Supplier<class_2874> typeSupplier;
    public final class_2794 generator;
    public class_5363(java.util.function.Supplier<class_2874> typeSupplier, class_2794 generator) { this.typeSupplier = typeSupplier; this.generator = generator; }
}
