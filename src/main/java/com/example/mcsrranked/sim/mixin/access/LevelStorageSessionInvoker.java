/*
 * Lets outside code call the private method that writes a level storage session's level.dat.
 */
package com.example.mcsrranked.sim.mixin.access;

import net.minecraft.class_32;
import net.minecraft.class_5219;
import net.minecraft.class_5318;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Targets the nested session class class_32.class_5143, not class_32 itself.
 */
@Mixin(class_32.class_5143.class)
public interface LevelStorageSessionInvoker {
    /**
     * method_27425: writes the session's level.dat from the save properties.
     */
    @Invoker("method_27425")
    void mcsrranked$writeLevelProperties(class_5318 registryTracker, class_5219 saveProperties);
}
