package com.redlimerl.speedrunigt.timer;

import net.minecraft.class_310;
import net.minecraft.class_4587;

/** Stand-in for SpeedRunIGT's TimerDrawer: draws the run's time (real time in RTA mode) at the top left. */
public class TimerDrawer {
    private final class_310 client;

    public TimerDrawer(class_310 client) {
        this.client = client;
    }

    public void draw() {
        InGameTimer timer = InGameTimer.getInstance();
        long ms = timer.isRTAMode() ? timer.getRealTimeAttack() : timer.getInGameTime();
        client.field_1772.method_1720(new class_4587(), InGameTimerUtils.timeToStringFormat(ms), 4, 4, 0xFFFFFF);
    }
}
