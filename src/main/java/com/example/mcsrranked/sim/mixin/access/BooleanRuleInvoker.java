/*
 * Exposes the private static factory of class_1928.class_4310 so a boolean game-rule type can be
 * built with a chosen default.
 */
package com.example.mcsrranked.sim.mixin.access;

import net.minecraft.class_1928;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * The private static factory of boolean game-rule types.
 */
@Mixin(class_1928.class_4310.class)
public interface BooleanRuleInvoker {
    @Invoker("method_20759")
    static class_1928.class_4314<class_1928.class_4310> invokeCreate(boolean initialValue) {
        // Never runs; Mixin replaces the body with a call to method_20759.
        throw new AssertionError();
    }
}
