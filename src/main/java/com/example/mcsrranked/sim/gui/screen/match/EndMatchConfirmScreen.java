/*
 * Yes/no prompt for ending the current match. On yes it emits "p$force_end" to the local
 * simulator, but only when an online match exists, does not block behaviours, and can be managed
 * by the local player. Either answer then returns to the parent screen.
 */
package com.example.mcsrranked.sim.gui.screen.match;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.local.LocalRankedSimulator;

import net.minecraft.class_2588;
import net.minecraft.class_310;
import net.minecraft.class_410;
import net.minecraft.class_437;

public class EndMatchConfirmScreen extends class_410 {

    public EndMatchConfirmScreen(class_437 parent) {
        super(accept -> {
            if (accept)
                MCSRRankedSimulatorClient.getOnlineMatch()
                        .filter(match -> !match.shouldBlockBehaviors() && match.canManage())
                        .ifPresent(match1 -> LocalRankedSimulator.getInstance().emit("p$force_end"));
            class_310 client = class_310.method_1551();
            if (client != null)
                client.method_1507(parent);
        }, new class_2588("projectelo.button.end_match"), new class_2588("projectelo.text.confirm_end_match"),
                new class_2588("gui.yes"), new class_2588("gui.no"));
    }
}
