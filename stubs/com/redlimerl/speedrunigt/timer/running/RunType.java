package com.redlimerl.speedrunigt.timer.running;

/** Stand-in for SpeedRunIGT's RunType: how the timed world was seeded. */
public enum RunType {
    SET_SEED
}
