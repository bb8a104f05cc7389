/*
 * Asks for confirmation of a world reset, with Yes and No buttons centred below the title. Yes
 * resets the world for the current online match when it allows a reset, and then separately for
 * the current race when it is playing. Each path closes pause screens, clears the current screen
 * and queues WorldCreator.resetWorld, while No calls close().
 */
package com.example.mcsrranked.sim.gui.screen.match;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.gui.RankedScreen;
import com.example.mcsrranked.sim.gui.RankedScreenNavigation;
import com.example.mcsrranked.sim.gui.RankedScreenTexts;
import com.example.mcsrranked.sim.local.LocalRankedSimulator;
import com.example.mcsrranked.sim.model.MatchSplit;
import com.example.mcsrranked.sim.model.gamemode.ScoutRouteGameMode;
import com.example.mcsrranked.sim.world.WorldCreator;

import net.minecraft.class_2588;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_4587;

/**
 * 重置世界确认界面。
 */
public class ResetConfirmScreen extends RankedScreen {

    public ResetConfirmScreen(class_437 parent) {
        super(parent, new class_2588("projectelo.text.confirm_reset_world"));
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // Both buttons are 100 px wide with a 4 px gap around the horizontal centre (centre-102 to
        // centre-2, centre+2 to centre+102) and sit 40 px below the vertical centre.
        this.method_25411(new class_4185(
                this.field_22789 / 2 - 102,
                this.field_22790 / 2 + 40,
                100,
                20,
                RankedScreenTexts.YES.text(),
                button -> confirmResetWorld()
        ));
        this.method_25411(new class_4185(
                this.field_22789 / 2 + 2,
                this.field_22790 / 2 + 40,
                100,
                20,
                RankedScreenTexts.NO.text(),
                button -> close()
        ));
    }

    /**
     * 确认后重置当前对局或周赛的世界。
     */
    private void confirmResetWorld() {
        if (this.field_22787 == null) {
            return;
        }

        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            // A match that refuses a reset is left untouched, and the race path below still runs.
            if (!match.canResetWorld()) {
                return;
            }
            match.prepareForWorldReset();
            // Scout-route matches clear the local completed flag before the new world is created.
            if (match.getOption().getGameMode() instanceof ScoutRouteGameMode) {
                match.setLocalCompleted(false);
            }
            // The reset-world split is emitted only when a player entity exists and gameplay is
            // interactable. The payload is the split type, true, and a trimmed string taken from
            // the player.
            if (this.field_22787.field_1724 != null && match.isGameplayInteractable()) {
                LocalRankedSimulator.getInstance().emit("p$timeline",
                        MatchSplit.RESET_WORLD.getType(),
                        true,
                        this.field_22787.field_1724.method_24515().method_23854().trim());
            }
            RankedScreenNavigation.dismissPauseScreensBeforeWorldLeave(this.field_22787);

            // The current screen is cleared first, and resetWorld is queued through execute
            // instead of running inside this button callback.
            RankedScreenNavigation.openScreenDirect(this.field_22787, null);
            this.field_22787.execute(() -> WorldCreator.getInstance().resetWorld());
        });

        // This is checked after the match path and does not depend on it, and a race that is not
        // playing causes no action.
        MCSRRankedSimulatorClient.getCurrentRace().ifPresent(race -> {
            if (!race.isPlaying()) {
                return;
            }
            RankedScreenNavigation.dismissPauseScreensBeforeWorldLeave(this.field_22787);
            RankedScreenNavigation.openScreenDirect(this.field_22787, null);
            this.field_22787.execute(() -> WorldCreator.getInstance().resetWorld());
        });
    }

    @Override
    /**
     * 根据当前界面状态刷新并绘制界面内容。
     */
    public void method_25394(class_4587 matrices, int mouseX, int mouseY, float delta) {
        this.method_25420(matrices);
        super.method_25394(matrices, mouseX, mouseY, delta);
        // The title is drawn 50 px above the centre, above the buttons at +40.
        this.method_27534(matrices, this.field_22793, this.field_22785, this.field_22789 / 2, this.field_22790 / 2 - 50, 0xFFFFFF);
    }
}
