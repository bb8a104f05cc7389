package com.redlimerl.speedrunigt.timer;

import com.redlimerl.speedrunigt.timer.category.RunCategories;
import com.redlimerl.speedrunigt.timer.category.RunCategory;
import com.redlimerl.speedrunigt.timer.running.RunType;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Stand-in for SpeedRunIGT's InGameTimer: one timer per run. Real time counts from the start time;
 * in-game time counts only while not paused. Completing stops both and calls the onComplete listeners.
 */
public class InGameTimer {
    private static final List<Consumer<InGameTimer>> COMPLETE_LISTENERS = new CopyOnWriteArrayList<>();
    private static InGameTimer instance = new InGameTimer();

    private RunCategory category = RunCategories.ANY;
    private boolean rtaMode;
    private boolean started;
    private boolean completed;
    private long startTime;
    private long endTime;
    private long igtBefore;
    private long resumedAt = -1L;

    private InGameTimer() {
    }

    public static InGameTimer getInstance() {
        return instance;
    }

    /** A new running timer for this world, in the category chosen before. */
    public static void start(String worldName, RunType runType) {
        InGameTimer timer = new InGameTimer();
        timer.category = instance.category;
        timer.started = true;
        timer.startTime = System.currentTimeMillis();
        timer.resumedAt = timer.startTime;
        instance = timer;
    }

    public static void onComplete(Consumer<InGameTimer> listener) {
        COMPLETE_LISTENERS.add(listener);
    }

    public static void complete() {
        complete(System.currentTimeMillis(), true);
    }

    public static void complete(long endTime, boolean canSendPacket) {
        InGameTimer timer = instance;
        if (!timer.started || timer.completed) {
            return;
        }
        timer.setPause(true, "complete");
        timer.completed = true;
        timer.endTime = endTime;
        for (Consumer<InGameTimer> listener : COMPLETE_LISTENERS) {
            listener.accept(timer);
        }
    }

    public RunCategory getCategory() {
        return category;
    }

    public void setCategory(RunCategory category, boolean canSendPacket) {
        this.category = category;
    }

    public void setRTAMode(boolean rtaMode) {
        this.rtaMode = rtaMode;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setPause(boolean pause, String reason) {
        long now = System.currentTimeMillis();
        if (pause && resumedAt >= 0) {
            igtBefore += now - resumedAt;
            resumedAt = -1L;
        } else if (!pause && resumedAt < 0 && started && !completed) {
            resumedAt = now;
        }
    }

    public boolean isTimerRunning() {
        return started && !completed && resumedAt >= 0;
    }

    public long getInGameTime() {
        return igtBefore + (resumedAt >= 0 ? System.currentTimeMillis() - resumedAt : 0L);
    }

    public long getRealTimeAttack() {
        if (!started) {
            return 0L;
        }
        return (completed ? endTime : System.currentTimeMillis()) - startTime;
    }

    public boolean isRTAMode() {
        return rtaMode;
    }
}
