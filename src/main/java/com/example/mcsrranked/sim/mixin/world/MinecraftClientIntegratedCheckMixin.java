/*
 * Makes every GETFIELD read of field_1759 inside the client's method_1496 see true while the world
 * creator is running and has a current server; in all other cases the real field value is read.
 */
package com.example.mcsrranked.sim.mixin.world;

import com.example.mcsrranked.sim.world.WorldCreator;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.class_310;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_310.class)
public abstract class MinecraftClientIntegratedCheckMixin {
    @WrapOperation(
            method = { "method_1496" },
            at = @At(
                    value = "FIELD",
                    target = "Lnet/minecraft/class_310;field_1759:Z",
                    opcode = Opcodes.GETFIELD
            )
    )
    private boolean mcsrranked$overrideIntegratedServerRunning(class_310 instance, Operation<Boolean> original) {
        // Both conditions are needed: a running creator with no current server falls through to
        // the real flag.
        if (WorldCreator.getInstance().isRunning() && WorldCreator.getInstance().getCurrentServer() != null) {
            return true;
        }
        return original.call(instance);
    }
}
