package com.redlimerl.speedrunigt.timer.category;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for SpeedRunIGT's RunCategories: the categories the project names. */
public final class RunCategories {
    static final Map<String, RunCategory> BY_ID = Collections.synchronizedMap(new LinkedHashMap<>());
    public static final RunCategory ERROR_CATEGORY = new RunCategory("error", false);
    public static final RunCategory ANY = new RunCategory("any");

    private RunCategories() {
    }
}
