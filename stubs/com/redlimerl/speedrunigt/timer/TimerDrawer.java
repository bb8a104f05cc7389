package com.redlimerl.speedrunigt.timer;

import net.minecraft.class_310;
import net.minecraft.class_4587;

/** Stand-in for SpeedRunIGT's TimerDrawer: draws the run's time at the top left (real time in RTA mode), else in-game time with real time below. */
public class TimerDrawer {
    private final class_310 client;

    public TimerDrawer(class_310 client) {
        this.client = client;
    }

    public void draw() {
        InGameTimer timer = InGameTimer.getInstance();
        long ms = timer.isRTAMode() ? timer.getRealTimeAttack() : timer.getInGameTime();
        client.field_1772.method_1720(new class_4587(), InGameTimerUtils.timeToStringFormat(ms), 4, 4, 0xFFFFFF);
        if (!timer.isRTAMode()) {
            client.field_1772.method_1720(new class_4587(), InGameTimerUtils.timeToStringFormat(timer.getRealTimeAttack()), 4, 14, 0xFFFFFF);
        }
    }
}
