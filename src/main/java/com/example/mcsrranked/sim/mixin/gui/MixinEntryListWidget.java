/*
 * Changes class_350 rendering so that a RankedEntryListWidget with an active special background
 * draws its own panel instead of the vanilla list backdrop. At the start of each method_25394
 * call, the per-render counters and flags are reset. During the call, the texture-bind redirect
 * skips the first two binds of class_332.field_22735, and the begin wrapper steers the first two
 * draw passes into a private buffer. The vertex wrapper sends those passes' vertices there, and
 * the end wrapper finishes that buffer without calling the original end. Around the method_25311
 * call, it paints a shaded panel and clips the list rows with a scissor, and method_25325 is
 * cancelled outright for such widgets.
 */
package com.example.mcsrranked.sim.mixin.gui;

import com.example.mcsrranked.sim.gui.util.RenderUtils;
import com.example.mcsrranked.sim.gui.widget.RankedEntryListWidget;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.class_1060;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_350;
import net.minecraft.class_4587;
import net.minecraft.class_4588;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_350.class)
public abstract class MixinEntryListWidget {
    /**
     * These are used below as list bounds: x runs from field_19088 for field_22742 pixels, the
     * middle band spans y from field_19085 to field_19086, and the lower shade extends down to
     * field_22743.
     */
    @Shadow protected int field_19085;
    @Shadow protected int field_19086;
    @Shadow protected int field_19088;
    @Shadow protected int field_22742;
    @Shadow protected int field_22743;

    /**
     * Scratch buffer that receives the suppressed passes; it is replaced with a fresh 256-size
     * buffer on every redirected begin, so nothing left from an earlier pass is reused.
     */
    @Unique private class_287 mcsrranked$dummyBuffer = new class_287(256);
    /**
     * True between a redirected begin and its end; it tells the vertex and end wrappers to use the
     * scratch buffer.
     */
    @Unique private boolean mcsrranked$redirectToDummy;
    /**
     * Computed once per render at HEAD, so every hook in the same call agrees on whether to
     * suppress.
     */
    @Unique private boolean mcsrranked$suppressVanillaListDecor;
    /**
     * Both counters are per render, and only the first two begin calls and the first two matching
     * texture binds are intercepted.
     */
    @Unique private int mcsrranked$beginCallCount;
    @Unique private int mcsrranked$backgroundBindCount;

    @Inject(method = "method_25394", at = @At("HEAD"))
    private void mcsrranked$onRenderHead(class_4587 matrices, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        // The counters must be reset on every render, or after the first frame the checks against
        // 2 would never pass again.
        this.mcsrranked$beginCallCount = 0;
        this.mcsrranked$backgroundBindCount = 0;
        this.mcsrranked$redirectToDummy = false;
        this.mcsrranked$suppressVanillaListDecor = this instanceof RankedEntryListWidget
                && ((RankedEntryListWidget) this).isActiveSpecialBackground();
    }

    @Redirect(
            method = "method_25394",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1060;method_22813(Lnet/minecraft/class_2960;)V")
    )
    private void mcsrranked$skipDirtTextureBind(class_1060 textureManager, class_2960 id) {
        // Because && short-circuits, the counter only advances for binds of field_22735 while
        // suppression is on; the first two such binds return early, and the third falls through to
        // a normal bind.
        if (this.mcsrranked$suppressVanillaListDecor
                && class_332.field_22735.equals(id)
                && this.mcsrranked$backgroundBindCount++ < 2) {
            return;
        }
        textureManager.method_22813(id);
    }

    // The first two vanilla draw passes (list background and edge decor) are sent to a throwaway buffer
    @WrapOperation(
            method = "method_25394",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_287;method_1328(ILnet/minecraft/class_293;)V")
    )
    private void mcsrranked$onDrawStart(class_287 instance, int drawMode, class_293 format, Operation<Void> original) {
        // The post-increment compares the old count, so calls 0 and 1 are redirected and call 2
        // onward use the real buffer; with suppression off, the counter never moves.
        if (this.mcsrranked$suppressVanillaListDecor && this.mcsrranked$beginCallCount++ < 2) {
            this.mcsrranked$redirectToDummy = true;
            this.mcsrranked$dummyBuffer = new class_287(256);
            // Beginning on the scratch buffer leaves the real buffer unstarted for this pass.
            original.call(this.mcsrranked$dummyBuffer, drawMode, format);
        } else {
            // Clearing the flag keeps the vertices of later passes on the real buffer.
            this.mcsrranked$redirectToDummy = false;
            original.call(instance, drawMode, format);
        }
    }

    @WrapOperation(
            method = "method_25394",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_287;method_22912(DDD)Lnet/minecraft/class_4588;")
    )
    private class_4588 mcsrranked$onDraw(class_287 instance, double x, double y, double z, Operation<class_4588> original) {
        // Vertices are rerouted only while redirecting and only when method_22893 on the incoming
        // buffer returns false, which is the real buffer's state for a redirected pass; a buffer
        // reporting true keeps its vertices.
        class_287 target = this.mcsrranked$redirectToDummy && !instance.method_22893() ? this.mcsrranked$dummyBuffer : instance;
        return original.call(target, x, y, z);
    }

    @WrapOperation(
            method = "method_25394",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_289;method_1350()V")
    )
    private void mcsrranked$onDrawEnd(class_289 instance, Operation<Void> original) {
        // A redirected pass is closed by calling method_1326 on the scratch buffer, only if it
        // reports true from method_22893, instead of the original end call; the flag is then reset
        // for the next pass.
        if (this.mcsrranked$redirectToDummy) {
            if (this.mcsrranked$dummyBuffer.method_22893()) {
                this.mcsrranked$dummyBuffer.method_1326();
            }
            this.mcsrranked$redirectToDummy = false;
        } else if (instance.method_1349().method_22893()) {
            original.call(instance);
        }
    }

    @Inject(method = "method_25325", at = @At("HEAD"), cancellable = true)
    private void mcsrranked$skipVanillaListBackground(class_4587 matrices, CallbackInfo ci) {
        // Reads the widget's state directly rather than the per-render flag, and cancels
        // method_25325 entirely when the special background is active.
        if (this instanceof RankedEntryListWidget && ((RankedEntryListWidget) this).isActiveSpecialBackground()) {
            ci.cancel();
        }
    }

    @Inject(
            method = "method_25394",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_350;method_25311(Lnet/minecraft/class_4587;IIIIF)V"
            )
    )
    private void mcsrranked$beforeRenderList(class_4587 matrices, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        // The panel and scissor are set just before method_25311, so only the list rows are
        // clipped; the AFTER hook below disables the scissor, and the two must stay paired or
        // later drawing would stay clipped.
        if (this.mcsrranked$suppressVanillaListDecor) {
            mcsrranked$drawRankedListPanel();
            RenderUtils.enableListViewportScissor(this.field_19088, this.field_19085, this.field_22742, this.field_19086);
        }
    }

    @Inject(
            method = "method_25394",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_350;method_25311(Lnet/minecraft/class_4587;IIIIF)V",
                    shift = At.Shift.AFTER
            )
    )
    private void mcsrranked$afterRenderList(class_4587 matrices, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        if (this.mcsrranked$suppressVanillaListDecor) {
            RenderUtils.disableScissor();
        }
    }

    @Unique
    private void mcsrranked$drawRankedListPanel() {
        // panelRight is the list's right edge: the left x plus the width.
        int panelRight = this.field_19088 + this.field_22742;
        class_4587 panelMs = new class_4587();
        // The instanceof test never fails here, because this method is only reached when the flag,
        // which requires a RankedEntryListWidget, is set; ranked widgets choose shading through
        // useFullHeightListShade.
        boolean fullHeightShade = !(this instanceof RankedEntryListWidget)
                || ((RankedEntryListWidget) this).useFullHeightListShade();
        if (fullHeightShade) {
            // The areas above and below the band use Integer.MIN_VALUE (0x80000000) as their
            // color, while the band itself gets 0x20000000, whose top byte is a quarter of that.
            class_332.method_25294(panelMs, this.field_19088, 0, panelRight, this.field_19085, Integer.MIN_VALUE);
            class_332.method_25294(panelMs, this.field_19088, this.field_19086, panelRight, this.field_22743, Integer.MIN_VALUE);
        }
        class_332.method_25294(panelMs, this.field_19088, this.field_19085, panelRight, this.field_19086, 0x20000000);
    }
}
