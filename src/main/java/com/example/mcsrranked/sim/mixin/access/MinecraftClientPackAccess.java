package com.example.mcsrranked.sim.mixin.access;

import net.minecraft.class_1066;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_310.class)
public interface MinecraftClientPackAccess {
    /**
     * The client's provider of the built-in packs (field_1722).
     */
    @Accessor("field_1722")
    class_1066 mcsrranked$getBuiltinPackProvider();
}
