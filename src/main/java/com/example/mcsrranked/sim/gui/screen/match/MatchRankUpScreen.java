/*
 * Shows a rank-up screen between a match and the screen passed as next. isAvailable decides from a
 * match result whether the screen applies, and the constructor keeps the two tiers to show. init
 * adds one Proceed button near the bottom that opens next. render lays out both badges around a
 * centred arrow, with the tier names beneath them.
 */
package com.example.mcsrranked.sim.gui.screen.match;

import com.example.mcsrranked.sim.gui.RankedScreen;
import com.example.mcsrranked.sim.gui.RankedScreenTexts;
import com.example.mcsrranked.sim.model.OnlineMatchResult;
import com.example.mcsrranked.sim.model.PlayerTier;

import net.minecraft.class_124;
import net.minecraft.class_2585;
import net.minecraft.class_2588;
import net.minecraft.class_4185;
import net.minecraft.class_4587;

/**
 * Shown after a match whose peak Elo moved into a higher tier: the old and the new tier badge,
 * then Proceed opens the next screen (the result screen).
 */
public class MatchRankUpScreen extends RankedScreen {
    /**
     * Side length of each square badge in px; the layout offsets in render are derived from it.
     */
    private static final int BADGE = 48;
    private final RankedScreen next;
    private final PlayerTier before;
    private final PlayerTier after;

    public MatchRankUpScreen(RankedScreen next, PlayerTier before, PlayerTier after) {
        super(null, new class_2588("mcsrranked_simulator.match.rank_up").method_27695(class_124.field_1065, class_124.field_1067));
        this.next = next;
        this.before = before;
        this.after = after;
    }

    /** True when the peak Elo rose into a higher tier. */
    public static boolean isAvailable(OnlineMatchResult result) {
        // Both checks are needed: a higher peak inside the same tier fails the compareTo test, and
        // a null result returns false before any getter runs.
        return result != null && result.getAfterPeak() > result.getBeforePeak()
                && PlayerTier.fromScore(result.getAfterPeak()).compareTo(PlayerTier.fromScore(result.getBeforePeak())) > 0;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        this.method_25411(new class_4185(this.field_22789 / 2 - 100, this.field_22790 - 40, 200, 20, RankedScreenTexts.PROCEED.text(), button -> this.openScreen(this.next)));
    }

    @Override
    public void method_25394(class_4587 matrices, int mouseX, int mouseY, float delta) {
        this.renderMatchOverlayBackground(matrices);
        super.method_25394(matrices, mouseX, mouseY, delta);
        int cx = this.field_22789 / 2;
        // The badge row is vertically centred and then lifted 10 px: with a height of 240, y = 120
        // - 24 - 10 = 86, so the title sits at 62 and the names at 86 + 48 + 6 = 140.
        int y = this.field_22790 / 2 - BADGE / 2 - 10;
        method_27534(matrices, this.field_22793, this.field_22785, cx, y - 24, 0xFFFFFF);
        // The old badge's right edge and the new badge's left edge each sit 40 px from centre,
        // which leaves an 80 px gap for the arrow; each name is centred under its badge at cx
        // minus or plus (40 + 24).
        this.before.renderBadge(matrices, cx - 40 - BADGE, y, BADGE, BADGE);
        this.after.renderBadge(matrices, cx + 40, y, BADGE, BADGE);
        method_27534(matrices, this.field_22793, new class_2585("\u2192"), cx, y + BADGE / 2 - 4, 0xFFFFFF);
        method_27534(matrices, this.field_22793, this.before.getText(), cx - 40 - BADGE / 2, y + BADGE + 6, 0xFFFFFF);
        method_27534(matrices, this.field_22793, this.after.getText(), cx + 40 + BADGE / 2, y + BADGE + 6, 0xFFFFFF);
    }
}
