package com.example.mcsrranked.sim.mixin;

import com.example.mcsrranked.sim.gui.QueueInfoHud;
import net.minecraft.class_309;
import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The queue HUD's cancel key ("press 9 to cancel") works on every screen: a press of it goes to
 * QueueInfoHud.handleKey first and is consumed when it cancelled the queue.
 */
@Mixin(class_309.class)
public abstract class QueueCancelKeyMixin {
    @Inject(method = "method_1466", at = @At("HEAD"), cancellable = true)
    private void mcsrranked$cancelQueueKey(long window, int key, int scancode, int action, int modifiers, CallbackInfo ci) {
        if (action == GLFW.GLFW_PRESS && QueueInfoHud.getInstance().handleKey(key)) {
            ci.cancel();
        }
    }
}
