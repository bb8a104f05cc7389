package com.example.mcsrranked.sim.standardrng.mixin.spawn;

import net.minecraft.class_1299;
import net.minecraft.class_1948;
import net.minecraft.class_2338;
import net.minecraft.class_4538;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_1948.class)
public interface SpawnHelperInvoker {
    /**
     * The private static method_8658: the block a mob of this type would spawn at in column x, z.
     */
    @Invoker("method_8658")
    static class_2338 invokeGetEntitySpawnPos(class_4538 world, class_1299<?> type, int x, int z) {
        throw new AssertionError();
    }
}
