package com.example.mcsrranked.sim.mixin.access;

import net.minecraft.class_1928;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * The private static game-rule registration; every class_1928 built afterwards has the rule.
 */
@Mixin(class_1928.class)
public interface GameRulesInvoker {
    @Invoker("method_8359")
    static <T extends class_1928.class_4315<T>> class_1928.class_4313<T> invokeRegister(
            String name, class_1928.class_5198 category, class_1928.class_4314<T> type) {
        throw new AssertionError();
    }
}
