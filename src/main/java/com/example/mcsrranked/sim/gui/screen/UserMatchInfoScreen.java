/*
 * Shows one match or edits one. In view mode the constructor starts load() on
 * MCSRRankedSimulatorClient.THREAD_EXECUTOR, which fills detail and then sets loaded. Rendering
 * shows a loading text until loaded is true, and a not-found line when detail stays null.
 * updateReplayButtons runs every tick, so the replay widgets follow detail once it arrives. In
 * edit mode, allowed only when the profile isMe, the match is copied into a MatchEditDraft (or a
 * fresh draft for an id the profile lacks), and the form widgets write straight into that draft.
 * Save validates the draft, hands it to the profile and writes the profile's whole list to
 * LocalProfileStore; Save and Delete both end in returnToProfile, which tells a UserProfileScreen
 * parent to reload.
 */
package com.example.mcsrranked.sim.gui.screen;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.gui.RankedScreen;
import com.example.mcsrranked.sim.gui.RankedScreenTexts;
import com.example.mcsrranked.sim.gui.screen.info.UserReplayDownloadScreen;
import com.example.mcsrranked.sim.gui.util.RenderUtils;
import com.example.mcsrranked.sim.gui.util.SplitIconRenderer;
import com.example.mcsrranked.sim.gui.util.TimeFormatUtils;
import com.example.mcsrranked.sim.gui.widget.TimeFormatFieldWidget;
import com.example.mcsrranked.sim.local.LocalProfileStore;
import com.example.mcsrranked.sim.local.MatchDetailLoader;
import com.example.mcsrranked.sim.local.MatchEditDraft;
import com.example.mcsrranked.sim.local.MockStatisticPlayer;
import com.example.mcsrranked.sim.model.MatchSplit;
import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.example.mcsrranked.sim.model.SimEloChange;
import com.example.mcsrranked.sim.model.SimMatchData;
import com.example.mcsrranked.sim.model.SimMatchDetail;
import com.example.mcsrranked.sim.model.SimMatchTimeline;
import com.example.mcsrranked.sim.replay.file.ReplayUiHelper;

import java.util.Optional;
import java.util.Random;
import java.util.function.IntConsumer;
import java.util.function.Supplier;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2585;
import net.minecraft.class_2588;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_5250;

/**
 * One match: players with their Elo change, result, seed, date and each player's splits, with
 * watch/download replay. In edit mode (own profile) the match is a MatchEditDraft form instead;
 * Save writes it into the profile's history, Delete removes it.
 */
public class UserMatchInfoScreen extends RankedScreen {
    /**
     * Milliseconds in one day (24 × 60 × 60 × 1000), used to turn the days-ago field into a date
     * and back.
     */
    private static final long DAY_MS = 86_400_000L;
    private final int matchId;
    private final MockStatisticPlayer editProfile;
    private final boolean editMode;
    /**
     * Written by the loader thread and read by render and tick on the client thread, hence
     * volatile; detail is written before loaded, so a reader that sees loaded true also sees the
     * result, which is null when nothing was found.
     */
    private volatile SimMatchDetail detail;
    private volatile boolean loaded;
    /**
     * Set only in edit mode; every form widget writes into it and save() builds the match from it.
     */
    private MatchEditDraft draft;
    /**
     * True when editProfile already held a match with this id; it picks the Edit or New title and
     * enables Delete.
     */
    private boolean existing;
    /**
     * Message from the draft's validation, drawn above the bottom row in edit mode; it stays until
     * a successful save closes the screen.
     */
    private String error;
    private class_4185 watchButton;
    private class_4185 downloadButton;

    /**
     * View-only constructor: with no profile, edit mode stays off and the match loads in the
     * background.
     */
    public UserMatchInfoScreen(class_437 parent, int matchId) {
        this(parent, matchId, null, false);
    }

    public UserMatchInfoScreen(class_437 parent, int matchId, MockStatisticPlayer editProfile, boolean editMode) {
        super(parent, new class_2588("projectelo.button.check_match_info"));
        this.matchId = matchId;
        this.editProfile = editProfile;
        // Edit mode needs all three: the request, a profile, and that profile being the local
        // player's own; otherwise the screen falls back to view mode even when true was passed.
        this.editMode = editMode && editProfile != null && editProfile.isMe();
        if (this.editMode) {
            OnlinePlayer local = editProfile.getBase();
            // Looks the id up in the profile's in-memory matches; an id with no match, such as
            // LocalProfileStore.nextMatchId() from the profile's add widget, gives a fresh draft
            // instead.
            SimMatchData match = editProfile.getSimMatches().stream().filter(m -> m.getId() == matchId).findFirst().orElse(null);
            this.existing = match != null;
            this.draft = this.existing ? MatchEditDraft.fromMatch(match, local) : MatchEditDraft.forNew(local);
            // There is nothing to load in edit mode, so loaded is set at once.
            this.loaded = true;
        } else {
            load();
        }
    }

    private void load() {
        // Runs off the client thread because loadBlocking blocks. On a second call from init,
        // loaded is already true, so the old detail stays on screen until the new one replaces it.
        MCSRRankedSimulatorClient.THREAD_EXECUTOR.submit(() -> {
            this.detail = MatchDetailLoader.loadBlocking(this.matchId, this.editProfile);
            this.loaded = true;
        });
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        if (this.editMode) {
            initEditWidgets();
            return;
        }
        if (this.detail != null && !this.detail.isReplayExist()) {
            load(); // back from the download screen: a downloaded replay turns Watch replay on
        }
        // Three 100-wide widgets with 4 px gaps, centred: x = w/2 - 154, w/2 - 50 and w/2 + 54, so
        // for w = 400 they start at 46, 150 and 254.
        this.watchButton = this.method_25411(new class_4185(this.field_22789 / 2 - 154, this.field_22790 - 28, 100, 20,
                new class_2588("projectelo.button.watch_replay"), b -> ReplayUiHelper.watchMatch(this, this.matchId, String.valueOf(this.matchId))));
        this.downloadButton = this.method_25411(new class_4185(this.field_22789 / 2 - 50, this.field_22790 - 28, 100, 20,
                new class_2588("projectelo.button.download_replay"), b -> this.openScreen(new UserReplayDownloadScreen(this, this.matchId))));
        this.method_25411(new class_4185(this.field_22789 / 2 + 54, this.field_22790 - 28, 100, 20, RankedScreenTexts.BACK.text(), b -> this.close()));
        // Called right away so the widgets start in the right state before the first tick.
        updateReplayButtons();
    }

    /**
     * Watch needs a loaded detail whose replay exists; Download only needs a loaded detail. In
     * edit mode watchButton is never assigned, so this does nothing.
     */
    private void updateReplayButtons() {
        if (this.watchButton != null) {
            boolean replay = this.detail != null && this.detail.isReplayExist();
            this.watchButton.field_22763 = replay;
            this.downloadButton.field_22763 = this.detail != null;
        }
    }

    @Override
    public void method_25393() {
        super.method_25393();
        updateReplayButtons();
    }

    // ---- edit mode ----

    private int column(int i) {
        // Two 150-wide form columns with an 8 px gap: column 0 starts at w/2 - 154 and column 1 at
        // w/2 + 4 (for w = 400: 46 and 204).
        return this.field_22789 / 2 + (i == 0 ? -154 : 4);
    }

    private void initEditWidgets() {
        MatchEditDraft d = this.draft;
        // Toggle rows are 24 px apart (y = 30, 54, 78, 102), then a 30 px gap puts the first text
        // row at 132. renderEditLabels repeats this offset so its labels line up with these
        // fields.
        int y = 30;
        cycleButton(column(0), y, () -> new class_2588("mcsrranked_simulator.match_edit.type").method_27693(": ").method_10852(new class_2588(d.getType().getKey())), d::cycleType);
        cycleButton(column(1), y, () -> new class_2588("mcsrranked_simulator.match_edit.lock_ranked").method_27693(": ").method_10852(onOff(d.isLockRankedMode())), d::toggleLockRankedMode);
        y += 24;
        cycleButton(column(0), y, () -> new class_2588("mcsrranked_simulator.match_edit.winner").method_27693(": ").method_10852(new class_2588("mcsrranked_simulator.match_edit.winner." + d.getWinnerChoice().name().toLowerCase())), d::cycleWinner);
        cycleButton(column(1), y, () -> new class_2588("projectelo.text.match.forfeited").method_27693(": ").method_10852(onOff(d.isForfeited())), d::toggleForfeited);
        y += 24;
        cycleButton(column(0), y, () -> new class_2588("projectelo.text.match.decay").method_27693(": ").method_10852(onOff(d.isDecayed())), d::toggleDecayed);
        cycleButton(column(1), y, () -> new class_2588("projectelo.text.seed_type").method_27693(": ").method_10852(d.getSeedType().getText()), d::cycleSeedType);
        y += 24;
        cycleButton(column(0), y, () -> new class_2588("mcsrranked_simulator.match_edit.bastion").method_27693(": " + d.getBastionType().name().toLowerCase()), d::cycleBastionType);
        y += 30;
        // Seconds from the time field become milliseconds in the draft; a null value stores 0.
        TimeFormatFieldWidget time = this.method_25429(new TimeFormatFieldWidget(this.field_22793, column(1) + 80, y, 70, 18,
                seconds -> d.setTimeMs(seconds != null ? seconds * 1000L : 0L)));
        // Shown in whole seconds: integer division turns 83 456 ms into 83.
        time.setTime((int) (d.getTimeMs() / 1000L));
        class_342 nick = textField(column(0) + 80, y, d.getOpponentNick(), 16);
        nick.method_1863(d::setOpponentNick);
        y += 22;
        intField(column(0) + 80, y, d.getLocalElo(), d::setLocalElo);
        intField(column(1) + 80, y, d.getLocalDelta(), d::setLocalDelta);
        y += 22;
        intField(column(0) + 80, y, d.getOpponentElo(), d::setOpponentElo);
        intField(column(1) + 80, y, d.getOpponentDelta(), d::setOpponentDelta);
        y += 22;
        // The date is edited as whole days before now. A match 2.5 days old shows 2, and entering
        // 3 sets the date to now minus 259 200 000 ms, dropping the time of day it had. A future
        // date shows as 0.
        intField(column(0) + 80, y, (int) Math.max(0L, (System.currentTimeMillis() - d.getDateMs()) / DAY_MS),
                days -> d.setDateMs(System.currentTimeMillis() - days * DAY_MS));

        int by = this.field_22790 - 28;
        this.method_25411(new class_4185(this.field_22789 / 2 - 206, by, 100, 20, new class_2588("mcsrranked_simulator.match_edit.randomize"), b -> {
            // Uses a new Random on each click. randomize gets the player and the existing matches,
            // and the widgets are then built again so every field shows the new draft values.
            d.randomize(new Random(), this.editProfile.getBase(), this.editProfile.getSimMatches());
            this.method_25423(this.field_22787, this.field_22789, this.field_22790);
        }));
        this.method_25411(new class_4185(this.field_22789 / 2 - 102, by, 100, 20, new class_2588("mcsrranked_simulator.match_edit.save"), b -> save()));
        class_4185 delete = this.method_25411(new class_4185(this.field_22789 / 2 + 2, by, 100, 20, RankedScreenTexts.DELETE.text(), b -> delete()));
        // A new match has nothing to delete.
        delete.field_22763 = this.existing;
        this.method_25411(new class_4185(this.field_22789 / 2 + 106, by, 100, 20, RankedScreenTexts.CANCEL.text(), b -> this.close()));
    }

    private static class_2561 onOff(boolean on) {
        return on ? RankedScreenTexts.ON.text() : RankedScreenTexts.OFF.text();
    }

    /**
     * The supplier is read only once, when the widget is made, so after the action the widgets are
     * built again through method_25423 to show the new value.
     */
    private void cycleButton(int x, int y, Supplier<class_2561> text, Runnable action) {
        this.method_25411(new class_4185(x, y, 150, 20, text.get(), b -> {
            action.run();
            this.method_25423(this.field_22787, this.field_22789, this.field_22790);
        }));
    }

    private class_342 textField(int x, int y, String value, int maxLength) {
        // Every text field here is 70 wide and 18 high; a null value shows as empty.
        class_342 field = this.method_25429(new class_342(this.field_22793, x, y, 70, 18, class_2585.field_24366));
        field.method_1880(maxLength);
        field.method_1852(value != null ? value : "");
        return field;
    }

    /**
     * Typing is limited to an optional minus sign and digits, at most 7 characters. Each change
     * that parses is passed to setter; "" or "-" fail to parse and leave the draft at its last
     * valid number.
     */
    private void intField(int x, int y, int value, IntConsumer setter) {
        class_342 field = textField(x, y, String.valueOf(value), 7);
        field.method_1890(text -> text.matches("-?\\d*"));
        field.method_1863(text -> {
            try {
                setter.accept(Integer.parseInt(text));
            } catch (NumberFormatException ignored) {
            }
        });
    }

    /**
     * validate returns the first problem as a message. If there is one, error is set and the
     * screen stays open; otherwise the built match goes to replaceSimMatch, the profile's full
     * list is written to LocalProfileStore, and the parent is told.
     */
    private void save() {
        OnlinePlayer local = this.editProfile.getBase();
        Optional<String> problem = this.draft.validate(local);
        if (problem.isPresent()) {
            this.error = problem.get();
            return;
        }
        this.editProfile.replaceSimMatch(this.draft.build(local));
        LocalProfileStore.setMatches(this.editProfile.getSimMatches());
        returnToProfile();
    }

    /**
     * The store is written only when removeSimMatchById reports a removal; the screen returns to
     * the profile either way.
     */
    private void delete() {
        if (this.editProfile.removeSimMatchById(this.matchId)) {
            LocalProfileStore.setMatches(this.editProfile.getSimMatches());
        }
        returnToProfile();
    }

    /**
     * Only a UserProfileScreen parent is told; its onMatchRecordsChanged re-reads the store and
     * drops selections whose match is gone.
     */
    private void returnToProfile() {
        if (this.getParent() instanceof UserProfileScreen) {
            ((UserProfileScreen) this.getParent()).onMatchRecordsChanged();
        }
        this.close();
    }

    // ---- rendering ----

    @Override
    public void method_25394(class_4587 matrices, int mouseX, int mouseY, float delta) {
        this.renderRankedFrame(matrices, mouseX, mouseY, delta);
        int cx = this.field_22789 / 2;
        if (this.editMode) {
            renderEditLabels(matrices);
            return;
        }
        // Until the loader thread sets loaded, only the title and a loading text are drawn.
        if (!this.loaded) {
            this.drawCenteredTextWithShadow(matrices, this.field_22785, cx, 8, 0xFFFFFF);
            this.renderLoadingText(matrices, cx, this.field_22790 / 2);
            return;
        }
        SimMatchDetail d = this.detail;
        // loaded but null means loadBlocking found nothing for this id.
        if (d == null) {
            this.drawCenteredTextWithShadow(matrices, new class_2588("mcsrranked_simulator.match_info.not_found"), cx, this.field_22790 / 2, 0xFF5555);
            return;
        }
        class_5250 header = new class_2588(d.getType().getKey()).method_27693(" #" + d.getId() + " - ")
                .method_27693(TimeFormatUtils.timeToDurationFormat(d.getDate().getTime()));
        this.drawCenteredTextWithShadow(matrices, header, cx, 8, 0xFFFFFF);
        this.drawCenteredTextWithShadow(matrices, resultText(d), cx, 20, 0xFFFFFF);
        d.getSeedType().renderIcon(matrices, cx - 60, 31, 8, 8);
        d.getBastionType().renderIcon(matrices, cx - 50, 31, 8, 8);
        this.field_22793.method_27517(matrices, d.getSeedType().getText(), cx - 38, 31, 0xAAAAAA);

        // One column per player, clamped to 1..4. Two players on a 400-wide screen give colW =
        // min(150, 380/2) = 150 and left = 200 - 150 = 50; a fifth player is not drawn.
        int columns = Math.max(1, Math.min(4, d.getPlayers().size()));
        int colW = Math.min(150, (this.field_22789 - 20) / columns);
        int left = cx - colW * columns / 2;
        for (int i = 0; i < d.getPlayers().size() && i < columns; i++) {
            renderPlayerColumn(matrices, d, d.getPlayers().get(i), left + i * colW, 46, colW);
        }
    }

    private class_2561 resultText(SimMatchDetail d) {
        // A decayed match shows only the decay label, with no winner, time or forfeit.
        if (d.isDecayed()) {
            return new class_2588("projectelo.text.match.decay").method_27692(class_124.field_1080);
        }
        // The winner is the player whose UUID equals d.getWinner(); no matching player, as with a
        // null winner, means a draw. The result time and the forfeit mark follow in either case.
        OnlinePlayer winner = d.getPlayers().stream().filter(p -> p.getUUID().equals(d.getWinner())).findFirst().orElse(null);
        class_5250 text = winner == null
                ? new class_2588("projectelo.text.match.draw").method_27692(class_124.field_1063)
                : new class_2588("projectelo.text.match.winner").method_27693(": ").method_10852(new class_2585(winner.getNickname()).method_27692(class_124.field_1054));
        text.method_27693(" (").method_27693(TimeFormatUtils.timeToStringFormat(d.getResultTimeMs())).method_27693(")");
        if (d.isForfeited()) {
            text.method_27693(" ").method_10852(new class_2588("projectelo.text.match.forfeited").method_27692(class_124.field_1080));
        }
        return text;
    }

    private void renderPlayerColumn(class_4587 matrices, SimMatchDetail d, OnlinePlayer player, int x, int y, int width) {
        RenderUtils.renderPlayerHead(player, matrices, x, y, 16, 16);
        this.field_22793.method_27517(matrices, new class_2585(player.getNickname()), x + 20, y, 0xFFFFFF);
        SimEloChange change = d.getEloChangeByUuid(player.getUUID());
        // The Elo line appears only when the player has a change with a rate; a missing change
        // counts as 0 and shows as +0 in the non-negative style.
        if (change != null && change.getEloRate() != null) {
            int delta = change.getChange() == null ? 0 : change.getChange();
            class_5250 elo = new class_2585(change.getEloRate() + " ").method_10852(new class_2585((delta < 0 ? "" : "+") + delta)
                    .method_27692(delta < 0 ? class_124.field_1061 : class_124.field_1060));
            this.field_22793.method_27517(matrices, elo, x + 20, y + 9, 0xAAAAAA);
        }
        int rowY = y + 22;
        for (SimMatchTimeline row : d.getTimelines()) {
            MatchSplit split = MatchSplit.fromTimelineType(row.getType());
            // Lists only this player's rows that map to a known split, and skips rows below height
            // - 40 so the list stops above the bottom widgets.
            if (!row.getUuid().equals(player.getUUID()) || split == null || rowY > this.field_22790 - 40) {
                continue;
            }
            SplitIconRenderer.render(matrices, x, rowY, 8, 8, split);
            String time = TimeFormatUtils.timeToStringFormat(row.getTime());
            // Keeps the time up to its first '.', dropping the fraction.
            String line = split.getText().getString() + " " + time.substring(0, time.indexOf('.'));
            // The line is passed to method_27523 with width - 12, the room right of the 8 px icon
            // and its 3 px gap.
            this.field_22793.method_27517(matrices, new class_2585(this.field_22793.method_27523(line, width - 12)), x + 11, rowY, 0xDDDDDD);
            rowY += 10;
        }
    }

    private void renderEditLabels(class_4587 matrices) {
        this.drawCenteredTextWithShadow(matrices, new class_2588(this.existing ? "mcsrranked_simulator.match_edit.edit" : "mcsrranked_simulator.match_edit.new")
                .method_27693(" #" + this.draft.getId()), this.field_22789 / 2, 12, 0xFFFFFF);
        // Same offsets as initEditWidgets (30 + 4 toggle rows of 24 + 6 gives the text rows at
        // 132), plus 5 px so each label sits inside its 18 px field row.
        int y = 30 + 24 * 4 + 6 + 5;
        label(matrices, column(0), y, "mcsrranked_simulator.match_edit.opponent");
        label(matrices, column(1), y, "projectelo.text.match.final_time");
        y += 22;
        label(matrices, column(0), y, "mcsrranked_simulator.match_edit.local_elo");
        label(matrices, column(1), y, "mcsrranked_simulator.match_edit.local_change");
        y += 22;
        label(matrices, column(0), y, "mcsrranked_simulator.match_edit.opponent_elo");
        label(matrices, column(1), y, "mcsrranked_simulator.match_edit.opponent_change");
        y += 22;
        label(matrices, column(0), y, "mcsrranked_simulator.match_edit.days_ago");
        // Validation message from save(), in red just above the bottom widgets.
        if (this.error != null) {
            this.drawCenteredTextWithShadow(matrices, new class_2585(this.error), this.field_22789 / 2, this.field_22790 - 42, 0xFF5555);
        }
    }

    private void label(class_4587 matrices, int x, int y, String key) {
        this.field_22793.method_27517(matrices, new class_2588(key), x, y, 0xFFFFFF);
    }
}
