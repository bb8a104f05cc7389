/*
 * Shows a profile wrapped by MockStatisticPlayer.fromPlayer, split into pages by a pagination:
 * overview and matches for everyone, plus welcome, statistics and achievements pages whose widgets
 * exist only in edit mode. G on one's own overview or matches page flips editMode and builds every
 * widget again, since init decides from editMode which page elements exist. Edits change the
 * in-memory profile and are written through LocalProfileStore and LocalSimulationData. Match edits
 * happen in UserMatchInfoScreen, which calls onMatchRecordsChanged on return. The set of selected
 * match ids is kept across rebuilds and decides whether the edit and delete widgets are enabled.
 */
package com.example.mcsrranked.sim.gui.screen;

import com.example.mcsrranked.sim.gui.EditScreenTexts;
import com.example.mcsrranked.sim.gui.GuiIdentifiers;
import com.example.mcsrranked.sim.gui.RankedScreen;
import com.example.mcsrranked.sim.gui.RankedScreenTexts;
import com.example.mcsrranked.sim.gui.util.BackgroundFilePicker;
import com.example.mcsrranked.sim.gui.util.BasePlayerRender;
import com.example.mcsrranked.sim.gui.util.CustomSkinService;
import com.example.mcsrranked.sim.gui.util.RenderUtils;
import com.example.mcsrranked.sim.gui.util.TextureUtils;
import com.example.mcsrranked.sim.gui.util.TimeFormatUtils;
import com.example.mcsrranked.sim.gui.widget.TimeFormatFieldWidget;
import com.example.mcsrranked.sim.gui.widget.UserMatchListWidget;
import com.example.mcsrranked.sim.local.LocalProfileStore;
import com.example.mcsrranked.sim.local.LocalRankedSimulator;
import com.example.mcsrranked.sim.local.LocalSimulationData;
import com.example.mcsrranked.sim.local.MockStatisticPlayer;
import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.example.mcsrranked.sim.model.PlayerAchievement;
import com.example.mcsrranked.sim.model.SimMatchData;
import com.example.mcsrranked.sim.model.SimPlayerCountry;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2585;
import net.minecraft.class_2588;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_5348;
import org.lwjgl.glfw.GLFW;

/**
 * A player's profile: Elo, tier, rank, phase points, statistics, achievements, Elo history and the
 * match list. On one's own profile, G toggles edit mode (welcome page the first time): statistics,
 * country, role, custom skin, achievements and the match history can then be changed.
 */
public class UserProfileScreen extends RankedScreen {
    /**
     * Page ids. Pages above PAGE_MATCHES get elements only in edit mode; the key handler and the
     * mode hint act only on pages up to PAGE_MATCHES.
     */
    private static final int PAGE_OVERVIEW = 0;
    private static final int PAGE_MATCHES = 1;
    private static final int PAGE_WELCOME = 2;
    private static final int PAGE_STATS = 3;
    private static final int PAGE_ACHIEVEMENTS = 4;
    /**
     * Side of one achievement slot in px; slots are placed SLOT + 4 apart.
     */
    private static final int SLOT = 20;

    private final MockStatisticPlayer profile;
    /**
     * Ids of the matches picked in edit mode, in pick order. The field outlives widget rebuilds,
     * and with exactly one id the edit widget opens that id.
     */
    private final Set<Integer> selectedMatches = new LinkedHashSet<>();
    /**
     * Every text field of the edit pages, ticked in method_25393; cleared at each init because the
     * widgets are made anew.
     */
    private final List<class_342> fields = new ArrayList<>();
    private final List<StatField> statFields = new ArrayList<>();
    private boolean editMode;
    private UserMatchListWidget matchList;
    private class_4185 editMatchButton;
    private class_4185 deleteMatchesButton;
    private class_342 countryField;
    /** Kept in ms so an untouched best time keeps its milliseconds. */
    private long bestTimeMs;
    private class_342 grantIdField;
    private class_342 grantLevelField;
    private class_2561 message;

    public UserProfileScreen(OnlinePlayer player, class_437 parent) {
        super(parent, new class_2588("projectelo.button.profile"));
        // Works on a MockStatisticPlayer wrapper of the player, so all edits go through that
        // wrapper.
        this.profile = MockStatisticPlayer.fromPlayer(player);
    }

    /** A match was saved: reload the own history from the store and refresh the list. */
    public void onMatchRecordsChanged() {
        this.profile.syncLocalMatchesFromStore();
        // Drops selected ids whose match is gone, such as after a delete, so the selection only
        // names listed matches.
        this.selectedMatches.retainAll(matchIds());
        if (this.matchList != null) {
            this.matchList.updateMatchList(this.profile.getSimMatches());
            this.matchList.setSelectedMatchIds(this.selectedMatches);
        }
        updateMatchButtons();
    }

    private Set<Integer> matchIds() {
        Set<Integer> ids = new LinkedHashSet<>();
        for (SimMatchData m : this.profile.getSimMatches()) {
            ids.add(m.getId());
        }
        return ids;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // init runs again on every rebuild, so the lists and widget references are reset first.
        // The references stay null outside edit mode, which makes updateMatchButtons a no-op
        // there.
        this.fields.clear();
        this.statFields.clear();
        this.editMatchButton = null;
        this.deleteMatchesButton = null;
        this.registerPageTab(PAGE_OVERVIEW, new class_4185(10, 8, 80, 20, new class_2588("projectelo.button.profile"), b -> this.setPaginationPage(PAGE_OVERVIEW)));
        this.registerPageTab(PAGE_MATCHES, new class_4185(94, 8, 80, 20, new class_2588("mcsrranked_simulator.profile.matches"), b -> this.setPaginationPage(PAGE_MATCHES)));
        this.method_25411(new class_4185(this.field_22789 - 110, this.field_22790 - 28, 100, 20, RankedScreenTexts.BACK.text(), b -> this.close()));

        // Built with the current editMode and this::onMatchSelected; the kept selection is
        // reapplied so it survives a rebuild.
        this.matchList = new UserMatchListWidget(this.field_22787, this, this.profile.getBase(), this.profile, this.editMode, 36, this::onMatchSelected);
        this.matchList.syncViewportBounds(this.field_22789, this.field_22790, 36);
        this.matchList.updateMatchList(this.profile.getSimMatches());
        this.matchList.setSelectedMatchIds(this.selectedMatches);
        this.addPageElement(PAGE_MATCHES, this.matchList);

        if (this.editMode) {
            initEditWidgets();
        }
        // A non-edit screen whose current page is above PAGE_MATCHES has no elements for it, so it
        // is sent to the overview.
        if (!this.editMode && this.getPagination().getCurrentPage() > PAGE_MATCHES) {
            this.setPaginationPage(PAGE_OVERVIEW);
        }
    }

    private void initEditWidgets() {
        int y = this.field_22790 - 28;
        this.addPageElement(PAGE_OVERVIEW, new class_4185(10, y, 90, 20, EditScreenTexts.key("edit_stats"), b -> this.setPaginationPage(PAGE_STATS)));
        this.addPageElement(PAGE_OVERVIEW, new class_4185(104, y, 90, 20, EditScreenTexts.key("achievements"), b -> this.setPaginationPage(PAGE_ACHIEVEMENTS)));
        this.addPageElement(PAGE_OVERVIEW, new class_4185(198, y, 90, 20, EditScreenTexts.key("custom_skin"), b -> pickSkin()));
        this.addPageElement(PAGE_OVERVIEW, new class_4185(10, y - 24, 184, 20, roleText(), b -> {
            // Cycles the role through 0..3, so 3 + 1 wraps to 0, then passes the new roleText to
            // the same widget instead of rebuilding the screen.
            LocalSimulationData.setRoleType((LocalSimulationData.getRoleType() + 1) % 4);
            b.method_25355(roleText());
        }));

        this.addPageElement(PAGE_MATCHES, new class_4185(10, y, 90, 20, EditScreenTexts.key("add_match"), b ->
                this.openScreen(new UserMatchInfoScreen(this, LocalProfileStore.nextMatchId(), this.profile, true))));
        this.editMatchButton = this.addPageElement(PAGE_MATCHES, new class_4185(104, y, 90, 20, EditScreenTexts.key("edit_match"), b ->
                this.openScreen(new UserMatchInfoScreen(this, this.selectedMatches.iterator().next(), this.profile, true))));
        this.deleteMatchesButton = this.addPageElement(PAGE_MATCHES, new class_4185(198, y, 90, 20, EditScreenTexts.key("delete_matches"), b -> deleteSelectedMatches()));
        updateMatchButtons();

        // Dismissing the welcome is persisted, so later G presses stay on the current page.
        this.addPageElement(PAGE_WELCOME, new class_4185(this.field_22789 / 2 - 50, this.field_22790 / 2 + 40, 100, 20, RankedScreenTexts.DONE.text(), b -> {
            LocalSimulationData.dismissEditModeWelcome();
            this.setPaginationPage(PAGE_OVERVIEW);
        }));

        // Both pages are built each time, even when not shown, so their fields exist before a page
        // switch.
        initStatsPage();
        initAchievementsPage();
    }

    private static class_2561 roleText() {
        return EditScreenTexts.key("role").method_27693(": ").method_10852(EditScreenTexts.key("role." + LocalSimulationData.getRoleType()));
    }

    private void pickSkin() {
        BackgroundFilePicker.pickPng(this.field_22787, EditScreenTexts.key("custom_skin").getString(), path -> {
            // A null path, when no file is picked, leaves the message unchanged; otherwise the
            // skin result is shown on the overview at y = 30 until it is replaced.
            if (path == null) {
                return;
            }
            this.message = CustomSkinService.applySkinFile(path, this.profile.getBase().getUUID())
                    ? EditScreenTexts.key("skin_applied")
                    : EditScreenTexts.key("skin_failed", CustomSkinService.getLastError()).method_27692(class_124.field_1061);
        });
    }

    // ---- matches ----

    private void onMatchSelected(SimMatchData match) {
        // Selection is an edit-mode feature; in view mode clicks do nothing here.
        if (!this.editMode) {
            return;
        }
        // With method_25441 true, the click toggles this match in or out of the selection;
        // otherwise it replaces the selection with this match alone.
        if (method_25441()) {
            if (!this.selectedMatches.remove(match.getId())) {
                this.selectedMatches.add(match.getId());
            }
        } else {
            this.selectedMatches.clear();
            this.selectedMatches.add(match.getId());
        }
        this.matchList.setSelectedMatchIds(this.selectedMatches);
        updateMatchButtons();
    }

    /** A page switch re-activates the page's buttons; edit and delete stay tied to the selection. */
    @Override
    protected void setPaginationPage(int page) {
        super.setPaginationPage(page);
        updateMatchButtons();
    }

    /**
     * Edit needs exactly one selected match and delete at least one; both references are null
     * outside edit mode.
     */
    private void updateMatchButtons() {
        if (this.editMatchButton != null) {
            this.editMatchButton.field_22763 = this.selectedMatches.size() == 1;
            this.deleteMatchesButton.field_22763 = !this.selectedMatches.isEmpty();
        }
    }

    private void deleteSelectedMatches() {
        // Removes each match from the profile first, then writes the whole list once;
        // onMatchRecordsChanged then reloads from that store and clears the selection's leftovers.
        for (int id : this.selectedMatches) {
            this.profile.removeSimMatchById(id);
        }
        LocalProfileStore.setMatches(this.profile.getSimMatches());
        this.selectedMatches.clear();
        onMatchRecordsChanged();
    }

    // ---- statistics editor ----

    /** An integer field of the statistics page and the profile value it shows. */
    private static final class StatField {
        final String key;
        final class_342 field;

        StatField(String key, class_342 field) {
            this.key = key;
            this.field = field;
        }

        /**
         * Empty, "-" or otherwise unparsable text counts as 0, so saving such a field writes 0.
         */
        int value() {
            try {
                return Integer.parseInt(this.field.method_1882().trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    /**
     * Adds the field to its page and to fields so that it is ticked; height is always 16 and width
     * varies.
     */
    private class_342 addField(int page, int x, int y, int width, String text) {
        class_342 field = new class_342(this.field_22793, x, y, width, 16, class_2585.field_24366);
        field.method_1852(text);
        this.fields.add(field);
        return this.addPageElement(page, field);
    }

    private void statField(String key, int value) {
        int i = this.statFields.size();
        // Fields fill two columns in order: even indices at w/2 - 60, odd at w/2 + 100, with rows
        // 22 px apart from y = 40, so the eighth (i = 7) sits on the right at y = 40 + 3·22 = 106.
        // The 90 px offset leaves room for the labels renderStatLabels draws at w/2 - 150 and w/2
        // + 10.
        int x = this.field_22789 / 2 + (i % 2 == 0 ? -150 + 90 : 10 + 90);
        int y = 40 + (i / 2) * 22;
        class_342 field = addField(PAGE_STATS, x, y, 60, String.valueOf(value));
        // An optional minus and at most six digits, so any typed value fits an int.
        field.method_1890(text -> text.matches("-?\\d{0,6}"));
        this.statFields.add(new StatField(key, field));
    }

    private void initStatsPage() {
        MockStatisticPlayer p = this.profile;
        // Call order sets each field's position, and each key must match the one stat() reads in
        // saveStats.
        statField("elo", p.getElo());
        statField("phase_points", p.getPhasePoints());
        statField("total_ranked", p.getTotalRankedPlayed());
        statField("season_ranked", p.getSeasonRankedPlayed());
        statField("total_win_streak", p.getTotalWinStreak());
        statField("current_win_streak", p.getCurrentWinStreak());
        statField("highest_elo", p.getHighestElo());
        statField("lowest_elo", p.getLowestElo());
        // The row after the eight stat fields: 40 + 4·22 = 128.
        int y = 40 + (this.statFields.size() / 2) * 22;
        this.bestTimeMs = p.getBestTimeMs();
        TimeFormatFieldWidget bestTime = this.addPageElement(PAGE_STATS, new TimeFormatFieldWidget(this.field_22793, this.field_22789 / 2 - 60, y, 60, 16,
                seconds -> this.bestTimeMs = seconds != null ? seconds * 1000L : 0L));
        bestTime.setTime((int) (this.bestTimeMs / 1000L));
        this.fields.add(bestTime);
        this.countryField = addField(PAGE_STATS, this.field_22789 / 2 + 100, y, 60, shownCountry());
        // The country is at most two characters.
        this.countryField.method_1880(2);
        this.addPageElement(PAGE_STATS, new class_4185(this.field_22789 / 2 - 102, this.field_22790 - 52, 100, 20, EditScreenTexts.key("save"), b -> saveStats()));
        this.addPageElement(PAGE_STATS, new class_4185(this.field_22789 / 2 + 2, this.field_22790 - 52, 100, 20, RankedScreenTexts.CANCEL.text(), b -> {
            // Cancel builds the widgets again, so the fields show the profile's values and typed
            // ones are lost, then returns to the overview.
            this.method_25423(this.field_22787, this.field_22789, this.field_22790);
            this.setPaginationPage(PAGE_OVERVIEW);
        }));
    }

    /** The profile's country code, "" for none ("xx"). */
    private String shownCountry() {
        String code = this.profile.getCountry();
        return code == null || "xx".equalsIgnoreCase(code) ? "" : code;
    }

    /**
     * Finds the field by key; an unknown key gives 0.
     */
    private int stat(String key) {
        for (StatField f : this.statFields) {
            if (f.key.equals(key)) {
                return f.value();
            }
        }
        return 0;
    }

    /** Writes the fields into the profile and persists them as manual overrides. */
    private void saveStats() {
        MockStatisticPlayer p = this.profile;
        int elo = stat("elo");
        p.setElo(elo);
        // The Elo is also stored in LocalSimulationData, besides the profile store.
        LocalSimulationData.setElo(elo);
        p.setPhasePoints(stat("phase_points"));
        p.setTotalRankedPlayed(stat("total_ranked"));
        p.setSeasonRankedPlayed(stat("season_ranked"));
        p.setTotalWinStreak(stat("total_win_streak"));
        p.setCurrentWinStreak(stat("current_win_streak"));
        p.setHighestElo(stat("highest_elo"));
        p.setLowestElo(stat("lowest_elo"));
        p.setBestTimeMs(this.bestTimeMs);
        LocalProfileStore.persistFrom(p);
        // The country is lower-cased and compared with the shown one, where "xx" shows as empty.
        // An unchanged value sets nothing and emits no update; an empty field differing from a
        // real code is passed to SimPlayerCountry.of as typed.
        String country = this.countryField.method_1882().trim().toLowerCase(Locale.ROOT);
        if (!country.equalsIgnoreCase(shownCountry())) {
            p.setCountry(SimPlayerCountry.of(country));
            LocalRankedSimulator.getInstance().emit("p$country_update", country);
        }
        // Derived stats are recomputed only after every setter has run.
        p.applyDerivedStats();
        this.setPaginationPage(PAGE_OVERVIEW);
    }

    // ---- achievements editor ----

    private void initAchievementsPage() {
        List<PlayerAchievement> display = this.profile.getDisplayAchievements();
        // Centres the display slots: three slots of 24 px give slotsX = w/2 - 36.
        int slotsX = this.field_22789 / 2 - (display.size() * (SLOT + 4)) / 2;
        for (int i = 0; i < display.size(); i++) {
            int index = i;
            this.addPageElement(PAGE_ACHIEVEMENTS, new class_4185(slotsX + i * (SLOT + 4), 50, SLOT, SLOT, class_2585.field_24366, b -> {
                MockStatisticPlayer.unequipDisplaySlot(this.profile, index);
                achievementsChanged();
            }));
        }
        List<PlayerAchievement> backpack = this.profile.getAllAchievements();
        // Backpack widgets are 100 wide in 104 px steps from x = 20, as many per row as fit but at
        // least one, and at most four rows. For w = 440, perRow = 400/104 = 3, so 12 are shown and
        // later achievements get no widget.
        int perRow = Math.max(1, (this.field_22789 - 40) / 104);
        for (int i = 0; i < backpack.size() && i < perRow * 4; i++) {
            PlayerAchievement a = backpack.get(i);
            this.addPageElement(PAGE_ACHIEVEMENTS, new class_4185(20 + (i % perRow) * 104, 96 + (i / perRow) * 22, 100, 20,
                    new class_2585(a.getID() + " " + a.getLevel()), b -> {
                // With method_25442 true the click revokes the achievement; otherwise it equips
                // it.
                if (method_25442()) {
                    MockStatisticPlayer.revokeOwnedAchievement(this.profile, a);
                } else {
                    equip(a);
                }
                achievementsChanged();
            }));
        }
        int y = this.field_22790 - 52;
        this.grantIdField = addField(PAGE_ACHIEVEMENTS, this.field_22789 / 2 - 150, y + 2, 100, "");
        this.grantLevelField = addField(PAGE_ACHIEVEMENTS, this.field_22789 / 2 - 46, y + 2, 30, "1");
        // Digits only, at most three, so parseInt in grant() cannot fail; an empty field means
        // level 0.
        this.grantLevelField.method_1890(text -> text.matches("\\d{0,3}"));
        this.addPageElement(PAGE_ACHIEVEMENTS, new class_4185(this.field_22789 / 2 - 10, y, 80, 20, EditScreenTexts.key("grant"), b -> grant()));
        this.addPageElement(PAGE_ACHIEVEMENTS, new class_4185(this.field_22789 / 2 + 74, y, 80, 20, RankedScreenTexts.DONE.text(), b -> this.setPaginationPage(PAGE_OVERVIEW)));
    }

    /** Puts an owned achievement into the first empty display slot. */
    private void equip(PlayerAchievement achievement) {
        // A slot counts as empty when isUnlockedAchievement is false for it. With no empty slot
        // nothing changes, though achievementsChanged still saves and rebuilds.
        List<PlayerAchievement> display = this.profile.getDisplayAchievements();
        for (int i = 0; i < display.size(); i++) {
            if (!MockStatisticPlayer.isUnlockedAchievement(display.get(i))) {
                display.set(i, achievement);
                MockStatisticPlayer.syncAchievementState(this.profile);
                return;
            }
        }
    }

    private void grant() {
        String id = this.grantIdField.method_1882().trim();
        // An empty id grants nothing.
        if (id.isEmpty()) {
            return;
        }
        int level = this.grantLevelField.method_1882().isEmpty() ? 0 : Integer.parseInt(this.grantLevelField.method_1882());
        MockStatisticPlayer.grantOwnedAchievement(this.profile, new PlayerAchievement(id, level, new ArrayList<>(), true, new Date()));
        achievementsChanged();
    }

    private void achievementsChanged() {
        // Saves both lists, then builds the widgets again so the slot and backpack widgets match
        // the new lists.
        LocalProfileStore.saveAchievements(this.profile.getDisplayAchievements(), this.profile.getAllAchievements());
        this.method_25423(this.field_22787, this.field_22789, this.field_22790);
    }

    // ---- input ----

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        int page = this.getPagination().getCurrentPage();
        // G toggles only on one's own profile and only on the overview or matches page, so it
        // cannot flip while an edit page is open.
        if (keyCode == GLFW.GLFW_KEY_G && this.profile.isMe() && (page == PAGE_OVERVIEW || page == PAGE_MATCHES)) {
            this.editMode = !this.editMode;
            // The selection is cleared because it only has meaning in edit mode.
            this.selectedMatches.clear();
            // Rebuilt so init adds or omits the edit widgets for the new mode; the welcome page
            // opens after that, only until it has been dismissed.
            this.method_25423(this.field_22787, this.field_22789, this.field_22790);
            if (this.editMode && !LocalSimulationData.isEditModeWelcomeDismissed()) {
                this.setPaginationPage(PAGE_WELCOME);
            }
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public void method_25393() {
        super.method_25393();
        // Ticks every edit text field, including the best-time widget.
        for (class_342 field : this.fields) {
            field.method_1865();
        }
    }

    // ---- rendering ----

    @Override
    public void method_25394(class_4587 matrices, int mouseX, int mouseY, float delta) {
        this.renderRankedFrame(matrices, mouseX, mouseY, delta);
        int page = this.getPagination().getCurrentPage();
        if (page == PAGE_OVERVIEW) {
            renderOverview(matrices, mouseX, mouseY);
        } else if (page == PAGE_MATCHES) {
            this.matchList.drawListBoundaryCovers(this.field_22789, this.field_22790);
        } else if (page == PAGE_WELCOME) {
            renderWelcome(matrices);
        } else if (page == PAGE_STATS) {
            renderStatLabels(matrices);
        } else if (page == PAGE_ACHIEVEMENTS) {
            renderAchievementEditor(matrices);
        }
        // Mode hint, right-aligned 10 px from the edge, only on one's own overview or matches
        // page.
        if (this.profile.isMe() && page <= PAGE_MATCHES) {
            class_2561 hint = EditScreenTexts.key(this.editMode ? "mode_hint_profile_on" : "mode_hint_profile");
            this.field_22793.method_27517(matrices, hint, this.field_22789 - 10 - this.field_22793.method_27525(hint), 14, 0xAAAAAA);
        }
        if (this.message != null && page == PAGE_OVERVIEW) {
            this.drawCenteredTextWithShadow(matrices, this.message, this.field_22789 / 2, 30, 0xFFFFFF);
        }
    }

    private void renderOverview(class_4587 matrices, int mouseX, int mouseY) {
        MockStatisticPlayer p = this.profile;
        OnlinePlayer base = p.getBase();
        RenderUtils.renderPlayerHead(base, matrices, 20, 40, 32, 32);
        BasePlayerRender.renderNickname(matrices, 58, 42, base);
        SimPlayerCountry.renderCountryFlag(p.getCountryInfo(), matrices, 62 + BasePlayerRender.getNicknameWidth(base), 41, 14, 10, this, mouseX, mouseY);
        // A rank of 0 or less is passed as null.
        BasePlayerRender.renderEloText(matrices, 58, 54, p.getElo(), p.getRank() > 0 ? p.getRank() : null, true);
        TextureUtils.renderPhasePointIcon(matrices, 58, 64, 10);
        this.field_22793.method_27517(matrices, new class_2585(String.valueOf(p.getPhasePoints())), 70, 65, 0xFFFFFF);

        int y = 84;
        y = statLine(matrices, y, "season_ranked", String.valueOf(p.getSeasonRankedPlayed()));
        y = statLine(matrices, y, "total_ranked", String.valueOf(p.getTotalRankedPlayed()));
        y = statLine(matrices, y, "season_casual", String.valueOf(p.getSeasonCasualPlayed()));
        y = statLine(matrices, y, "ranked_record", p.getRankedWins() + " / " + p.getRankedLosses());
        y = statLine(matrices, y, "casual_record", p.getCasualWins() + " / " + p.getCasualLosses());
        y = statLine(matrices, y, "win_streak", p.getCurrentWinStreak() + " / " + p.getTotalWinStreak());
        y = statLine(matrices, y, "elo_range", p.getHighestElo() + " / " + p.getLowestElo());
        y = statLine(matrices, y, "best_time", p.getBestTimeMs() > 0 ? TimeFormatUtils.timeToStringFormat(p.getBestTimeMs()) : "-");
        statLine(matrices, y, "first_online", p.getTimestamps().getFirstOnlineMs() > 0 ? TimeFormatUtils.timeToDurationFormat(p.getTimestamps().getFirstOnlineMs()) : "-");

        int right = this.field_22789 / 2 + 10;
        this.field_22793.method_27517(matrices, new class_2588("mcsrranked_simulator.profile.achievements")
                .method_27693(" " + MockStatisticPlayer.countUnlockedDisplay(p.getDisplayAchievements()) + "/" + p.getMaxAchievementSlots()
                        + " (+" + p.getAllAchievements().size() + ")"), right, 36, 0xFFFFFF);
        renderAchievementSlots(matrices, right, 48);
        renderEloCurve(matrices, right, 84, this.field_22789 - right - 20, 70);
    }

    /**
     * Draws the label at x = 20 and the value at x = 150, and returns the next row's y, 11 px
     * lower.
     */
    private int statLine(class_4587 matrices, int y, String key, String value) {
        this.field_22793.method_27517(matrices, new class_2588("mcsrranked_simulator.profile." + key), 20, y, 0xAAAAAA);
        this.field_22793.method_27517(matrices, new class_2585(value), 150, y, 0xFFFFFF);
        return y + 11;
    }

    private void renderAchievementSlots(class_4587 matrices, int x, int y) {
        List<PlayerAchievement> display = this.profile.getDisplayAchievements();
        for (int i = 0; i < display.size(); i++) {
            int sx = x + i * (SLOT + 4);
            this.field_22787.method_1531().method_22813(GuiIdentifiers.ACHIEVEMENT_FRAME);
            // Every slot gets a frame; only unlocked ones get their icon, inset by 2 px.
            class_332.method_25293(matrices, sx, y, SLOT, SLOT, 0.0f, 0.0f, SLOT, SLOT, SLOT, SLOT);
            PlayerAchievement a = display.get(i);
            if (MockStatisticPlayer.isUnlockedAchievement(a)) {
                this.field_22787.method_1531().method_22813(GuiIdentifiers.achievement(a.getID()));
                class_332.method_25293(matrices, sx + 2, y + 2, SLOT - 4, SLOT - 4, 0.0f, 0.0f, 16, 16, 16, 16);
            }
        }
        RenderUtils.prepareWidgetRenderState();
    }

    /** The Elo after each match, oldest left, scaled between its lowest and highest value. */
    private void renderEloCurve(class_4587 matrices, int x, int y, int width, int height) {
        this.field_22793.method_27517(matrices, new class_2588("mcsrranked_simulator.profile.elo_curve"), x, y, 0xFFFFFF);
        class_332.method_25294(matrices, x, y + 10, x + width, y + 10 + height, 0x40000000);
        List<Integer> curve = this.profile.getEloCurve();
        // Fewer than two points draw only the title and the background.
        if (curve.size() < 2) {
            return;
        }
        int min = curve.stream().min(Integer::compare).orElse(0);
        int max = curve.stream().max(Integer::compare).orElse(0);
        // Values 1000, 1100, 1050 with height 70 give h = 62 and range 100: 1100 plots at top,
        // 1000 at top + 62, 1050 at top + 31. range is at least 1, so a flat curve lies on the
        // bottom line without dividing by zero.
        int range = Math.max(1, max - min);
        int top = y + 14;
        int h = height - 8;
        for (int i = 1; i < curve.size(); i++) {
            int x1 = x + (i - 1) * width / (curve.size() - 1);
            int x2 = x + i * width / (curve.size() - 1);
            int y1 = top + h - (curve.get(i - 1) - min) * h / range;
            int y2 = top + h - (curve.get(i) - min) * h / range;
            RenderUtils.drawLine(matrices, x1, y1, x2, y2, 0.5f, 0xFF55FF55);
        }
        this.field_22793.method_27517(matrices, new class_2585(String.valueOf(max)), x + 2, top, 0xAAAAAA);
        this.field_22793.method_27517(matrices, new class_2585(String.valueOf(min)), x + 2, top + h - 8, 0xAAAAAA);
    }

    private void renderWelcome(class_4587 matrices) {
        this.drawCenteredTextWithShadow(matrices, EditScreenTexts.key("welcome_title").method_27692(class_124.field_1065), this.field_22789 / 2, this.field_22790 / 2 - 50, 0xFFFFFF);
        int y = this.field_22790 / 2 - 34;
        // The welcome text wraps at 80 % of the width; each line is centred, 10 px below the one
        // before.
        for (class_5348 line : this.field_22793.method_1728(EditScreenTexts.key("welcome_text"), (int) (this.field_22789 * 0.8f))) {
            this.field_22793.method_27517(matrices, line, (this.field_22789 - this.field_22793.method_27525(line)) / 2.0f, y, 0xFFFFFF);
            y += 10;
        }
    }

    private void renderStatLabels(class_4587 matrices) {
        this.drawCenteredTextWithShadow(matrices, EditScreenTexts.key("edit_stats"), this.field_22789 / 2, 30, 0xFFFFFF);
        for (int i = 0; i < this.statFields.size(); i++) {
            // Labels follow statField's two-column order, at the column's left edge and 4 px lower
            // than its field (44 against 40).
            int x = this.field_22789 / 2 + (i % 2 == 0 ? -150 : 10);
            this.field_22793.method_27517(matrices, EditScreenTexts.key("stat." + this.statFields.get(i).key), x, 44 + (i / 2) * 22, 0xFFFFFF);
        }
        int y = 44 + (this.statFields.size() / 2) * 22;
        this.field_22793.method_27517(matrices, new class_2588("mcsrranked_simulator.profile.best_time"), this.field_22789 / 2 - 150, y, 0xFFFFFF);
        this.field_22793.method_27517(matrices, EditScreenTexts.key("country"), this.field_22789 / 2 + 10, y, 0xFFFFFF);
    }

    private void renderAchievementEditor(class_4587 matrices) {
        List<PlayerAchievement> display = this.profile.getDisplayAchievements();
        this.drawCenteredTextWithShadow(matrices, EditScreenTexts.key("achievements_hint"), this.field_22789 / 2, 34, 0xAAAAAA);
        // Same centring as initAchievementsPage, so the frames sit under the slot widgets at y =
        // 50.
        renderAchievementSlots(matrices, this.field_22789 / 2 - (display.size() * (SLOT + 4)) / 2, 50);
        this.field_22793.method_27517(matrices, EditScreenTexts.key("backpack"), 20, 84, 0xFFFFFF);
    }
}
