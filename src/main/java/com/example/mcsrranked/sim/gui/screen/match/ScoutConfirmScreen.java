/*
 * Confirms turning scouting on or off in a scout-route match; the constructor flag picks both the
 * title and the mode that Yes sets. confirm acts only when an online match is present, allows a
 * world reset and runs ScoutRouteGameMode. It then prepares the match for reset, sets scouting and
 * emits a p$timeline event with the matching split type. Finally it dismisses the pause screens,
 * clears the current screen and asks the client to reset the world. No just closes back to the
 * parent.
 */
package com.example.mcsrranked.sim.gui.screen.match;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.gui.RankedScreen;
import com.example.mcsrranked.sim.gui.RankedScreenNavigation;
import com.example.mcsrranked.sim.gui.RankedScreenTexts;
import com.example.mcsrranked.sim.local.LocalRankedSimulator;
import com.example.mcsrranked.sim.model.MatchSplit;
import com.example.mcsrranked.sim.model.gamemode.ScoutRouteGameMode;
import com.example.mcsrranked.sim.world.WorldCreator;

import net.minecraft.class_2588;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_4587;

/**
 * Confirms switching scouting on or off in scout mode. Yes sets the mode, posts the SCOUTING or
 * STARTED split and resets the world, which then gets cheats only while scouting.
 */
public class ScoutConfirmScreen extends RankedScreen {
    /**
     * True turns scouting on and false turns it off; the value is fixed for each screen instance.
     */
    private final boolean enableScouting;

    public ScoutConfirmScreen(boolean enableScouting, class_437 parent) {
        super(parent, new class_2588(enableScouting ? "projectelo.button.enable_scout" : "projectelo.button.disable_scout"));
        this.enableScouting = enableScouting;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        this.method_25411(new class_4185(this.field_22789 / 2 - 102, this.field_22790 / 2 + 40, 100, 20, RankedScreenTexts.YES.text(), button -> confirm()));
        this.method_25411(new class_4185(this.field_22789 / 2 + 2, this.field_22790 / 2 + 40, 100, 20, RankedScreenTexts.NO.text(), button -> close()));
    }

    private void confirm() {
        // Without a client, nothing is changed and the screen stays open.
        if (this.field_22787 == null) {
            return;
        }
        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            // If either check fails, confirm returns with the screen still open and the match
            // unchanged.
            if (!match.canResetWorld() || !(match.getOption().getGameMode() instanceof ScoutRouteGameMode)) {
                return;
            }
            // The match is prepared for reset before the scouting flag flips and before the split
            // is emitted.
            match.prepareForWorldReset();
            ((ScoutRouteGameMode) match.getOption().getGameMode()).setScouting(this.enableScouting);
            // Enabling posts the SCOUTING split type; disabling posts STARTED.
            LocalRankedSimulator.getInstance().emit("p$timeline",
                    (this.enableScouting ? MatchSplit.SCOUTING : MatchSplit.STARTED).getType());
            // Pause screens are dismissed and the current screen is set to none before the reset,
            // so no menu stays open over it.
            RankedScreenNavigation.dismissPauseScreensBeforeWorldLeave(this.field_22787);
            RankedScreenNavigation.openScreenDirect(this.field_22787, null);
            this.field_22787.execute(() -> WorldCreator.getInstance().resetWorld());
        });
    }

    @Override
    public void method_25394(class_4587 matrices, int mouseX, int mouseY, float delta) {
        this.method_25420(matrices);
        super.method_25394(matrices, mouseX, mouseY, delta);
        method_27534(matrices, this.field_22793, this.field_22785, this.field_22789 / 2, this.field_22790 / 2 - 50, 0xFFFFFF);
        method_27534(matrices, this.field_22793, new class_2588("projectelo.text.confirm_reset_world"), this.field_22789 / 2, this.field_22790 / 2 - 30, 0xFFFFFF);
    }
}
