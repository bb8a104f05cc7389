package com.example.mcsrranked.sim.model;

import java.util.EnumMap;
import java.util.Map;

/**
 * One player's progress in a match: splits, completion result, score and the live stats the
 * server relays.
 */
public class PlayLog {
    private final Map<MatchSplit, Long> splits = new EnumMap<>(MatchSplit.class);
    private MatchSplit lastSplit = MatchSplit.STARTED;
    private long lastSplitTime;
    private int resultRank;
    private long completionTimeMs;
    private int score;
    private String inventory = "";
    private int blazeKills;
    private int piglinBarters;
    private int worldGenProgress;

    /**
     * The latest split becomes the last one, whether or not it is further.
     */
    public void updateSplit(MatchSplit split, long timeMs) {
        splits.put(split, timeMs);
        lastSplit = split;
        lastSplitTime = timeMs;
    }

    public MatchSplit getLastSplit() {
        return lastSplit;
    }

    /**
     * Never null: before any split it is STARTED at 0.
     */
    public MatchSplitTime getLastSplitData() {
        return new MatchSplitTime(lastSplit, lastSplitTime);
    }

    public Map<MatchSplit, Long> getSplits() {
        return splits;
    }

    public void setResult(int rank, long timeMs) {
        this.resultRank = rank;
        this.completionTimeMs = timeMs;
    }

    /**
     * 0 until setResult.
     */
    public int getResultRank() {
        return resultRank;
    }

    /**
     * The completion time set by setResult, 0 before.
     */
    public long getCompletion() {
        return completionTimeMs;
    }

    public long getCompletionTimeMs() {
        return completionTimeMs;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    /**
     * Keeps the last inventory text (InventoryParser form).
     */
    public void updateInventory(String data) {
        this.inventory = data != null ? data : "";
    }

    public void setBlazeKills(int blazeKills) {
        this.blazeKills = blazeKills;
    }

    public void setPiglinBarters(int piglinBarters) {
        this.piglinBarters = piglinBarters;
    }

    public int getWorldGenProgress() {
        return worldGenProgress;
    }

    public void setWorldGenProgress(int worldGenProgress) {
        this.worldGenProgress = worldGenProgress;
    }
}
