// Stands in for Minecraft 1.16.1's fluid.FlowableFluid (net.minecraft.class_3609).
package net.minecraft;

public abstract class class_3609 extends class_3611 {
    protected class_3609(java.util.function.Supplier<class_2248> block) { super(block); }
}
