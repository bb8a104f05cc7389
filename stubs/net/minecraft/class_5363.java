// Stands in for Minecraft 1.16.1's world.dimension.DimensionOptions (net.minecraft.class_5363): a dimension type and
// its generator, under the keys of the dimension registry.
package net.minecraft;

public class class_5363 {
    public static final com.mojang.serialization.MapCodec<class_5363> field_25411 = null;
    public static final class_5321<class_5363> field_25412 = class_5321.method_29179(class_2378.field_25490, new class_2960("overworld"));
    public static final class_5321<class_5363> field_25413 = class_5321.method_29179(class_2378.field_25490, new class_2960("the_nether"));
    public static final class_5321<class_5363> field_25414 = class_5321.method_29179(class_2378.field_25490, new class_2960("the_end"));
    public java.util.function.Supplier<class_2874> method_29566() { return this.typeSupplier; }
    final java.util.function.Supplier<class_2874> typeSupplier;
    public final class_2794 generator;
    public class_5363(java.util.function.Supplier<class_2874> typeSupplier, class_2794 generator) { this.typeSupplier = typeSupplier; this.generator = generator; }
}
