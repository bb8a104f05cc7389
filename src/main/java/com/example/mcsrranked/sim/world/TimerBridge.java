/*
 * Wraps SpeedRunIGT's InGameTimer through reflection, looking up the class and method by name on
 * every call. Lookup or invoke failures are caught and turned into null, 0 or false, or a debug
 * log, so a missing library never stops the caller. initializeRankedTimer sets the timer up for a
 * match and copies the start time into the match's own run timer. Completion goes through one
 * static listener, fired either by the library's onComplete hook or directly by
 * notifyLocalComplete.
 */
package com.example.mcsrranked.sim.world;

import com.example.mcsrranked.sim.MCSRRankedSimulatorMod;
import com.example.mcsrranked.sim.model.MatchFlag;
import com.example.mcsrranked.sim.model.OnlineMatch;
import com.redlimerl.speedrunigt.timer.category.RunCategories;
import com.redlimerl.speedrunigt.timer.category.RunCategory;

import java.lang.reflect.Method;
import java.util.Objects;
import java.util.function.Consumer;

/**
 * Reflective bridge to SpeedRunIGT timer.
 */
public final class TimerBridge {
    /**
     * Holds the latest Runnable from registerCompletionListener. The hook consumer and
     * notifyLocalComplete both read it only when they fire, so a later registration replaces the
     * earlier one on both paths, and null silences both.
     */
    private static Runnable completionListener;

    private TimerBridge() {
    }

    /**
     * Looks up InGameTimer and calls its static getInstance on each call, with no caching. Returns
     * null when the class or method is absent or the call throws, and every caller here treats
     * null as "no timer".
     */
    public static Object getTimer() {
        try {
            Class<?> timerClass = Class.forName("com.redlimerl.speedrunigt.timer.InGameTimer");
            return timerClass.getMethod("getInstance").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    public static RunCategory resolveCategory(String categoryId) {
        // A null id falls back to "any". An id the library answers with ERROR_CATEGORY is replaced
        // by ANY, so an unknown id still yields a usable category.
        RunCategory result = RunCategory.getCategory(categoryId != null ? categoryId : "any");
        return result == RunCategories.ERROR_CATEGORY ? RunCategories.ANY : result;
    }

    public static RunCategory getTimerCategory(Object timer) {
        // Returns null for a null timer, a missing getCategory, or a result that is not a
        // RunCategory, so callers cannot tell these cases apart.
        if (timer == null) {
            return null;
        }
        try {
            Object value = timer.getClass().getMethod("getCategory").invoke(timer);
            return value instanceof RunCategory ? (RunCategory) value : null;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    public static void setTimerCategory(Object timer, RunCategory category) {
        if (timer == null || category == null) {
            return;
        }
        try {
            // The second argument is always false here. On failure the timer keeps its previous
            // category and only a debug line is logged.
            timer.getClass().getMethod("setCategory", RunCategory.class, boolean.class).invoke(timer, category, false);
        } catch (ReflectiveOperationException e) {
            MCSRRankedSimulatorMod.LOGGER.debug("SpeedRunIGT setCategory failed", e);
        }
    }

    /**
     * Match-required timer contract for ranked runs:
     * RTA mode, paused by default, stable start timestamp, and flag-based timer flags.
     */
    public static void initializeRankedTimer(OnlineMatch match) {
        Object timer = getTimer();
        if (timer == null || match == null) {
            return;
        }
        try {
            // These steps run in order inside one try. If a reflective lookup fails partway, the
            // later steps (start time, limit, free pause) are skipped.
            setTimerCategory(timer, match.getOption().getCategory());
            timer.getClass().getMethod("setRTAMode", boolean.class).invoke(timer, true);
            timer.getClass().getMethod("setPause", boolean.class, String.class).invoke(timer, true, "start the timer for elo");

            long start = match.getStartTimeMs();
            timer.getClass().getMethod("setStartTime", long.class).invoke(timer, start);
            // The same value goes to SpeedRunIGT and to the match's run timer, so both measure
            // from one timestamp.
            match.getRunTimer().setStartTime(start);

            long limitMs = match.getTimeLimitMs();
            // A limit of 0 or below leaves the session limit unset.
            if (limitMs > 0L) {
                match.getRunTimer().setSessionTimeLimit(limitMs);
            }

            if (match.getOption().getFlag().isEnableFlag(MatchFlag.Type.IGT_MODE)) {
                match.getRunTimer().setAvailableFreePause(true);
            }
        } catch (ReflectiveOperationException e) {
            MCSRRankedSimulatorMod.LOGGER.debug("SpeedRunIGT ranked timer init skipped", e);
        } finally {
            // Pausing again in finally leaves the timer paused even when the try block stopped
            // before its own setPause.
            pauseTimer("start the timer for elo");
        }
    }

    /**
     * Guard for ranked flow: the active timer must match the match category.
     */
    public static boolean timerCategoryMatchesMatch(Object timer, OnlineMatch match) {
        // With no match there is nothing to guard, so the check passes. With a match, a null timer
        // gives a null category, and the check fails unless the match category is also null.
        if (match == null) {
            return true;
        }
        return Objects.equals(match.getOption().getCategory(), getTimerCategory(timer));
    }

    public static void startTimer(String worldName) {
        try {
            Class<?> timerClass = Class.forName("com.redlimerl.speedrunigt.timer.InGameTimer");
            Class<?> runTypeClass = Class.forName("com.redlimerl.speedrunigt.timer.running.RunType");
            // Raw-typed Enum.valueOf picks the SET_SEED constant from the RunType enum loaded by
            // name.
            Object setSeed = Enum.valueOf((Class) runTypeClass, "SET_SEED");
            timerClass.getMethod("start", String.class, runTypeClass).invoke(null, worldName, setSeed);
        } catch (ReflectiveOperationException e) {
            MCSRRankedSimulatorMod.LOGGER.debug("SpeedRunIGT not present, skip timer start");
        }
    }

    public static long getElapsedMs() {
        Object timer = getTimer();
        if (timer == null) {
            return 0L;
        }
        try {
            // getInGameTime is tried first. A missing method, or a call that throws (wrapped as
            // InvocationTargetException, itself reflective), falls through to getIGT. A non-Number
            // result returns 0 without trying getIGT.
            Method m = timer.getClass().getMethod("getInGameTime");
            Object v = m.invoke(timer);
            if (!(v instanceof Number)) {
                return 0L;
            }
            return ((Number) v).longValue();
        } catch (ReflectiveOperationException ignored) {
            try {
                Method m = timer.getClass().getMethod("getIGT");
                Object v = m.invoke(timer);
                if (!(v instanceof Number)) {
                    return 0L;
                }
                return ((Number) v).longValue();
            } catch (ReflectiveOperationException e) {
                MCSRRankedSimulatorMod.LOGGER.debug("SpeedRunIGT timer read failed", e);
                return 0L;
            }
        }
    }

    public static boolean isTimerRunning() {
        Object timer = getTimer();
        if (timer == null) {
            return false;
        }
        try {
            Method m = timer.getClass().getMethod("isTimerRunning");
            Object v = m.invoke(timer);
            return v instanceof Boolean && (Boolean) v;
        } catch (ReflectiveOperationException e) {
            // Used when isTimerRunning is unavailable, where any positive elapsed time counts as
            // running: 1500 gives true, 0 gives false.
            return getElapsedMs() > 0L;
        }
    }

    public static void registerCompletionListener(Runnable onComplete) {
        // Stored before the reflective hookup, so notifyLocalComplete still fires it when
        // SpeedRunIGT's onComplete cannot be registered.
        completionListener = onComplete;
        try {
            Class<?> timerClass = Class.forName("com.redlimerl.speedrunigt.timer.InGameTimer");
            // The consumer ignores its timer argument and reads the field when fired, so it
            // follows later re-registrations.
            Consumer<Object> consumer = timer -> {
                Runnable listener = completionListener;
                if (listener != null) {
                    listener.run();
                }
            };
            timerClass.getMethod("onComplete", Consumer.class).invoke(null, consumer);
        } catch (ReflectiveOperationException e) {
            MCSRRankedSimulatorMod.LOGGER.debug("SpeedRunIGT onComplete hook unavailable", e);
        }
    }

    /**
     * Asks SpeedRunIGT to complete the run.
     */
    public static void requestTimerComplete() {
        try {
            Class<?> timerClass = Class.forName("com.redlimerl.speedrunigt.timer.InGameTimer");
            timerClass.getMethod("complete").invoke(null);
        } catch (ReflectiveOperationException e) {
            MCSRRankedSimulatorMod.LOGGER.debug("SpeedRunIGT complete() unavailable", e);
        }
    }

    /** Sync path completion → fire listener directly. */
    public static void notifyLocalComplete() {
        // Reading the field once means the null check and the run use the same listener.
        Runnable listener = completionListener;
        if (listener != null) {
            listener.run();
        }
    }

    public static void pauseTimer(String reason) {
        // A null reason becomes "match ended".
        setTimerPaused(true, reason != null ? reason : "match ended");
    }

    public static void unpauseTimer() {
        // Unpausing passes a null reason straight through.
        setTimerPaused(false, null);
    }

    private static void setTimerPaused(boolean paused, String reason) {
        Object timer = getTimer();
        if (timer == null) {
            return;
        }
        try {
            timer.getClass().getMethod("setPause", boolean.class, String.class).invoke(timer, paused, reason);
        } catch (ReflectiveOperationException e) {
            MCSRRankedSimulatorMod.LOGGER.debug("SpeedRunIGT pause failed", e);
        }
    }
}
