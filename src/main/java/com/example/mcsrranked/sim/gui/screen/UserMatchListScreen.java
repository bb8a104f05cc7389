/*
 * Lists a player's matches in a UserMatchListWidget with a Back widget near the bottom. Only the
 * local player's list gets matches, read from LocalProfileStore each time init runs; any other
 * player gets an empty list.
 */
package com.example.mcsrranked.sim.gui.screen;

import com.example.mcsrranked.sim.gui.RankedScreen;
import com.example.mcsrranked.sim.gui.RankedScreenTexts;
import com.example.mcsrranked.sim.gui.widget.UserMatchListWidget;
import com.example.mcsrranked.sim.local.LocalProfileStore;
import com.example.mcsrranked.sim.model.OnlinePlayer;

import java.util.Collections;

import net.minecraft.class_2588;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_4587;

/**
 * A player's match history; a row opens the match's info screen (watch or download its replay).
 */
public class UserMatchListScreen extends RankedScreen {
    private final OnlinePlayer player;
    private UserMatchListWidget listWidget;

    public UserMatchListScreen(class_437 parent, OnlinePlayer player) {
        super(parent, new class_2588("mcsrranked_simulator.profile.matches"));
        this.player = player;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        this.listWidget = this.method_25429(new UserMatchListWidget(this.field_22787, this, this.player));
        // Bounds are synced before the matches are set, with the same 36 used as the list's top.
        this.listWidget.syncViewportBounds(this.field_22789, this.field_22790, 36);
        this.listWidget.updateMatchList(this.player != null && this.player.isMe() ? LocalProfileStore.getMatches() : Collections.emptyList());
        this.method_25411(new class_4185(this.field_22789 / 2 - 100, this.field_22790 - 40, 200, 20, RankedScreenTexts.BACK.text(), button -> this.close()));
    }

    @Override
    public void method_25394(class_4587 matrices, int mouseX, int mouseY, float delta) {
        // The title is drawn inside the callback after drawListBoundaryCovers, so it lies on top
        // of the covers.
        this.renderLeaderboardFrame(matrices, mouseX, mouseY, delta, this.listWidget, () -> {
            this.listWidget.drawListBoundaryCovers(this.field_22789, this.field_22790);
            this.drawCenteredTextWithShadow(matrices, this.field_22785, this.field_22789 / 2, 14, 0xFFFFFF);
        });
        this.postRender(matrices, mouseX, mouseY);
    }
}
