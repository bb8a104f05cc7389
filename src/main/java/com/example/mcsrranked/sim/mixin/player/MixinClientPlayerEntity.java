/*
 * Hooks method_3142 of class_746, which takes a message string, at two points. At HEAD,
 * MatchCommandGuard can veto the message: the player is shown a translated notice and the call is
 * cancelled. At RETURN, plain chat during an online match is sent to LocalRankedSimulator as
 * "p$chat" and echoed into MatchChatWidget.
 */
package com.example.mcsrranked.sim.mixin.player;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.gui.widget.MatchChatWidget;
import com.example.mcsrranked.sim.local.LocalRankedSimulator;
import com.example.mcsrranked.sim.local.MatchCommandGuard;
import com.example.mcsrranked.sim.model.OnlineMatch;
import com.example.mcsrranked.sim.model.OnlinePlayer;

import net.minecraft.class_2588;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_746.class)
public abstract class MixinClientPlayerEntity {

    @Inject(method = "method_3142", at = @At("HEAD"), cancellable = true)
    private void mcsrranked$blockCheatCommands(String message, CallbackInfo ci) {
        if (MatchCommandGuard.shouldBlockPlayerCommand(message)) {
            ((class_746) (Object) this).method_7353(
                new class_2588("projectelo.match_flag.allow_use_commands.description"), false);
            // Cancelling here stops method_3142 before its own body runs.
            ci.cancel();
        }
    }

    @Inject(method = "method_3142", at = @At("RETURN"))
    private void mcsrranked$onSendChat(String message, CallbackInfo ci) {
        // Slash-prefixed text and messages sent in private chat mode are never relayed to the
        // match.
        if (message.startsWith("/") || MCSRRankedSimulatorClient.PRIVATE_CHAT_MODE) {
            return;
        }

        OnlineMatch match = MCSRRankedSimulatorClient.getOnlineMatch().orElse(null);
        if (match == null) {
            return;
        }

        OnlinePlayer local = MCSRRankedSimulatorClient.LOCAL_PLAYER;
        // While match chat is disabled, only players for whom canManage returns true still relay.
        // When there is no local player, this check is skipped and the message is relayed anyway.
        if (local != null && match.isChatDisabled() && !match.canManage(local)) {
            return;
        }

        LocalRankedSimulator.getInstance().emit("p$chat", message);
        // The local echo needs a player to attribute the line to; without one, the emit above
        // still happens.
        if (local != null) {
            MatchChatWidget.addPlayerChat(local, message, false);
        }
    }
}
