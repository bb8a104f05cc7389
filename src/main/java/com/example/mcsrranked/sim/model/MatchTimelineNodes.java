package com.example.mcsrranked.sim.model;

import com.example.mcsrranked.sim.model.gamemode.ScoutRouteGameMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Which timeline types count as split nodes in a match.
 */
public final class MatchTimelineNodes {
    /** The run's nodes in the order they are reached. */
    private static final MatchSplit[] RUN_ORDER = {
            MatchSplit.STARTED, MatchSplit.ENTER_NETHER, MatchSplit.ENTER_BASTION, MatchSplit.ENTER_FORTRESS,
            MatchSplit.BLINDED, MatchSplit.EYE_SPY, MatchSplit.ENTER_END, MatchSplit.COMPLETE_MATCH
    };

    private MatchTimelineNodes() {
    }

    /**
     * Any MatchSplit type; the scouting split only in the scout mode.
     */
    public static boolean isTimelineNodeForMatch(String type, OnlineMatch match) {
        MatchSplit split = MatchSplit.fromTimelineType(type);
        if (split == null) {
            return false;
        }
        return split != MatchSplit.SCOUTING
                || match != null && match.getOption().getGameMode() instanceof ScoutRouteGameMode;
    }

    /**
     * The run's node types from start to completion; the same in every match (the run order has no
     * scouting split).
     */
    public static List<String> editableOrderFor(OnlineMatch match) {
        List<String> order = new ArrayList<>();
        for (MatchSplit split : RUN_ORDER) {
            order.add(split.getType());
        }
        return order;
    }
}
