package com.example.mcsrranked.sim.model.race;

/**
 * An advancement reached during a weekly race, at its in-game time.
 */
public record RaceTimeline(String advancementId, long igtMs) {
}
