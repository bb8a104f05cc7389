package com.example.mcsrranked.sim.model;

/**
 * A split reached at a time. Natural order puts the furthest split first (MatchSplit is declared
 * most advanced first), and for the same split the earlier time.
 */
public class MatchSplitTime implements Comparable<MatchSplitTime> {
    private final MatchSplit split;
    private final long time;

    public MatchSplitTime(MatchSplit split, long time) {
        this.split = split;
        this.time = time;
    }

    public MatchSplit getSplit() {
        return split;
    }

    @Override
    public int compareTo(MatchSplitTime other) {
        int bySplit = Integer.compare(split.ordinal(), other.split.ordinal());
        return bySplit != 0 ? bySplit : Long.compare(time, other.time);
    }
}
