/*
 * Builds the match menu and keeps the private room buttons in step with the background queue. A
 * single check, shouldDisablePrivateRoom on QueueInfoHud, drives two choices. While it holds, the
 * ranked and casual buttons reopen the running match screen instead of starting a new one, and the
 * create and join room buttons are switched off. The room buttons are refreshed once at the end of
 * setup and again on every tick, so they follow a queue that starts or ends while the menu is
 * open.
 */
package com.example.mcsrranked.sim.gui.screen;

import com.example.mcsrranked.sim.gui.QueueInfoHud;
import com.example.mcsrranked.sim.gui.RankedScreen;
import com.example.mcsrranked.sim.gui.RankedScreenTexts;
import com.example.mcsrranked.sim.local.MockWeeklyRaceData;
import com.example.mcsrranked.sim.model.MatchType;

import net.minecraft.class_2588;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_4587;

/**
 * Match menu: queue for a ranked or casual match, create or join a private room, or open the
 * weekly race. While a queue runs in the background, the queue buttons reopen it and the private
 * room buttons are off.
 */
public class MatchMenuScreen extends RankedScreen {
    /**
     * Kept as fields only so updateRoomButtons can switch them; the other buttons are not stored.
     */
    private class_4185 createRoomButton;
    private class_4185 joinRoomButton;

    public MatchMenuScreen(class_437 parent) {
        super(parent, new class_2588("projectelo.button.start_match"));
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        int x = this.field_22789 / 2 - 100;
        int y = this.field_22790 / 2 - 50;
        // Each row holds two half-width buttons (98 + 4 + 98 = 200 px), and rows are 24 px apart.
        // Back sits 32 px below the weekly race row to set it apart.
        this.method_25411(new class_4185(x, y, 98, 20, new class_2588(MatchType.RANKED.getKey()), button -> queue(MatchType.RANKED)));
        this.method_25411(new class_4185(x + 102, y, 98, 20, new class_2588(MatchType.CASUAL.getKey()), button -> queue(MatchType.CASUAL)));
        this.createRoomButton = this.method_25411(new class_4185(x, y + 24, 98, 20, new class_2588("mcsrranked_simulator.menu.create_room"),
                button -> MatchRoomScreen.openQueue(this.field_22787, this, "")));
        this.joinRoomButton = this.method_25411(new class_4185(x + 102, y + 24, 98, 20, new class_2588("mcsrranked_simulator.menu.join_room"),
                button -> this.openScreen(new InsertMatchCodeScreen(this))));
        this.method_25411(new class_4185(x, y + 48, 200, 20, new class_2588("mcsrranked_simulator.menu.weekly_race"),
                button -> this.openScreen(new RaceInfoScreen(this, MockWeeklyRaceData.currentWeekId()))));
        this.method_25411(new class_4185(x, y + 80, 200, 20, RankedScreenTexts.BACK.text(), button -> this.close()));
        // Must run after both room buttons are assigned, since it writes to them; called earlier
        // it would hit null fields.
        updateRoomButtons();
    }

    private void queue(MatchType type) {
        // A queue already running (the same check that turns the room buttons off) is reopened.
        if (QueueInfoHud.getInstance().shouldDisablePrivateRoom()) {
            MatchBattleScreen.openFromBackground(this);
        } else {
            this.openScreen(new MatchBattleScreen(this, type));
        }
    }

    private void updateRoomButtons() {
        boolean disabled = QueueInfoHud.getInstance().shouldDisablePrivateRoom();
        this.createRoomButton.field_22763 = !disabled;
        this.joinRoomButton.field_22763 = !disabled;
    }

    @Override
    public void method_25393() {
        super.method_25393();
        // Re-running the check each tick turns the room buttons back on as soon as the background
        // queue stops.
        updateRoomButtons();
    }

    @Override
    public void method_25394(class_4587 matrices, int mouseX, int mouseY, float delta) {
        this.method_25420(matrices);
        super.method_25394(matrices, mouseX, mouseY, delta);
        // The title sits 26 px above the first button row.
        this.drawCenteredTextWithShadow(matrices, this.field_22785, this.field_22789 / 2, this.field_22790 / 2 - 76, 0xFFFFFF);
    }
}
