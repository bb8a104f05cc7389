package com.example.mcsrranked.sim.model;

import java.util.List;

/**
 * A stored match with what the match page adds: season, category, and the timelines and replay
 * flag to show, which replace the match's own.
 */
public class SimMatchDetail extends SimMatchData {
    private final int season;
    private final String category;

    public SimMatchDetail(SimMatchData match, int season, String category, boolean replayExist,
                          List<SimMatchTimeline> timelines) {
        super(match.getId(), match.getDate(), match.getType(), match.getWinner(), match.getResultTimeMs(),
                match.isForfeited(), match.isDecayed(), match.getPlayers(), match.getEloChanges(),
                match.getSeedType(), match.getBastionType(), null, timelines, replayExist);
        this.season = season;
        this.category = category;
    }

    public int getSeason() {
        return season;
    }

    public String getCategory() {
        return category;
    }
}
