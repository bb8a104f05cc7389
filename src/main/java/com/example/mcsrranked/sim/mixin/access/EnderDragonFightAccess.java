/*
 * Mixin accessor interface that exposes the boolean field field_13115 of class_2881 as a getter.
 */
package com.example.mcsrranked.sim.mixin.access;

import net.minecraft.class_2881;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_2881.class)
public interface EnderDragonFightAccess {
    @Accessor("field_13115")
    boolean ranked$isDragonKilled();
}
