/*
 * Confirmation screen for forfeiting the current match, with a Yes button locked for a cooldown
 * measured in ticks. method_25393 counts ticks in forfeitCount and unlocks the button once the
 * count reaches getCooldown(). Until then, render darkens the button and draws a countdown on it.
 * Pressing Yes while the match is playing emits "p$forfeit" and sets waiting. While waiting is
 * set, every button is hidden, a wait message is drawn, and method_25422 returns false. This lasts
 * until resetWaiting is called from elsewhere.
 */
package com.example.mcsrranked.sim.gui.screen.match;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.gui.RankedScreen;
import com.example.mcsrranked.sim.gui.RankedScreenTexts;
import com.example.mcsrranked.sim.local.LocalRankedSimulator;
import com.example.mcsrranked.sim.model.OnlineMatch;

import net.minecraft.class_124;
import net.minecraft.class_2585;
import net.minecraft.class_2588;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_4587;

public class ForfeitMatchConfirmScreen extends RankedScreen {
    private final Runnable callback;
    private final long startTime = System.currentTimeMillis();
    private class_4185 forfeitButton;
    private int forfeitCount;
    private boolean waiting;

    public ForfeitMatchConfirmScreen(class_437 parent) {
        this(parent, () -> {
        });
    }

    public ForfeitMatchConfirmScreen(class_437 parent, Runnable callback) {
        super(
                parent,
                new class_2588("projectelo.text.confirm_leave_match").method_27695(class_124.field_1061, class_124.field_1067)
        );
        // A null callback is replaced with a no-op, so getRunnable never returns null.
        this.callback = callback != null ? callback : () -> {
        };
    }

    public Runnable getRunnable() {
        return this.callback;
    }

    public void resetWaiting() {
        this.waiting = false;
        // Clearing waiting and showing every button again undoes what render hides while a forfeit
        // is pending.
        this.field_22791.forEach(button -> button.field_22764 = true);
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        this.forfeitButton = this.method_25411(new class_4185(this.field_22789 / 2 - 50 - 52, this.field_22790 / 2 + 40, 100, 20, RankedScreenTexts.YES.text(), (button) -> {
            if (MCSRRankedSimulatorClient.getOnlineMatch()
                    .map(match -> match.getStatus().isPlaying())
                    .orElse(false)) {
                LocalRankedSimulator.getInstance().emit("p$forfeit");
                this.waiting = true;
            }
        }));
        this.forfeitButton.field_22763 = false;
        // Reset on every init, so reopening or resizing the screen restarts the lock.
        this.forfeitCount = 0;
        this.method_25411(new class_4185(this.field_22789 / 2 - 50 + 52, this.field_22790 / 2 + 40, 100, 20, RankedScreenTexts.NO.text(), (button) -> this.close()));
    }

    @Override
    public void method_25394(class_4587 ms, int mouseX, int mouseY, float delta) {
        this.method_25420(ms);
        if (this.waiting) {
            this.field_22791.forEach(button -> button.field_22764 = false);
            ForfeitMatchConfirmScreen.method_27534(ms, this.field_22793, new class_2588("projectelo.title.wait_a_moment"), this.field_22789 / 2, this.field_22790 / 2 - 10, 0xFFFFFF);
        } else {
            this.field_22791.forEach(button -> button.field_22764 = true);
            super.method_25394(ms, mouseX, mouseY, delta);
            ForfeitMatchConfirmScreen.method_27534(ms, this.field_22793, this.field_22785, this.field_22789 / 2, this.field_22790 / 2 - 50, 0xFFFFFF);
            if (this.forfeitButton != null && !this.forfeitButton.field_22763) {
                ForfeitMatchConfirmScreen.method_25294(ms, this.forfeitButton.field_22760, this.forfeitButton.field_22761, this.forfeitButton.field_22760 + this.forfeitButton.method_25368(), this.forfeitButton.field_22761 + this.forfeitButton.method_25364(), 0x96000000);
                // Converts remaining ticks to tenths of a second (one tick is half a tenth),
                // adding 1 so the label never reads 0.0 while still locked. With a cooldown of 60
                // and forfeitCount 0, this gives 31, shown as "3.1...". At forfeitCount 59 it
                // gives 1, shown as "0.1...".
                int countdown = (this.getCooldown() - this.forfeitCount) / 2 + 1;
                ForfeitMatchConfirmScreen.method_27534(ms, this.field_22793, new class_2585(String.format("%d.%d...", countdown / 10, countdown % 10)), this.forfeitButton.field_22760 + this.forfeitButton.method_25368() / 2, this.forfeitButton.field_22761 + (this.forfeitButton.method_25364() - 8) / 2, 0xFFFFFF);
            }
        }
    }

    @Override
    public void method_25393() {
        super.method_25393();
        // Post-increment compares the old count, so with a cooldown of 60 the button unlocks on
        // the tick where forfeitCount was 60. The cooldown is re-read every tick, so a change in
        // the match's forfeit timer moves the unlock point.
        if (this.forfeitCount++ >= this.getCooldown() && this.forfeitButton != null) {
            this.forfeitButton.field_22763 = true;
        }
    }

    @Override
    public boolean method_25422() {
        // False only while a forfeit request is pending.
        return !this.waiting;
    }

    private int getCooldown() {
        Long forfeitAt = MCSRRankedSimulatorClient.getOnlineMatch()
                .map(OnlineMatch::getForfeitTimer)
                .orElse(null);
        if (forfeitAt == null)
            return 60;
        // Milliseconds from screen opening until the forfeit timer, floored at 3000 and divided by
        // 50 to get ticks. A timer 10 s after opening gives 200 ticks; a timer already in the past
        // gives 3000/50 = 60. With no match or no timer the cooldown is also 60.
        return (int) Math.max(forfeitAt - this.startTime, 3000) / 50;
    }
}
