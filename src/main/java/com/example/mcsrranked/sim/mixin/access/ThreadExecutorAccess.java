/*
 * Mixin invoker interface that lets outside code call the two non-public methods method_5383 and
 * method_20813 on any class_1255 instance.
 */
package com.example.mcsrranked.sim.mixin.access;

import net.minecraft.class_1255;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_1255.class)
public interface ThreadExecutorAccess {
    @Invoker("method_5383")
    void mcsrranked$runTasks();

    @Invoker("method_20813")
    void mcsrranked$waitForTasks();
}
