package com.redlimerl.speedrunigt.timer;

/** Stand-in for SpeedRunIGT's InGameTimerUtils. */
public final class InGameTimerUtils {
    private InGameTimerUtils() {
    }

    /** "m:ss.mmm", or "h:mm:ss.mmm" from one hour. */
    public static String timeToStringFormat(long ms) {
        long h = ms / 3_600_000L;
        long m = ms / 60_000L % 60;
        long s = ms / 1000L % 60;
        return h > 0 ? String.format("%d:%02d:%02d.%03d", h, m, s, ms % 1000)
                : String.format("%d:%02d.%03d", m, s, ms % 1000);
    }
}
