package com.example.mcsrranked.sim.model;

import com.example.mcsrranked.sim.model.match.MatchResult;

import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * A stored match's result: the existing MatchResult (winner or null, time) built from a UUID.
 */
public class SimMatchResult extends MatchResult {
    public SimMatchResult(@Nullable UUID winner, long time) {
        super(winner != null ? winner.toString() : null, time);
    }
}
