/*
 * Mixin accessor that overwrites field_3258 of class_531 with a given class_535, replacing
 * whatever group the menu currently holds.
 */
package com.example.mcsrranked.sim.mixin.access;

import net.minecraft.class_531;
import net.minecraft.class_535;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_531.class)
public interface SpectatorMenuAccessor {
    @Accessor("field_3258")
    void mcsrranked$setCurrentGroup(class_535 group);
}
