/*
 * End-of-run screen for a weekly race that does not pause the game. markEnd and init share the
 * ended flag: markEnd sets it and enables the button if it already exists, and init builds a new
 * button each time and copies the flag into it, so either call order works. Done stops the world,
 * clears the current race and opens the parent. render shows the title, the week, the final time,
 * the user's best time and leaderboard place, and a loading line until ended is set.
 */
package com.example.mcsrranked.sim.gui.screen.race;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.gui.RankedScreen;
import com.example.mcsrranked.sim.gui.RankedScreenTexts;
import com.example.mcsrranked.sim.gui.util.TimeFormatUtils;
import com.example.mcsrranked.sim.local.MockWeeklyRaceData;
import com.example.mcsrranked.sim.model.race.WeeklyRace;
import com.example.mcsrranked.sim.world.WorldCreator;

import net.minecraft.class_124;
import net.minecraft.class_2588;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_4587;

/**
 * Shown when a weekly race run is finished: the final time, the best time and the place on the
 * week's leaderboard. Done unlocks once the result is submitted (markEnd); it leaves the world and
 * opens the parent (the week's race info).
 */
public class RaceResultScreen extends RankedScreen {
    private final WeeklyRace race;
    /**
     * Set only by markEnd and never cleared, so it keeps its value when init rebuilds the widgets.
     */
    private boolean ended;
    private class_4185 doneButton;

    public RaceResultScreen(class_437 parent, WeeklyRace race) {
        super(parent, new class_2588("projectelo.title.completed").method_27695(class_124.field_1060, class_124.field_1067));
        this.race = race;
    }

    public void markEnd() {
        this.ended = true;
        // doneButton is still null when markEnd runs before the first init; the flag alone then
        // carries the state into init.
        if (this.doneButton != null) {
            this.doneButton.field_22763 = true;
        }
    }

    @Override
    public boolean method_25421() {
        // Returning false keeps the game running behind this screen.
        return false;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        this.doneButton = this.method_25411(new class_4185(this.field_22789 / 2 - 100, this.field_22790 - 40, 200, 20, RankedScreenTexts.DONE.text(), b -> {
            WorldCreator.getInstance().stopWorld();
            MCSRRankedSimulatorClient.clearCurrentRace();
            this.openScreen(this.getParent());
        }));
        // The button stays disabled until ended is true.
        this.doneButton.field_22763 = this.ended;
    }

    @Override
    public void method_25394(class_4587 matrices, int mouseX, int mouseY, float delta) {
        this.renderMatchOverlayBackground(matrices);
        super.method_25394(matrices, mouseX, mouseY, delta);
        int cx = this.field_22789 / 2;
        int y = this.field_22790 / 2 - 50;
        this.drawCenteredTextWithShadow(matrices, this.field_22785, cx, y, 0xFFFFFF);
        this.drawCenteredTextWithShadow(matrices, new class_2588("mcsrranked_simulator.race.title", this.race.getWeekId()), cx, y + 14, 0xAAAAAA);
        this.drawCenteredTextWithShadow(matrices, new class_2588("projectelo.text.match.final_time").method_27693(": ")
                .method_27693(TimeFormatUtils.timeToStringFormat(this.race.getCompletedTimeMs())), cx, y + 32, 0xFFFF55);
        MockWeeklyRaceData.Record user = this.race.getUser();
        MockWeeklyRaceData.RaceInfo info = this.race.getRaceInfo();
        // The best-time and place lines need a user record with a positive time; a time of 0 or
        // less hides both lines.
        if (user != null && user.timeMs > 0) {
            this.drawCenteredTextWithShadow(matrices, new class_2588("mcsrranked_simulator.race.your_best", TimeFormatUtils.timeToStringFormat(user.timeMs)), cx, y + 46, 0xFFFFFF);
            // The place is the record's 1-based index found by indexOf, which compares with
            // equals; a user third of 50 entries reads as place 3 of 50.
            if (info != null && info.leaderboard.contains(user)) {
                this.drawCenteredTextWithShadow(matrices, new class_2588("mcsrranked_simulator.race.place", info.leaderboard.indexOf(user) + 1, info.leaderboard.size()), cx, y + 58, 0xFFFFFF);
            }
        }
        // The loading line sits below the last possible row and is hidden once markEnd has been
        // called.
        if (!this.ended) {
            this.renderLoadingText(matrices, cx, y + 74);
        }
    }
}
