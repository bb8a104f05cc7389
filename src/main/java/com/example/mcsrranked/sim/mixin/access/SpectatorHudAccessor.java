/*
 * Mixin accessor that returns the class_531 instance held in field_2200 of class_365, so outside
 * code can reach it.
 */
package com.example.mcsrranked.sim.mixin.access;

import net.minecraft.class_365;
import net.minecraft.class_531;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_365.class)
public interface SpectatorHudAccessor {
    @Accessor("field_2200")
    class_531 mcsrranked$getSpectatorMenu();
}
