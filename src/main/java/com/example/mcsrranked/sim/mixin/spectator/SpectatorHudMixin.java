/*
 * Hooks class_365 so that SpectatorSplitMenuHelper rebuilds the spectator menu at the start of
 * each method_1977 call. It also replaces the result of method_1981 while the menu's current group
 * is an InteractableCommandGroup. For any other group, or when there is no menu, the original
 * computation runs.
 */
package com.example.mcsrranked.sim.mixin.spectator;

import com.example.mcsrranked.sim.gui.widget.replay.InteractableCommandGroup;
import com.example.mcsrranked.sim.gui.widget.spectator.SpectatorSplitMenuHelper;

import net.minecraft.class_156;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_365;
import net.minecraft.class_531;
import net.minecraft.class_535;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_365.class)
public class SpectatorHudMixin {
    /**
     * Shadowed long that is combined with class_156.method_658() and the group's interact time in
     * the computation below.
     */
    @Shadow
    private long field_2198;

    @Shadow
    private class_531 field_2200;

    @Inject(method = "method_1977", at = @At("HEAD"))
    private void mcsrranked$refreshMenuBeforeSelect(int slot, CallbackInfo ci) {
        SpectatorSplitMenuHelper.refreshMenu(class_310.method_1551());
    }

    @Inject(method = "method_1981", at = @At("HEAD"), cancellable = true)
    private void mcsrranked$extendMenuDisplayTime(CallbackInfoReturnable<Float> cir) {
        // With no field_2200 there is no group to inspect, so the original method runs unchanged.
        if (this.field_2200 == null) {
            return;
        }

        class_535 group = this.field_2200.method_2776();
        if (group instanceof InteractableCommandGroup) {
            // Interactable groups keep the menu visible for their own interaction time
            long displayTime = this.field_2198 - class_156.method_658() + ((InteractableCommandGroup) group).getInteractTime();
            // Dividing by 500 and clamping to 0..1 keeps the value at 1 until fewer than 500
            // remain. For example, field_2198 sitting 1000 behind method_658() with an interact
            // time of 1200 gives 200, which returns 0.4.
            cir.setReturnValue(class_3532.method_15363(displayTime / 500.0f, 0.0f, 1.0f));
        }
    }
}
