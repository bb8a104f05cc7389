/*
 * Builds every option widget during setup and draws the HUD preview. Each option goes through
 * toggle, cycle or slider, which wrap a getter and setter from the options object into a widget. A
 * click or drag on that widget calls the setter at once and rebuilds its label. addToPage then
 * places the widget in the next free slot of its tab and registers it with that page. Slot
 * counters are reset at the start of setup, and when the HUD tab is current, render draws the live
 * match HUD over a two-player match built once.
 */
package com.example.mcsrranked.sim.gui.screen;

import com.example.mcsrranked.sim.config.SimulatorOptions;
import com.example.mcsrranked.sim.gui.LiveMatchHud;
import com.example.mcsrranked.sim.gui.RankedScreen;
import com.example.mcsrranked.sim.gui.RankedScreenTexts;
import com.example.mcsrranked.sim.gui.widget.options.OptionSliderWidget;
import com.example.mcsrranked.sim.local.MockPlayerFactory;
import com.example.mcsrranked.sim.model.MatchSplit;
import com.example.mcsrranked.sim.model.MatchType;
import com.example.mcsrranked.sim.model.OnlineMatch;
import com.example.mcsrranked.sim.model.OnlinePlayer;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.DoubleFunction;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_339;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_5250;

/**
 * Every simulator option, on five tabbed pages. Each change is saved at once. The HUD page draws
 * the live match HUD with two preview players, so position, scale, opacity and filter can be seen.
 */
public class RankedOptionsScreen extends RankedScreen {
    private static final int PAGE_GENERAL = 0;
    private static final int PAGE_HUD = 1;
    private static final int PAGE_CHAT = 2;
    private static final int PAGE_MATCH = 3;
    private static final int PAGE_SOUND = 4;
    /**
     * The order here sets the page numbers above, and each name is also the key suffix of its tab
     * label.
     */
    private static final String[] TABS = {"general", "hud", "chat", "match", "sound"};
    private static final int WIDGET_W = 150;

    /**
     * Next free slot per page; slots fill left then right, two to a row.
     */
    private final int[] slots = new int[TABS.length];
    private OnlineMatch hudPreview;

    public RankedOptionsScreen(class_437 parent) {
        super(parent, new class_2588("projectelo.button.settings"));
    }

    /** "OFF" for 0 or less, else the value and the suffix; 8 with " Blocks" gives "8 Blocks". */
    public static String getOffValueString(int value, String suffix) {
        return value <= 0 ? RankedScreenTexts.OFF.getString() : value + suffix;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // Without this reset, running setup again, as on a resize, would place the new widgets
        // below the slots used last time.
        Arrays.fill(this.slots, 0);
        SimulatorOptions o = SimulatorOptions.get();
        // Tabs are at most 80 px wide and shrink to share the width minus 20 px. For example, a
        // 300 px screen gives 56 px tabs starting at x 10.
        int tabW = Math.min(80, (this.field_22789 - 20) / TABS.length);
        int tabX = (this.field_22789 - tabW * TABS.length) / 2;
        for (int i = 0; i < TABS.length; i++) {
            // Copied into an effectively final local so the lambda captures this tab's own index.
            int page = i;
            this.registerPageTab(page, new class_4185(tabX + i * tabW, 20, tabW, 20,
                    new class_2588("mcsrranked_simulator.options.tab." + TABS[i]), button -> this.setPaginationPage(page)));
        }

        cycle(PAGE_GENERAL, "background_type", SimulatorOptions.BackgroundType.values(), o::getBackgroundType, o::setBackgroundType, SimulatorOptions.BackgroundType::getText);
        cycle(PAGE_GENERAL, "transition_type", SimulatorOptions.TransitionType.values(), o::getTransitionType, o::setTransitionType, SimulatorOptions.TransitionType::getText);
        toggle(PAGE_GENERAL, "spectate_at_ends", o::isSpectateAtEnds, o::setSpectateAtEnds);
        toggle(PAGE_GENERAL, "disable_forfeit_button", o::isDisableForfeitButton, o::setDisableForfeitButton);
        toggle(PAGE_GENERAL, "hide_elo_score", o::isHideEloScore, o::setHideEloScore);
        toggle(PAGE_GENERAL, "hide_opponent_advancement", o::isHideOpponentAdvancement, o::setHideOpponentAdvancement);
        toggle(PAGE_GENERAL, "disable_oneshot_fix", o::isDisableOneshotFix, o::setDisableOneshotFix);
        // Whole seconds from 0 to 30; zero shows as OFF through getOffValueString.
        slider(PAGE_GENERAL, "world_reset_cooldown", o.getWorldResetCooldown(), 0, 30, 1,
                v -> o.setWorldResetCooldown((int) Math.round(v)), v -> getOffValueString((int) Math.round(v), "s"));

        toggle(PAGE_HUD, "toggle_info_gui", o::isToggleInfoGui, o::setToggleInfoGui);
        cycle(PAGE_HUD, "show_hud_progress", SimulatorOptions.HudProgressFilter.values(), o::getShowHudProgress, o::setShowHudProgress, SimulatorOptions.HudProgressFilter::getText);
        toggle(PAGE_HUD, "show_hud_status_icon", o::isShowHudStatusIcon, o::setShowHudStatusIcon);
        toggle(PAGE_HUD, "show_hud_player_pace", o::isShowHudPlayerPace, o::setShowHudPlayerPace);
        // Scale from 0.5 to 2.0 in tenths, shown as e.g. 1.5x.
        slider(PAGE_HUD, "info_gui_scale", o.getInfoGuiScale(), 0.5, 2.0, 0.1,
                v -> o.setInfoGuiScale(v.floatValue()), v -> String.format("%.1fx", v));
        slider(PAGE_HUD, "info_gui_opacity", o.getInfoGuiOpacity(), 0.0, 1.0, 0.01,
                v -> o.setInfoGuiOpacity(v.floatValue()), RankedOptionsScreen::percent);
        slider(PAGE_HUD, "info_gui_position_x", o.getInfoGuiPositionX(), 0.0, 1.0, 0.01,
                v -> o.setInfoGuiPositionX(v.floatValue()), RankedOptionsScreen::percent);
        slider(PAGE_HUD, "info_gui_position_y", o.getInfoGuiPositionY(), 0.0, 1.0, 0.01,
                v -> o.setInfoGuiPositionY(v.floatValue()), RankedOptionsScreen::percent);
        slider(PAGE_HUD, "hud_scroll_speed", o.getHudScrollSpeed(), 0.2, 5.0, 0.1,
                v -> o.setHudScrollSpeed(v.floatValue()), v -> String.format("%.1fx", v));

        toggle(PAGE_CHAT, "private_room_chat_available", o::isPrivateRoomChatAvailable, o::setPrivateRoomChatAvailable);
        toggle(PAGE_CHAT, "filter_chat", o::isFilterChat, o::setFilterChat);
        toggle(PAGE_CHAT, "notification_background_chat", o::isNotificationBackgroundChat, o::setNotificationBackgroundChat);

        toggle(PAGE_MATCH, "bot_queue_casual", o::isBotQueueCasual, o::setBotQueueCasual);
        cycle(PAGE_MATCH, "bot_difficulty", SimulatorOptions.BotDifficulty.values(), o::getBotDifficulty, o::setBotDifficulty, SimulatorOptions.BotDifficulty::getText);
        toggle(PAGE_MATCH, "seed_type_display_casual", o::isSeedTypeDisplayCasual, o::setSeedTypeDisplayCasual);
        toggle(PAGE_MATCH, "pre_generate_all_dim", o::isPreGenerateAllDim, o::setPreGenerateAllDim);
        // Queue sizes may be 0 to 5, while priorities start at 1 and go up to 10.
        slider(PAGE_MATCH, "world_queue_size_match", o.getWorldQueueSizeMatch(), 0, 5, 1,
                v -> o.setWorldQueueSizeMatch((int) Math.round(v)), v -> String.valueOf(Math.round(v)));
        slider(PAGE_MATCH, "world_queue_priority_match", o.getWorldQueuePriorityMatch(), 1, 10, 1,
                v -> o.setWorldQueuePriorityMatch((int) Math.round(v)), v -> String.valueOf(Math.round(v)));
        slider(PAGE_MATCH, "world_queue_size_race", o.getWorldQueueSizeRace(), 0, 5, 1,
                v -> o.setWorldQueueSizeRace((int) Math.round(v)), v -> String.valueOf(Math.round(v)));
        slider(PAGE_MATCH, "world_queue_priority_race", o.getWorldQueuePriorityRace(), 1, 10, 1,
                v -> o.setWorldQueuePriorityRace((int) Math.round(v)), v -> String.valueOf(Math.round(v)));

        slider(PAGE_SOUND, "leaves_break_volume", o.getLeavesBreakVolume(), 0.0, 1.0, 0.01,
                v -> o.setLeavesBreakVolume(v.floatValue()), RankedOptionsScreen::percent);
        slider(PAGE_SOUND, "end_portal_filled_volume", o.getEndPortalFilledVolume(), 0.0, 1.0, 0.01,
                v -> o.setEndPortalFilledVolume(v.floatValue()), RankedOptionsScreen::percent);
        slider(PAGE_SOUND, "dragon_death_sound_volume", o.getDragonDeathSoundVolume(), 0.0, 1.0, 0.01,
                v -> o.setDragonDeathSoundVolume(v.floatValue()), RankedOptionsScreen::percent);
        // These two build OptionSliderWidget directly, so their labels read the live value from
        // the options object instead of a local copy. A distance of 8 shows as 8+ Blocks, and 0
        // shows as OFF.
        addToPage(PAGE_SOUND, new OptionSliderWidget(
                () -> new class_2588("projectelo.text.replay_glow_distance").method_27693(": ").method_27693(getOffValueString(o.getReplayGlowDistance(), "+ Blocks")),
                v -> o.setReplayGlowDistance(v.intValue()), o.getReplayGlowDistance(), 0.0, 64.0).setSteps(1.0));
        // Ghost opacity is stored on a 0 to 100 scale and cast to int for the label, so 37.9 would
        // show as 37%.
        addToPage(PAGE_SOUND, new OptionSliderWidget(
                () -> new class_2588("projectelo.text.ghost_opacity").method_27693(": ").method_27693((int) o.getGhostOpacity() + "%"),
                v -> o.setGhostOpacity(v.floatValue()), o.getGhostOpacity(), 0.0, 100.0).setSteps(1.0));

        this.method_25411(new class_4185(this.field_22789 / 2 - 100, this.field_22790 - 28, 200, 20, RankedScreenTexts.DONE.text(), button -> this.close()));
    }

    /**
     * Rounds a 0 to 1 fraction to a whole percent; 0.456 gives 46%.
     */
    private static String percent(double v) {
        return Math.round(v * 100) + "%";
    }

    private static class_5250 label(String key) {
        return new class_2588("mcsrranked_simulator.options." + key).method_27693(": ");
    }

    /** Two columns of 150 px, 24 px apart, below the tabs. */
    private <T extends class_339> T addToPage(int page, T widget) {
        // Even slots go in the left column, ending 4 px left of centre, and odd slots in the right
        // column, starting 4 px right of it. For example, slot 3 lands in the right column at y 50
        // + 24 = 74.
        int slot = this.slots[page]++;
        widget.field_22760 = this.field_22789 / 2 + (slot % 2 == 0 ? -WIDGET_W - 4 : 4);
        widget.field_22761 = 50 + (slot / 2) * 24;
        // Width is set to 150 px whatever the widget was built with.
        widget.method_25358(WIDGET_W);
        return this.addPageElement(page, widget);
    }

    private void toggle(int page, String key, Supplier<Boolean> getter, Consumer<Boolean> setter) {
        // The label is rebuilt from the getter each time, so after a click it shows the value the
        // setter actually stored.
        Supplier<class_2561> text = () -> label(key).method_10852(getter.get() ? RankedScreenTexts.ON.text() : RankedScreenTexts.OFF.text());
        addToPage(page, new class_4185(0, 0, WIDGET_W, 20, text.get(), button -> {
            // Flips the value read fresh from the getter, not one kept by the button.
            setter.accept(!getter.get());
            button.method_25355(text.get());
        }));
    }

    private <E> void cycle(int page, String key, E[] values, Supplier<E> getter, Consumer<E> setter, Function<E, class_2561> valueText) {
        Supplier<class_2561> text = () -> label(key).method_10852(valueText.apply(getter.get()));
        addToPage(page, new class_4185(0, 0, WIDGET_W, 20, text.get(), button -> {
            List<E> list = Arrays.asList(values);
            // Moves to the next constant and wraps; with three values, index 2 goes to 0. A value
            // missing from the array gives index -1, so the first constant is picked.
            setter.accept(values[(list.indexOf(getter.get()) + 1) % values.length]);
            button.method_25355(text.get());
        }));
    }

    private void slider(int page, String key, double value, double min, double max, double step, Consumer<Double> setter, DoubleFunction<String> format) {
        // A one-element array lets the label and the change handler share the shown value. The
        // label reads this copy, not the options object.
        double[] current = {value};
        addToPage(page, new OptionSliderWidget(() -> label(key).method_27693(format.apply(current[0])), v -> {
            current[0] = v;
            setter.accept(v);
        }, value, min, max).setSteps(step));
    }

    /** A running match with the two preview players, one past the nether entry. */
    private OnlineMatch getHudPreview() {
        // Built once per screen instance and reused on every frame.
        if (this.hudPreview == null) {
            OnlinePlayer first = MockPlayerFactory.createHudPreviewPlayer(0);
            OnlinePlayer second = MockPlayerFactory.createHudPreviewPlayer(1);
            this.hudPreview = new OnlineMatch(MatchType.RANKED, "", Arrays.asList(first, second), first,
                    Collections.emptySet(), "", 2, null, null, null);
            // The first player has only started, while the second entered the nether at 150000 ms
            // (two and a half minutes), so the HUD shows two different progress states.
            this.hudPreview.getPlayLog(first).updateSplit(MatchSplit.STARTED, 0L);
            this.hudPreview.getPlayLog(second).updateSplit(MatchSplit.ENTER_NETHER, 150_000L);
        }
        return this.hudPreview;
    }

    @Override
    public void method_25394(class_4587 matrices, int mouseX, int mouseY, float delta) {
        this.renderRankedFrame(matrices, mouseX, mouseY, delta);
        this.drawCenteredTextWithShadow(matrices, this.field_22785, this.field_22789 / 2, 6, 0xFFFFFF);
        // Drawn after the frame and title, so the preview is painted over them.
        if (this.getPagination().getCurrentPage() == PAGE_HUD) {
            LiveMatchHud.getInstance().render(getHudPreview(), matrices);
        }
    }
}
