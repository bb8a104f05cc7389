package com.example.mcsrranked.sim.gui.util;

import net.minecraft.class_1074;

/**
 * Text formats for run times and for how far a timestamp lies from now.
 */
public final class TimeFormatUtils {
    private static final long SECOND = 1000L;
    private static final long MINUTE = 60 * SECOND;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;
    private static final long MONTH = 30 * DAY;
    private static final long YEAR = 365 * DAY;

    private TimeFormatUtils() {
    }

    /**
     * "m:ss.SSS", or "h:mm:ss.SSS" from one hour on; 83400 gives "1:23.400". Negative times count
     * as 0. Callers cut at the first '.' to get "m:ss".
     */
    public static String timeToStringFormat(long ms) {
        long t = Math.max(0L, ms);
        long hours = t / HOUR;
        long minutes = (t % HOUR) / MINUTE;
        long seconds = (t % MINUTE) / SECOND;
        long millis = t % SECOND;
        if (hours > 0) {
            return String.format("%d:%02d:%02d.%03d", hours, minutes, seconds, millis);
        }
        return String.format("%d:%02d.%03d", minutes, seconds, millis);
    }

    /**
     * How far the epoch time lies from now, in its largest whole unit: "3 days ago" for the past,
     * "in 2 hours" for the future.
     */
    public static String timeToDurationFormat(long epochMs) {
        long diff = System.currentTimeMillis() - epochMs;
        boolean future = diff < 0;
        long abs = Math.abs(diff);
        String amount;
        if (abs >= YEAR) {
            amount = class_1074.method_4662("mcsrranked_simulator.time.years", abs / YEAR);
        } else if (abs >= MONTH) {
            amount = class_1074.method_4662("mcsrranked_simulator.time.months", abs / MONTH);
        } else if (abs >= DAY) {
            amount = class_1074.method_4662("mcsrranked_simulator.time.days", abs / DAY);
        } else if (abs >= HOUR) {
            amount = class_1074.method_4662("mcsrranked_simulator.time.hours", abs / HOUR);
        } else if (abs >= MINUTE) {
            amount = class_1074.method_4662("mcsrranked_simulator.time.minutes", abs / MINUTE);
        } else {
            amount = class_1074.method_4662("mcsrranked_simulator.time.seconds", abs / SECOND);
        }
        return class_1074.method_4662(future ? "mcsrranked_simulator.time.in" : "mcsrranked_simulator.time.ago", amount);
    }
}
