/*
 * Asks before leaving the current weekly race, with the title drawn 50 px above centre and two
 * buttons 40 px below centre. Yes calls leave, which gives up the run, stops the world, clears the
 * client's current race and opens that week's race info screen. No closes back to the parent.
 */
package com.example.mcsrranked.sim.gui.screen.match;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.gui.RankedScreen;
import com.example.mcsrranked.sim.gui.RankedScreenTexts;
import com.example.mcsrranked.sim.gui.screen.RaceInfoScreen;
import com.example.mcsrranked.sim.gui.screen.RankedMainScreen;
import com.example.mcsrranked.sim.model.race.WeeklyRace;
import com.example.mcsrranked.sim.world.WorldCreator;

import net.minecraft.class_124;
import net.minecraft.class_2588;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_4587;

/**
 * Confirms leaving a weekly race from the pause menu: Yes gives up the run, leaves the world and
 * returns to the race's info screen.
 */
public class LeaveRaceConfirmScreen extends RankedScreen {

    public LeaveRaceConfirmScreen(class_437 parent) {
        super(parent, new class_2588("projectelo.text.confirm_leave_match").method_27695(class_124.field_1061, class_124.field_1067));
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // Each button is 100 px wide with a 4 px gap between them: Yes spans from centre-102 to
        // centre-2, and No from centre+2 to centre+102.
        this.method_25411(new class_4185(this.field_22789 / 2 - 102, this.field_22790 / 2 + 40, 100, 20, RankedScreenTexts.YES.text(), button -> leave()));
        this.method_25411(new class_4185(this.field_22789 / 2 + 2, this.field_22790 / 2 + 40, 100, 20, RankedScreenTexts.NO.text(), button -> close()));
    }

    private void leave() {
        WeeklyRace race = MCSRRankedSimulatorClient.getCurrentRace().orElse(null);
        // With no current race or no client, nothing happens and the screen stays open.
        if (race == null || this.field_22787 == null) {
            return;
        }
        // The race is held in a local variable, so its week id can still be read after
        // clearCurrentRace.
        race.forfeit();
        WorldCreator.getInstance().stopWorld();
        MCSRRankedSimulatorClient.clearCurrentRace();
        // The info screen gets a new main screen as its parent, not this screen's parent.
        this.field_22787.method_1507(new RaceInfoScreen(new RankedMainScreen(), race.getWeekId()));
    }

    @Override
    public void method_25394(class_4587 matrices, int mouseX, int mouseY, float delta) {
        this.method_25420(matrices);
        super.method_25394(matrices, mouseX, mouseY, delta);
        method_27534(matrices, this.field_22793, this.field_22785, this.field_22789 / 2, this.field_22790 / 2 - 50, 0xFFFFFF);
    }
}
