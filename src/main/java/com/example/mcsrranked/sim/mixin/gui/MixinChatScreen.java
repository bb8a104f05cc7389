/*
 * Extends class_408 in two ways: chat text carries over between openings through the static
 * MatchChatWidget.chatContext, and a private or public chat mode label is drawn while an online
 * match exists. On init, the saved context is restored only when field_18973 is empty and the
 * widget flag is set, and it is cleared either way. Every text update stores the text and clears
 * the flag, and closing through method_1507 during key handling clears it again. Key presses are
 * first offered to the private chat toggle, and rendering draws the label unless the text is a
 * command or no online match is present.
 */
package com.example.mcsrranked.sim.mixin.gui;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.config.RankedKeyBindings;
import com.example.mcsrranked.sim.gui.widget.MatchChatWidget;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2585;
import net.minecraft.class_2588;
import net.minecraft.class_342;
import net.minecraft.class_408;
import net.minecraft.class_437;
import net.minecraft.class_4587;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_408.class)
public abstract class MixinChatScreen extends class_437 {
    @Shadow protected class_342 field_2382;

    @Shadow private String field_18973;

    protected MixinChatScreen(class_2561 title) {
        super(title);
    }

    @Inject(method = "method_25426", at = @At("TAIL"))
    private void mcsrranked$onInit(CallbackInfo ci) {
        // Prefill only happens when the screen was opened without initial text and the context was
        // marked as coming from the match chat widget; otherwise the stored text is discarded
        // below.
        if (this.field_18973.isEmpty() && MatchChatWidget.chatContextWidget) {
            this.field_2382.method_1852(MatchChatWidget.chatContext);
        }
        // Clearing on every init means a saved context is applied at most once.
        MatchChatWidget.chatContext = "";
    }

    @Inject(method = "method_23945", at = @At("TAIL"))
    private void mcsrranked$onUpdateChat(String chatText, CallbackInfo ci) {
        // Every edit mirrors the typed text into the shared context and marks it as not
        // widget-originated, so a later init will not restore it unless something sets the flag
        // again.
        MatchChatWidget.chatContext = chatText;
        MatchChatWidget.chatContextWidget = false;
    }

    @Inject(method = "method_25404", at = @At("HEAD"), cancellable = true)
    private void mcsrranked$onKeyPressed(int keyCode, int scanCode, int modifiers, CallbackInfoReturnable<Boolean> cir) {
        // When the key toggles private chat, returning true consumes the key, so the screen's own
        // key handling is skipped.
        if (RankedKeyBindings.tryTogglePrivateChat(keyCode)) {
            cir.setReturnValue(true);
        }
    }

    /**
     * Runs right after the screen switch inside key handling, so the text of the chat being closed
     * is not carried into the next opening.
     */
    @Inject(method = "method_25404", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_310;method_1507(Lnet/minecraft/class_437;)V", shift = At.Shift.AFTER))
    private void mcsrranked$onCloseChat(int keyCode, int scanCode, int modifiers, CallbackInfoReturnable<Boolean> cir) {
        MatchChatWidget.chatContext = "";
    }

    @Inject(method = "method_25394", at = @At("TAIL"))
    private void mcsrranked$onRender(class_4587 matrices, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        String msg = this.field_2382.method_1882();
        // No label is drawn for commands; both the live field text and the stored context are
        // checked.
        if (msg.startsWith("/") || MatchChatWidget.chatContext.startsWith("/")) {
            return;
        }
        if (!MCSRRankedSimulatorClient.getOnlineMatch().isPresent()) {
            return;
        }

        int indX = 2;
        // The label box is 9 + 4 pixels tall, matching the fill below, so its bottom sits 14
        // pixels above the screen bottom; with a height of 240, indY is 213 and the box spans 213
        // to 226.
        int indY = this.field_22790 - 14 - 9 - 4;
        class_2561 indicateText = new class_2588("projectelo.title." + (MCSRRankedSimulatorClient.PRIVATE_CHAT_MODE ? "private" : "public"))
                .method_27693(" ")
                .method_10852(new class_2585("(" + RankedKeyBindings.getPrivateChatToggleKeyLabel() + ")").method_27692(class_124.field_1080));
        int textWidth = this.field_22793.method_27525(indicateText);

        // The background is the text width plus 2 pixels on each side, and the text is drawn 2
        // pixels in from its top-left corner in 16777215 (0xFFFFFF).
        method_25294(matrices, indX, indY, indX + textWidth + 4, indY + 9 + 4, this.field_22787.field_1690.method_19344(Integer.MIN_VALUE));
        method_27535(matrices, this.field_22793, indicateText, indX + 2, indY + 2, 16777215);
    }
}
