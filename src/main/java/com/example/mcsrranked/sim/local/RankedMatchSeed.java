/*
 * An immutable value holding a match's four seeds. For a seed taken from a real match, it also
 * holds that match's id, seed types, split timelines and each player's Elo. The constructor stores
 * UNKNOWN for null types and empty collections for null ones, so those getters never return null.
 * Given collections are wrapped as unmodifiable views rather than copied.
 */
package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.model.BastionSeedType;
import com.example.mcsrranked.sim.model.OverworldSeedType;
import com.example.mcsrranked.sim.model.SimMatchTimeline;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * One seed set for a match. A seed taken from a real match carries that match's id, seed types,
 * splits and player Elos; a generated one has source id 0 and nothing else.
 */
public final class RankedMatchSeed {
    /**
     * Built by RankedSeedPoolService as "match-" plus the source id, or "generated-" plus the
     * overworld seed in hex.
     */
    private final String seedId;
    /**
     * 0 for a generated seed; RankedSeedPoolService treats any value above 0 as an official seed.
     */
    private final int sourceMatchId;
    private final long overworldSeed;
    private final long netherSeed;
    private final long theEndSeed;
    private final long rngSeed;
    private final OverworldSeedType overworldType;
    private final BastionSeedType bastionType;
    private final List<SimMatchTimeline> timelines;
    /**
     * Each player's Elo before the source match, keyed by UUID.
     */
    private final Map<UUID, Integer> playerElos;

    public RankedMatchSeed(String seedId, int sourceMatchId, long overworldSeed, long netherSeed, long theEndSeed,
                           long rngSeed, OverworldSeedType overworldType, BastionSeedType bastionType,
                           List<SimMatchTimeline> timelines, Map<UUID, Integer> playerElos) {
        this.seedId = seedId;
        this.sourceMatchId = sourceMatchId;
        this.overworldSeed = overworldSeed;
        this.netherSeed = netherSeed;
        this.theEndSeed = theEndSeed;
        this.rngSeed = rngSeed;
        this.overworldType = overworldType != null ? overworldType : OverworldSeedType.UNKNOWN;
        this.bastionType = bastionType != null ? bastionType : BastionSeedType.UNKNOWN;
        // The wrapper is a view, so later changes to the passed list show through it.
        this.timelines = timelines != null ? Collections.unmodifiableList(timelines) : Collections.emptyList();
        this.playerElos = playerElos != null ? Collections.unmodifiableMap(playerElos) : Collections.emptyMap();
    }

    public String getSeedId() {
        return seedId;
    }

    public int getSourceMatchId() {
        return sourceMatchId;
    }

    public long getOverworldSeed() {
        return overworldSeed;
    }

    public long getNetherSeed() {
        return netherSeed;
    }

    public long getTheEndSeed() {
        return theEndSeed;
    }

    /** 0 means the same as the overworld seed. */
    public long getRngSeed() {
        return rngSeed;
    }

    public OverworldSeedType getOverworldType() {
        return overworldType;
    }

    public BastionSeedType getBastionType() {
        return bastionType;
    }

    public List<SimMatchTimeline> getTimelines() {
        return timelines;
    }

    public Map<UUID, Integer> getPlayerElos() {
        return playerElos;
    }
}
