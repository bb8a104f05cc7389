// Stands in for Minecraft 1.16.1's block.FluidBlock (net.minecraft.class_2404).
package net.minecraft;

public class class_2404 extends class_2248 {
    public final java.util.function.Supplier<? extends class_3609> field_11279;
    public class_2404(java.util.function.Supplier<? extends class_3609> fluid) { super(class_3614.field_15914, class_2498.field_11544); this.field_11279 = fluid; }
}
