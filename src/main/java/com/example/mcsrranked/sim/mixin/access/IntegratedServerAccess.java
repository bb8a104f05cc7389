/*
 * Mixin accessor that lets outside code write the boolean field_5524 of class_1132 through
 * setPaused.
 */
package com.example.mcsrranked.sim.mixin.access;

import net.minecraft.class_1132;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_1132.class)
public interface IntegratedServerAccess {
    @Accessor("field_5524")
    void setPaused(boolean paused);
}
