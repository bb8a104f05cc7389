/*
 * Lists every SpeedRunIGT run category id as one full-width button, in sorted id order.
 * updateMatchInfo stores the room and rebuilds the rows. A click writes that row's id into the
 * stored room's option. Each frame, a row relabels its button, so the currently selected id shows
 * in a different colour.
 */
package com.example.mcsrranked.sim.gui.widget;

import com.example.mcsrranked.sim.gui.screen.MatchRoomScreen;
import com.example.mcsrranked.sim.model.OnlineMatch;
import com.google.common.collect.Lists;
import com.redlimerl.speedrunigt.timer.category.RunCategory;

import java.util.List;
import java.util.TreeSet;

import net.minecraft.class_124;
import net.minecraft.class_2585;
import net.minecraft.class_310;
import net.minecraft.class_364;
import net.minecraft.class_4265;
import net.minecraft.class_4587;

/**
 * SpeedRunIGT run categories for the room; a click sets the room option's category id. The
 * current category is marked.
 */
public class MatchCategoryListWidget extends class_4265<MatchCategoryListWidget.CategoryEntry> implements RankedEntryListWidget {
    private static final int TAB_COLUMN = 80;
    private OnlineMatch match;

    public MatchCategoryListWidget(class_310 client, MatchRoomScreen screen) {
        // The list is TAB_COLUMN narrower than the screen, and method_25333 gets the same value,
        // which keeps the tab column clear.
        super(client, screen.field_22789 - TAB_COLUMN, screen.field_22790, 24, screen.field_22790 - 10, 22);
        this.method_25333(TAB_COLUMN);
    }

    /**
     * The list is cleared first, so a null match leaves it empty. The TreeSet gives a sorted order
     * whatever order the category map iterates in.
     */
    public void updateMatchInfo(OnlineMatch match) {
        this.match = match;
        this.method_25339();
        if (match == null) {
            return;
        }
        for (String id : new TreeSet<>(RunCategory.getCategories().keySet())) {
            this.method_25321(new CategoryEntry(id));
        }
    }

    public class CategoryEntry extends class_4265.class_4266<CategoryEntry> {
        private final FreeSizeButtonWidget button;
        private final String id;

        CategoryEntry(String id) {
            this.id = id;
            // At click time the handler reads the widget's match field, not a copy taken when the
            // row was built.
            this.button = new FreeSizeButtonWidget(0, 0, 200, 20, new class_2585(id), b -> {
                if (match != null) {
                    match.getOption().setCategoryId(id);
                }
            });
        }

        @Override
        public List<? extends class_364> method_25396() {
            return Lists.newArrayList(this.button);
        }

        @Override
        public void method_25343(class_4587 matrices, int index, int y, int x, int width, int height, int mouseX, int mouseY, boolean hovered, float delta) {
            // The label is rebuilt every frame. A click's change therefore shows on the next frame
            // without rebuilding any rows, and only the id equal to the option's category id is
            // coloured.
            boolean current = match != null && this.id.equals(match.getOption().getCategoryId());
            this.button.method_25355(current ? new class_2585(this.id).method_27692(class_124.field_1060) : new class_2585(this.id));
            // The fixed 200 px button is centred in the row. For a row 260 wide, it sits at x +
            // 30.
            this.button.field_22760 = x + (width - 200) / 2;
            this.button.field_22761 = y;
            this.button.method_25394(matrices, mouseX, mouseY, delta);
        }
    }
}
