/*
 * Keeps a stored match. The constructors copy the three lists and replace null lists and seed
 * types with empty lists and UNKNOWN, so those getters never return null. Lookups walk the stored
 * lists in order: getEloChangeByUuid searches by player, getListDisplayTimeMs searches by player
 * and completion split, and getResult builds a new SimMatchResult from the winner and time on each
 * call.
 */
package com.example.mcsrranked.sim.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * A finished match in the profile history (stored by SimMatchPersistence). The lists are copied
 * on construction.
 */
public class SimMatchData {
    private final int id;
    private final Date date;
    private final MatchType type;
    /**
     * A null winner is kept as is and passed on by getResult.
     */
    @Nullable
    private final UUID winner;
    private final long resultTimeMs;
    private final boolean forfeited;
    private final boolean decayed;
    private final List<OnlinePlayer> players;
    private final List<SimEloChange> eloChanges;
    private final OverworldSeedType seedType;
    private final BastionSeedType bastionType;
    private final List<SimMatchTimeline> timelines;
    private final boolean replayExist;

    /**
     * @param unused always null at every caller; its meaning is not known
     */
    public SimMatchData(int id, Date date, MatchType type, @Nullable UUID winner, long resultTimeMs,
                        boolean forfeited, boolean decayed, List<OnlinePlayer> players, List<SimEloChange> eloChanges,
                        OverworldSeedType seedType, BastionSeedType bastionType, @Nullable Object unused,
                        List<SimMatchTimeline> timelines) {
        // Delegates with replayExist false, so a match built this way reports no replay.
        this(id, date, type, winner, resultTimeMs, forfeited, decayed, players, eloChanges, seedType, bastionType,
                unused, timelines, false);
    }

    public SimMatchData(int id, Date date, MatchType type, @Nullable UUID winner, long resultTimeMs,
                        boolean forfeited, boolean decayed, List<OnlinePlayer> players, List<SimEloChange> eloChanges,
                        OverworldSeedType seedType, BastionSeedType bastionType, @Nullable Object unused,
                        List<SimMatchTimeline> timelines, boolean replayExist) {
        this.id = id;
        this.date = date;
        this.type = type;
        this.winner = winner;
        this.resultTimeMs = resultTimeMs;
        this.forfeited = forfeited;
        this.decayed = decayed;
        // Copying means later changes to the caller's lists do not reach this match, but the
        // getters return these copies themselves, so changes made through a getter do.
        this.players = players != null ? new ArrayList<>(players) : new ArrayList<>();
        this.eloChanges = eloChanges != null ? new ArrayList<>(eloChanges) : new ArrayList<>();
        // Null seed types become UNKNOWN, so getSeedType and getBastionType never return null.
        this.seedType = seedType != null ? seedType : OverworldSeedType.UNKNOWN;
        this.bastionType = bastionType != null ? bastionType : BastionSeedType.UNKNOWN;
        this.timelines = timelines != null ? new ArrayList<>(timelines) : new ArrayList<>();
        this.replayExist = replayExist;
    }

    public int getId() {
        return id;
    }

    public Date getDate() {
        return date;
    }

    public MatchType getType() {
        return type;
    }

    @Nullable
    public UUID getWinner() {
        return winner;
    }

    public SimMatchResult getResult() {
        return new SimMatchResult(winner, resultTimeMs);
    }

    public long getResultTimeMs() {
        return resultTimeMs;
    }

    public boolean isForfeited() {
        return forfeited;
    }

    public boolean isDecayed() {
        return decayed;
    }

    public List<OnlinePlayer> getPlayers() {
        return players;
    }

    public List<SimEloChange> getEloChanges() {
        return eloChanges;
    }

    /**
     * Returns the first entry with this UUID, or null when none matches; if UUIDs repeat, later
     * entries are never reached.
     */
    @Nullable
    public SimEloChange getEloChangeByUuid(UUID uuid) {
        for (SimEloChange change : eloChanges) {
            if (change.getUuid().equals(uuid)) {
                return change;
            }
        }
        return null;
    }

    public OverworldSeedType getSeedType() {
        return seedType;
    }

    public BastionSeedType getBastionType() {
        return bastionType;
    }

    public List<SimMatchTimeline> getTimelines() {
        return timelines;
    }

    public boolean isReplayExist() {
        return replayExist;
    }

    /**
     * The player's own completion time when the timelines have one, else the match time.
     */
    public long getListDisplayTimeMs(UUID playerUuid) {
        // Example: a player with a completion row at 612000 ms in a match whose time is 598000 is
        // shown 612000, while a player with no such row is shown 598000.
        for (SimMatchTimeline row : getTimelines()) {
            if (row.getUuid().equals(playerUuid) && MatchSplit.COMPLETE_MATCH.getType().equals(row.getType())) {
                return row.getTime();
            }
        }
        return resultTimeMs;
    }
}
