package com.redlimerl.speedrunigt.timer.category;

import java.util.Collections;
import java.util.Map;

/** Stand-in for SpeedRunIGT's RunCategory: a speedrun category, listed by id. */
public class RunCategory {
    private final String id;

    public RunCategory(String id) {
        this(id, true);
    }

    RunCategory(String id, boolean listed) {
        this.id = id;
        if (listed) {
            RunCategories.BY_ID.put(id, this);
        }
    }

    /** The listed category with this id, or {@link RunCategories#ERROR_CATEGORY}. */
    public static RunCategory getCategory(String id) {
        return RunCategories.BY_ID.getOrDefault(id, RunCategories.ERROR_CATEGORY);
    }

    /** Every listed category by id (the error category is not listed). */
    public static Map<String, RunCategory> getCategories() {
        return Collections.unmodifiableMap(RunCategories.BY_ID);
    }

    @Override
    public String toString() {
        return id;
    }
}
