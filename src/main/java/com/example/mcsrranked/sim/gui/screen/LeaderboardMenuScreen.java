/*
 * Shows the local player's leaderboard card above two buttons. Each frame fetches the local
 * profile again and resolves its display rank once. That one rank feeds both the Elo line and the
 * unranked check, so the two always agree. Phase points are read straight from the local store.
 * The weekly race button opens the race screen for the current week with this screen as parent,
 * and Back closes.
 */
package com.example.mcsrranked.sim.gui.screen;

import com.example.mcsrranked.sim.gui.RankedScreen;
import com.example.mcsrranked.sim.gui.RankedScreenTexts;
import com.example.mcsrranked.sim.gui.util.BasePlayerRender;
import com.example.mcsrranked.sim.gui.util.RenderUtils;
import com.example.mcsrranked.sim.gui.util.TextureUtils;
import com.example.mcsrranked.sim.local.LocalProfileStore;
import com.example.mcsrranked.sim.local.MockWeeklyRaceData;
import com.example.mcsrranked.sim.local.ProfileLoader;
import com.example.mcsrranked.sim.model.OnlinePlayer;

import net.minecraft.class_2585;
import net.minecraft.class_2588;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_4587;

/**
 * The local player's standing on the simulated leaderboard (Elo, tier, rank, phase points), and
 * the entry to the weekly race.
 */
public class LeaderboardMenuScreen extends RankedScreen {

    public LeaderboardMenuScreen(class_437 parent) {
        super(parent, new class_2588("projectelo.button.leaderboard"));
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // Buttons start 20 px below the vertical centre. The player card is drawn from 50 px above
        // the centre and ends just past it, so the two never overlap.
        this.method_25411(new class_4185(this.field_22789 / 2 - 100, this.field_22790 / 2 + 20, 200, 20,
                new class_2588("mcsrranked_simulator.menu.weekly_race"), button -> this.openScreen(new RaceInfoScreen(this, MockWeeklyRaceData.currentWeekId()))));
        this.method_25411(new class_4185(this.field_22789 / 2 - 100, this.field_22790 / 2 + 44, 200, 20, RankedScreenTexts.BACK.text(), button -> this.close()));
    }

    @Override
    public void method_25394(class_4587 matrices, int mouseX, int mouseY, float delta) {
        this.method_25420(matrices);
        super.method_25394(matrices, mouseX, mouseY, delta);
        int cx = this.field_22789 / 2;
        this.drawCenteredTextWithShadow(matrices, this.field_22785, cx, 20, 0xFFFFFF);
        // Fetched on every draw call, so this screen holds no copy of the profile and shows
        // changes without being reopened.
        OnlinePlayer local = ProfileLoader.localProfileQuery();
        Integer rank = BasePlayerRender.resolveDisplayEloRank(local);
        int y = this.field_22790 / 2 - 50;
        RenderUtils.renderPlayerHead(local, matrices, cx - 80, y, 24, 24);
        BasePlayerRender.renderNickname(matrices, cx - 50, y, local);
        BasePlayerRender.renderEloText(matrices, cx - 50, y + 12, local.getElo(), rank, true);
        // A null rank still goes to the Elo line. This grey line marks the unranked case under it.
        if (rank == null) {
            this.drawCenteredTextWithShadow(matrices, new class_2588("mcsrranked_simulator.leaderboard.unranked"), cx, y + 30, 0xAAAAAA);
        }
        // The icon is 10 px at cx - 50, and the number starts 12 px to its right and one pixel
        // lower, so it lines up with the icon.
        TextureUtils.renderPhasePointIcon(matrices, cx - 50, y + 42, 10);
        this.field_22793.method_27517(matrices, new class_2585(String.valueOf(LocalProfileStore.getPhasePoints())), cx - 38, y + 43, 0xFFFFFF);
    }
}
