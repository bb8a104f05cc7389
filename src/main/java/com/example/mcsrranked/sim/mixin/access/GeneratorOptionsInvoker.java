package com.example.mcsrranked.sim.mixin.access;

import net.minecraft.class_2370;
import net.minecraft.class_5285;
import net.minecraft.class_5363;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_5285.class)
public interface GeneratorOptionsInvoker {
    /**
     * method_29573: a copy of these options with the given dimension registry.
     */
    @Invoker("method_29573")
    class_5285 mcsrranked$withDimensionRegistry(class_2370<class_5363> registry);
}
