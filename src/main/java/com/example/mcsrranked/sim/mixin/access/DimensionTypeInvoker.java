package com.example.mcsrranked.sim.mixin.access;

import net.minecraft.class_2794;
import net.minecraft.class_2874;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * The private static generators of the vanilla nether and End, built for a given seed.
 */
@Mixin(class_2874.class)
public interface DimensionTypeInvoker {
    @Invoker("method_28535")
    static class_2794 invokeCreateNetherGenerator(long seed) {
        throw new AssertionError();
    }

    @Invoker("method_28533")
    static class_2794 invokeCreateEndGenerator(long seed) {
        throw new AssertionError();
    }
}
