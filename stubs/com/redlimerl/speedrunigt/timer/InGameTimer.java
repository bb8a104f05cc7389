package com.redlimerl.speedrunigt.timer;

import com.redlimerl.speedrunigt.timer.category.RunCategories;
import com.redlimerl.speedrunigt.timer.category.RunCategory;
import com.redlimerl.speedrunigt.timer.running.RunType;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Stand-in for SpeedRunIGT's InGameTimer: one timer per run. Both times count from the start time (which can be moved);
 * in-game time leaves out the paused spans. Completing stops both and calls the onComplete listeners.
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
    private long pausedTotal;
    private long pausedAt = -1L;
    private String worldName;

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
        timer.worldName = worldName;
        instance = timer;
    }

    /** SpeedRunIGT's auto start: connecting to a world not timed yet starts a timer for it. */
    public static void standin$onWorldJoin(String worldName) {
        if (worldName != null && !worldName.equals(instance.worldName)) {
            start(worldName, RunType.SET_SEED);
        }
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
        if (pause && pausedAt < 0) {
            pausedAt = now;
        } else if (!pause && pausedAt >= 0 && started && !completed) {
            pausedTotal += now - pausedAt;
            pausedAt = -1L;
        }
    }

    public boolean isTimerRunning() {
        return started && !completed && pausedAt < 0;
    }

    public long getInGameTime() {
        if (!started) {
            return 0L;
        }
        long end = completed ? Math.min(endTime, pausedAt) : pausedAt >= 0 ? pausedAt : System.currentTimeMillis();
        return Math.max(0L, end - startTime - pausedTotal);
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
