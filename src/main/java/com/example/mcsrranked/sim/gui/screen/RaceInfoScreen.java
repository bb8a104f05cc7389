/*
 * Shows one week's race and lets the player start it. The constructor submits a background load of
 * that week's data. Until the volatile field is set, render shows loading text and both start
 * buttons stay off. Every render re-checks the buttons, so Play turns on once data arrives and off
 * when the end date passes. Clicks on leaderboard rows pick the ghost, which start passes on with
 * the race data. The week arrows replace this screen with a fresh one for the neighbouring week
 * under the same parent.
 */
package com.example.mcsrranked.sim.gui.screen;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.gui.RankedScreen;
import com.example.mcsrranked.sim.gui.RankedScreenTexts;
import com.example.mcsrranked.sim.gui.util.TimeFormatUtils;
import com.example.mcsrranked.sim.local.MockWeeklyRaceData;
import com.example.mcsrranked.sim.local.WeeklyRaceCache;
import com.example.mcsrranked.sim.model.race.RaceFlag;
import com.example.mcsrranked.sim.world.SimRaceWorldStarter;

import java.util.Locale;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2585;
import net.minecraft.class_2588;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_5250;

/**
 * One week's race: its end, seed and rules, the local best time and the leaderboard. A leaderboard
 * run with a replay can be picked as ghost; Play starts the race (until the week ends), Practice a
 * practice run. The arrows move between the current week and the weeks kept before it.
 */
public class RaceInfoScreen extends RankedScreen {
    /**
     * Height of one leaderboard row in pixels. The click hit test and the drawing loop both step
     * by it, so they stay aligned.
     */
    private static final int ROW_H = 11;
    private final int weekId;
    /**
     * Written by the background load and read on the client thread; volatile makes the finished
     * load visible there. Each reader copies it into a local once, so a frame or click works on a
     * single value.
     */
    private volatile MockWeeklyRaceData.RaceInfo raceInfo;
    /**
     * The chosen ghost run, matched to leaderboard entries by reference; null means no ghost.
     */
    private MockWeeklyRaceData.Record ghost;
    private class_4185 playButton;
    private class_4185 practiceButton;

    public RaceInfoScreen(class_437 parent, int weekId) {
        super(parent, new class_2588("mcsrranked_simulator.race.title", weekId));
        this.weekId = weekId;
        MCSRRankedSimulatorClient.THREAD_EXECUTOR.submit(() -> this.raceInfo = WeeklyRaceCache.load(weekId));
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        int cx = this.field_22789 / 2;
        int current = MockWeeklyRaceData.currentWeekId();
        class_4185 previous = this.method_25411(new class_4185(cx - 130, 8, 20, 20, new class_2585("<"), b -> switchWeek(this.weekId - 1)));
        // The oldest reachable week is the current week minus HISTORICAL_WEEKS plus one, and never
        // below week 1. For example, current week 10 with 4 kept weeks lets < go down to week 7.
        previous.field_22763 = this.weekId > Math.max(1, current - WeeklyRaceCache.HISTORICAL_WEEKS + 1);
        class_4185 next = this.method_25411(new class_4185(cx + 110, 8, 20, 20, new class_2585(">"), b -> switchWeek(this.weekId + 1)));
        // No week after the current one can be opened.
        next.field_22763 = this.weekId < current;
        this.playButton = this.method_25411(new class_4185(cx - 154, this.field_22790 - 28, 100, 20,
                new class_2588("mcsrranked_simulator.race.play"), b -> start(false)));
        this.practiceButton = this.method_25411(new class_4185(cx - 50, this.field_22790 - 28, 100, 20,
                new class_2588("projectelo.button.practice"), b -> start(true)));
        this.method_25411(new class_4185(cx + 54, this.field_22790 - 28, 100, 20, RankedScreenTexts.BACK.text(), b -> this.close()));
        updateButtons();
    }

    private void switchWeek(int week) {
        // Passing this screen's parent instead of this screen keeps Back one step from the menu,
        // however many weeks are browsed.
        this.openScreen(new RaceInfoScreen(this.getParent(), week));
    }

    private void start(boolean practice) {
        // A click before the load finishes does nothing; both buttons are also off then.
        if (this.raceInfo != null) {
            SimRaceWorldStarter.startFromRaceInfo(this.raceInfo, practice, this.ghost);
        }
    }

    private void updateButtons() {
        MockWeeklyRaceData.RaceInfo info = this.raceInfo;
        // Play needs an end date still in the future; Practice needs only loaded data.
        this.playButton.field_22763 = info != null && info.endDate.getTime() > System.currentTimeMillis();
        this.practiceButton.field_22763 = info != null;
    }

    /** Without a parent (opened after a race), the way back is the ranked main menu. */
    @Override
    public void close() {
        if (this.getParent() == null) {
            this.openScreen(new RankedMainScreen());
        } else {
            super.close();
        }
    }

    private int listTop() {
        return 74;
    }

    /** Rows start above this line; the click test and the drawing share it. */
    private int listBottom() {
        return this.field_22790 - 50;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        MockWeeklyRaceData.RaceInfo info = this.raceInfo;
        // The row index comes from the offset below the list top; e.g. mouseY 100 gives floor(26 /
        // 11) = 2, the third entry. The checks below accept only rows that are drawn: at or below
        // the top, inside the list, above the bottom line, and within 120 px of the centre,
        // matching the 240 px row highlight.
        int row = (int) Math.floor((mouseY - listTop()) / ROW_H);
        if (info != null && mouseY >= listTop() && row < info.leaderboard.size() && listTop() + row * ROW_H < listBottom()
                && Math.abs(mouseX - this.field_22789 / 2.0) < 120) {
            MockWeeklyRaceData.Record record = info.leaderboard.get(row);
            if (record.replayExist) {
                // Clicking the chosen run again clears it, and clicking another run replaces it.
                // Rows without a replay fall through to the normal click handling.
                this.ghost = this.ghost == record ? null : record;
                return true;
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public void method_25394(class_4587 matrices, int mouseX, int mouseY, float delta) {
        // Runs first so the buttons follow the load and the end date on every frame.
        updateButtons();
        this.method_25420(matrices);
        super.method_25394(matrices, mouseX, mouseY, delta);
        int cx = this.field_22789 / 2;
        this.drawCenteredTextWithShadow(matrices, this.field_22785, cx, 14, 0xFFFFFF);
        MockWeeklyRaceData.RaceInfo info = this.raceInfo;
        if (info == null) {
            this.renderLoadingText(matrices, cx, this.field_22790 / 2);
            return;
        }
        this.drawCenteredTextWithShadow(matrices, new class_2588("mcsrranked_simulator.race.end", TimeFormatUtils.timeToDurationFormat(info.endDate.getTime())), cx, 28, 0xAAAAAA);
        // A time of zero or less counts as no time set.
        class_2561 best = info.user != null && info.user.timeMs > 0
                ? new class_2588("mcsrranked_simulator.race.your_best", TimeFormatUtils.timeToStringFormat(info.user.timeMs)).method_27692(class_124.field_1065)
                : new class_2588("mcsrranked_simulator.race.no_time");
        this.drawCenteredTextWithShadow(matrices, new class_2588("projectelo.text.match.seed").method_27693(": " + info.seeds.overworldSeed), cx, 38, 0xAAAAAA);
        class_5250 rules = new class_2588("mcsrranked_simulator.race.flags");
        String separator = " ";
        // Enabled flags are joined in enum order: one space after the label, then commas between
        // them.
        for (RaceFlag.Type type : RaceFlag.Type.values()) {
            if (info.seeds.flags.isEnableFlag(type)) {
                rules.method_27693(separator).method_10852(new class_2588("mcsrranked_simulator.race.flag." + type.name().toLowerCase(Locale.ROOT)));
                separator = ", ";
            }
        }
        this.drawCenteredTextWithShadow(matrices, rules, cx, 48, 0xAAAAAA);
        this.drawCenteredTextWithShadow(matrices, best, cx, 60, 0xFFFFFF);
        int y = listTop();
        // Rows stop at the bottom line, so on a short screen later entries are neither drawn nor
        // clickable.
        for (int i = 0; i < info.leaderboard.size() && y < listBottom(); i++) {
            MockWeeklyRaceData.Record record = info.leaderboard.get(i);
            if (record == this.ghost) {
                class_332.method_25294(matrices, cx - 120, y - 1, cx + 120, y + ROW_H - 1, 0x60FFFFFF);
            }
            boolean me = info.user == record;
            // The player's own row is yellow, runs with a replay are white and the rest grey,
            // which shows which rows can be picked as ghost.
            int color = me ? 0xFFFF55 : record.replayExist ? 0xFFFFFF : 0xAAAAAA;
            this.field_22793.method_27517(matrices, new class_2585("#" + (i + 1) + " " + record.nickname), cx - 116, y, color);
            class_2561 time = new class_2585(TimeFormatUtils.timeToStringFormat(record.timeMs));
            // Right-aligned at cx + 116 by subtracting the text's width.
            this.field_22793.method_27517(matrices, time, cx + 116 - this.field_22793.method_27525(time), y, color);
            y += ROW_H;
        }
        class_2561 ghostLine = this.ghost != null
                ? new class_2588("mcsrranked_simulator.race.ghost", this.ghost.nickname)
                : new class_2588("mcsrranked_simulator.race.ghost_hint");
        this.drawCenteredTextWithShadow(matrices, ghostLine, cx, this.field_22790 - 42, 0xAAAAAA);
    }
}
