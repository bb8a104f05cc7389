/*
 * Holds one achievement as given: the constructor stores each value and the getters return them as
 * stored, so the data list is shared with the caller rather than copied, and changes to it show
 * through this entry.
 */
package com.example.mcsrranked.sim.model;

import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * One achievement entry; id "empty" marks an empty display slot. The date is when it was
 * unlocked.
 */
public class PlayerAchievement {
    private final String id;
    private final int level;
    private final List<String> data;
    private final boolean unlocked;
    /**
     * Null when no unlock date is held; callers must check it before formatting.
     */
    @Nullable
    private final Date date;

    public PlayerAchievement(String id, int level, List<String> data, boolean unlocked, @Nullable Date date) {
        this.id = id;
        this.level = level;
        this.data = data;
        this.unlocked = unlocked;
        this.date = date;
    }

    public String getID() {
        return id;
    }

    public int getLevel() {
        return level;
    }

    public List<String> getData() {
        return data;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    @Nullable
    public Date getDate() {
        return date;
    }
}
