/*
 * Builds the private room's option list as one of two pages chosen at construction. The rules page
 * has one toggle button per match flag, in MatchFlag.Type.sortedValues order. The misc page has
 * two time fields and three text fields. Every entry keeps the MatchOption that updateEntries read
 * from the match and writes straight into it, through a flag toggle or a field listener.
 * tickEntries must be called regularly for the text fields to tick. Entries that implement
 * ToolTipEntry give a translated description, which callers can get through getHoveredEntry.
 */
package com.example.mcsrranked.sim.gui.widget;

import com.example.mcsrranked.sim.gui.RankedScreenTexts;
import com.example.mcsrranked.sim.gui.screen.MatchRoomScreen;
import com.example.mcsrranked.sim.model.MatchFlag;
import com.example.mcsrranked.sim.model.MatchOption;
import com.example.mcsrranked.sim.model.OnlineMatch;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.class_2561;
import net.minecraft.class_2585;
import net.minecraft.class_2588;
import net.minecraft.class_310;
import net.minecraft.class_342;
import net.minecraft.class_364;
import net.minecraft.class_4265;
import net.minecraft.class_4587;

/**
 * Private room option list. The rules page toggles the match flags; the misc page edits time
 * limit, time attack, room name, waiting image URL and start command. Edits change the room's
 * option in place; the room screen sends them when the options close.
 */
public class MatchOptionListWidget extends class_4265<MatchOptionListWidget.OptionEntry> implements RankedEntryListWidget {
    /** Option pages keep an 80 px tab column on the left. */
    private static final int TAB_COLUMN = 80;
    /**
     * The value method_25322 returns is also the flag button width, and half of it is the width of
     * each input field.
     */
    private static final int ROW_WIDTH = 260;
    private final boolean rulesPage;

    public MatchOptionListWidget(class_310 client, MatchRoomScreen screen, OnlineMatch match, boolean rulesPage) {
        // The list is TAB_COLUMN narrower than the screen, and method_25333 gets the same value,
        // which keeps the tab column clear.
        super(client, screen.field_22789 - TAB_COLUMN, screen.field_22790, 24, screen.field_22790 - 10, 24);
        this.method_25333(TAB_COLUMN);
        this.rulesPage = rulesPage;
        updateEntries(match);
    }

    @Override
    public int method_25322() {
        return ROW_WIDTH;
    }

    @Override
    protected int method_25329() {
        // Returns field_19088 + field_22742 / 2 plus half a row plus 6. With ROW_WIDTH 260, that
        // is 136 px past that point.
        return this.field_19088 + this.field_22742 / 2 + ROW_WIDTH / 2 + 6;
    }

    /**
     * The list is cleared first, so a null match leaves the page empty. The match's option is read
     * once here, and every entry built below writes into that object.
     */
    public void updateEntries(OnlineMatch match) {
        this.method_25339();
        if (match == null) {
            return;
        }
        MatchOption option = match.getOption();
        if (this.rulesPage) {
            for (MatchFlag.Type type : MatchFlag.Type.sortedValues()) {
                this.method_25321(new FlagEntry(option, type));
            }
            return;
        }
        // The misc page always has these five rows in this order: time limit, time attack, room
        // name, image URL, start command.
        this.method_25321(new TimeEntry(new class_2588("projectelo.text.match_time_limit"), "mcsrranked_simulator.room.time_limit.description",
                option.getTimeLimit(), option::setTimeLimit));
        this.method_25321(new TimeEntry(new class_2588("mcsrranked_simulator.room.time_attack"), "mcsrranked_simulator.room.time_attack.description",
                option.getTimeAttack(), option::setTimeAttack));
        this.method_25321(new TextEntry("mcsrranked_simulator.room.room_name", 32, option.getRoomName(), option::setRoomName));
        this.method_25321(new TextEntry("mcsrranked_simulator.room.waiting_image_url", 256, option.getWaitingImageUrl(), option::setWaitingImageUrl));
        this.method_25321(new TextEntry("mcsrranked_simulator.room.start_command", 256, option.getCommand(), option::setCommand));
    }

    /** Ticks the text fields (cursor blink). */
    public void tickEntries() {
        for (OptionEntry entry : this.method_25396()) {
            entry.tick();
        }
    }

    /**
     * Returns null when the mouse is outside the list; otherwise it returns whatever method_25308
     * finds at that point.
     */
    public OptionEntry getHoveredEntry(int mouseX, int mouseY) {
        return this.method_25405(mouseX, mouseY) ? this.method_25308(mouseX, mouseY) : null;
    }

    public interface ToolTipEntry {
        class_2561 getTooltip();
    }

    /**
     * Base for every row. tick does nothing unless a subclass overrides it, as FieldEntry does.
     */
    public abstract static class OptionEntry extends class_4265.class_4266<OptionEntry> {
        void tick() {
        }
    }

    /** One match flag as an ON/OFF button. */
    static final class FlagEntry extends OptionEntry implements ToolTipEntry {
        private final MatchFlag.Type type;
        private final MatchOption option;
        private final FreeSizeButtonWidget button;

        FlagEntry(MatchOption option, MatchFlag.Type type) {
            this.option = option;
            this.type = type;
            // The click flips the flag by reading its state and setting the opposite. It then
            // relabels the button, because the label text is built from the flag state and would
            // otherwise stay as it was at construction.
            this.button = new FreeSizeButtonWidget(0, 0, ROW_WIDTH, 20, label(), b -> {
                option.getFlag().set(type, !option.getFlag().isEnableFlag(type));
                b.method_25355(label());
            });
        }

        /**
         * Locale.ROOT keeps the lowercasing independent of the user's locale. For example, a type
         * named FOO_BAR gives projectelo.match_flag.foo_bar, and its tooltip key ends in
         * .description.
         */
        private String key() {
            return "projectelo.match_flag." + this.type.name().toLowerCase(Locale.ROOT);
        }

        private class_2561 label() {
            boolean on = this.option.getFlag().isEnableFlag(this.type);
            return new class_2588(key()).method_27693(": ").method_10852(on ? RankedScreenTexts.ON.text() : RankedScreenTexts.OFF.text());
        }

        @Override
        public class_2561 getTooltip() {
            return new class_2588(key() + ".description");
        }

        @Override
        public List<? extends class_364> method_25396() {
            return Lists.newArrayList(this.button);
        }

        @Override
        public void method_25343(class_4587 matrices, int index, int y, int x, int width, int height, int mouseX, int mouseY, boolean hovered, float delta) {
            this.button.field_22760 = x;
            this.button.field_22761 = y;
            this.button.method_25394(matrices, mouseX, mouseY, delta);
        }
    }

    /** A label on the left and an input field on the right half of the row. */
    abstract static class FieldEntry extends OptionEntry implements ToolTipEntry {
        private final class_2561 label;
        private final String tooltipKey;
        protected final class_342 field;

        FieldEntry(class_2561 label, String tooltipKey, class_342 field) {
            this.label = label;
            this.tooltipKey = tooltipKey;
            this.field = field;
        }

        @Override
        void tick() {
            this.field.method_1865();
        }

        @Override
        public class_2561 getTooltip() {
            return new class_2588(this.tooltipKey);
        }

        @Override
        public List<? extends class_364> method_25396() {
            return Lists.newArrayList(this.field);
        }

        @Override
        public void method_25343(class_4587 matrices, int index, int y, int x, int width, int height, int mouseX, int mouseY, boolean hovered, float delta) {
            class_310 client = class_310.method_1551();
            client.field_1772.method_27517(matrices, this.label, x, y + 6, 0xFFFFFF);
            // The label sits at the left, 6 px down. The field starts at the row's middle, and
            // being ROW_WIDTH / 2 wide, it fills the right half of a ROW_WIDTH row.
            this.field.field_22760 = x + width / 2;
            this.field.field_22761 = y + 1;
            this.field.method_25394(matrices, mouseX, mouseY, delta);
        }
    }

    static final class TimeEntry extends FieldEntry {
        TimeEntry(class_2561 label, String tooltipKey, int seconds, Consumer<Integer> setter) {
            // The label gets the time format hint in parentheses. A null value from the field is
            // stored as 0 seconds.
            super(label.method_27662().method_27693(" (").method_10852(new class_2588("projectelo.text.time_format")).method_27693(")"), tooltipKey,
                    new TimeFormatFieldWidget(class_310.method_1551().field_1772, 0, 0, ROW_WIDTH / 2, 18, value -> setter.accept(value != null ? value : 0)));
            // A time of 0 or less leaves the field empty instead of filling it.
            if (seconds > 0) {
                ((TimeFormatFieldWidget) this.field).setTime(seconds);
            }
        }
    }

    static final class TextEntry extends FieldEntry {
        TextEntry(String key, int maxLength, String value, Consumer<String> setter) {
            super(new class_2588(key), key + ".description",
                    new class_342(class_310.method_1551().field_1772, 0, 0, ROW_WIDTH / 2, 18, class_2585.field_24366));
            this.field.method_1880(maxLength);
            // A null value shows as an empty field. The setter is attached only after this initial
            // text is set, so filling the field does not pass through it.
            this.field.method_1852(value != null ? value : "");
            this.field.method_1863(setter);
        }
    }
}
