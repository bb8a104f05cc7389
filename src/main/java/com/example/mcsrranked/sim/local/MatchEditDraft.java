/*
 * Holds the editable state of one local match, seeded by forNew or fromMatch and turned back into
 * SimMatchData by build. Callers change it through the setters and the cycle and toggle methods,
 * or through randomize. randomize fills in a plausible match whose local starting Elo is the
 * ending Elo of the latest earlier match in history, with Elo deltas from the standard formula at
 * K 32. The timeline list is re-sorted by time after every change made through setTimelines or
 * upsertTimeline. validate reports the first blocking problem, and build needs a non-null local
 * player.
 */
package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.model.BastionSeedType;
import com.example.mcsrranked.sim.model.MatchType;
import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.example.mcsrranked.sim.model.OverworldSeedType;
import com.example.mcsrranked.sim.model.PlayerStatus;
import com.example.mcsrranked.sim.model.PlayerTier;
import com.example.mcsrranked.sim.model.SimEloChange;
import com.example.mcsrranked.sim.model.SimMatchData;
import com.example.mcsrranked.sim.model.SimMatchTimeline;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;

public final class MatchEditDraft {
    /**
     * cycleWinner steps through these in declaration order; build maps DRAW to a null winner.
     */
    public enum WinnerChoice {
        LOCAL,
        OPPONENT,
        DRAW
    }

    private int id;
    private long dateMs;
    private MatchType type = MatchType.RANKED;
    /**
     * The default finish time is 600000 ms, or ten minutes.
     */
    private long timeMs = 600_000L;
    private WinnerChoice winnerChoice = WinnerChoice.LOCAL;
    private boolean forfeited;
    private boolean decayed;
    private String opponentNick = "Opponent";
    private UUID opponentUuid;
    private int localElo = 1200;
    private int localDelta = 15;
    private int opponentElo = 1200;
    private int opponentDelta = -15;
    private OverworldSeedType seedType = OverworldSeedType.VILLAGE;
    private BastionSeedType bastionType = BastionSeedType.TREASURE;
    /**
     * While set, randomize and toggleLockRankedMode force RANKED; setType and cycleType do not
     * check it.
     */
    private boolean lockRankedMode;
    /**
     * This list is final and only ever mutated in place; getTimelines hands out a copy.
     */
    private final List<SimMatchTimeline> timelines = new ArrayList<>();

    public static MatchEditDraft forNew(OnlinePlayer local) {
        MatchEditDraft d = new MatchEditDraft();
        d.id = LocalProfileStore.nextMatchId();
        d.dateMs = System.currentTimeMillis();
        d.opponentUuid = UUID.randomUUID();
        if (local != null) {
            d.localElo = local.getElo();
            // nextInt(201) - 100 gives an offset from -100 to 100, with a floor of 600. For
            // example, local 650 with offset -100 gives 550, which is raised to 600.
            d.opponentElo = Math.max(600, local.getElo() + (new Random().nextInt(201) - 100));
            // Without a local player, no started entries are added for either side.
            d.ensureTimelineSkeleton(local.getUUID(), d.opponentUuid);
        }
        return d;
    }

    public static MatchEditDraft fromMatch(SimMatchData m, OnlinePlayer local) {
        MatchEditDraft d = new MatchEditDraft();
        d.id = m.getId();
        d.dateMs = m.getDate() != null ? m.getDate().getTime() : System.currentTimeMillis();
        d.type = m.getType();
        d.timeMs = m.getResultTimeMs();
        d.forfeited = m.isForfeited();
        d.decayed = m.isDecayed();
        d.seedType = m.getSeedType();
        d.bastionType = m.getBastionType();

        UUID localUuid = local != null ? local.getUUID() : null;
        OnlinePlayer pLocal = null;
        OnlinePlayer pOpp = null;
        // The player whose UUID equals the local one becomes pLocal, and the first other player
        // becomes the opponent.
        for (OnlinePlayer p : m.getPlayers()) {
            if (localUuid != null && p.getUUID().equals(localUuid)) {
                pLocal = p;
            } else if (pOpp == null) {
                pOpp = p;
            }
        }
        // When the local player is not among the players, the first listed player is treated as
        // local and the second as the opponent.
        if (pLocal == null && !m.getPlayers().isEmpty()) {
            pLocal = m.getPlayers().get(0);
            pOpp = m.getPlayers().size() > 1 ? m.getPlayers().get(1) : null;
        }
        if (pOpp == null && m.getPlayers().size() > 1) {
            pOpp = m.getPlayers().get(1);
        }

        if (pLocal != null) {
            d.localElo = pLocal.getElo();
            SimEloChange lc = m.getEloChangeByUuid(pLocal.getUUID());
            // A missing change record or a null change counts as a delta of 0.
            d.localDelta = lc != null && lc.getChange() != null ? lc.getChange() : 0;
        }
        if (pOpp != null) {
            d.opponentNick = pOpp.getNickname() != null ? pOpp.getNickname() : "Opponent";
            d.opponentUuid = pOpp.getUUID();
            d.opponentElo = pOpp.getElo();
            SimEloChange oc = m.getEloChangeByUuid(pOpp.getUUID());
            d.opponentDelta = oc != null && oc.getChange() != null ? oc.getChange() : 0;
        } else {
            // With no opponent, a fresh UUID still gives the timelines and build an id to use.
            d.opponentUuid = UUID.randomUUID();
        }

        d.setTimelines(m.getTimelines());
        // Started entries are added at time 0 only where the copied timelines have none.
        d.ensureTimelineSkeleton(localUuid, d.opponentUuid);

        UUID winner = m.getWinner();
        // A decayed match or a null winner reads as DRAW. Any other winner that is not the local
        // UUID, including every winner when local is null, reads as OPPONENT.
        if (m.isDecayed() || winner == null) {
            d.winnerChoice = WinnerChoice.DRAW;
        } else if (localUuid != null && winner.equals(localUuid)) {
            d.winnerChoice = WinnerChoice.LOCAL;
        } else {
            d.winnerChoice = WinnerChoice.OPPONENT;
        }
        return d;
    }

    public void randomize(Random random, OnlinePlayer local) {
        randomize(random, local, LocalProfileStore.getMatches());
    }

    /**
     * The order matters here. The starting Elo needs dateMs and id, the Elo change needs type,
     * decay, winner and both Elos, and the timelines are generated last from the finished result.
     */
    public void randomize(Random random, OnlinePlayer local, List<SimMatchData> historyMatches) {
        if (!lockRankedMode) {
            MatchType[] types = MatchType.values();
            type = types[random.nextInt(types.length)];
        } else {
            type = MatchType.RANKED;
        }
        // Decay is 8%, and forfeit is 10% of the non-decayed remainder, which is 0.92 × 0.10 =
        // 9.2% overall.
        decayed = random.nextInt(100) < 8;
        forfeited = !decayed && random.nextInt(100) < 10;
        if (decayed) {
            forfeited = false;
            timeMs = 0L;
            winnerChoice = WinnerChoice.DRAW;
        } else {
            // The time runs from 300000 up to 1499999 ms, which is 5 minutes up to just under 25.
            timeMs = 300_000L + random.nextInt(1_200_000);
            winnerChoice = random.nextBoolean() ? WinnerChoice.LOCAL : WinnerChoice.OPPONENT;
            // After a winner is chosen, 5% of the non-decayed matches are turned into draws.
            if (random.nextInt(100) < 5) {
                winnerChoice = WinnerChoice.DRAW;
            }
        }
        opponentNick = RandomOpponentNickGenerator.generate(random);
        if (opponentUuid == null) {
            opponentUuid = UUID.randomUUID();
        }
        localElo = resolveLocalStartingElo(local, historyMatches, dateMs, id);
        // The opponent is placed from -90 to +90 of the local Elo, with a floor of 0.
        opponentElo = Math.max(0, localElo + random.nextInt(181) - 90);
        applyCalculatedEloChange();
        OverworldSeedType[] seeds = OverworldSeedType.values();
        // The 1 + offset keeps the pick off values()[0]; the bastion pick below does the same.
        seedType = seeds[1 + random.nextInt(Math.max(1, seeds.length - 1))];
        BastionSeedType[] bastions = BastionSeedType.values();
        bastionType = bastions[1 + random.nextInt(Math.max(1, bastions.length - 1))];
        applyRandomTimelines(random, local);
    }

    private void applyRandomTimelines(Random random, OnlinePlayer local) {
        // Without a local player or opponent UUID, the existing timelines are left as they are.
        if (local == null || opponentUuid == null) {
            return;
        }
        if (decayed) {
            // A decayed match keeps only the two started entries.
            timelines.clear();
            ensureTimelineSkeleton(local.getUUID(), opponentUuid);
            return;
        }
        setTimelines(TierTimelineBenchmarkService.generateFromMatchResult(
                local.getUUID(), localElo,
                opponentUuid, opponentElo,
                winnerChoice, timeMs, forfeited, random));
    }

    private void applyCalculatedEloChange() {
        // Unranked or decayed matches move no Elo for either side.
        if (decayed || type != MatchType.RANKED) {
            localDelta = 0;
            opponentDelta = 0;
            return;
        }
        double score;
        switch (winnerChoice) {
            case LOCAL:
                score = 1.0;
                break;
            case OPPONENT:
                score = 0.0;
                break;
            default:
                score = 0.5;
                break;
        }
        localDelta = calculateEloDelta(localElo, opponentElo, score);
        opponentDelta = calculateEloDelta(opponentElo, localElo, 1.0 - score);
    }

    private static int calculateEloDelta(int playerElo, int opponentElo, double score) {
        // Expected score is 1/(1+10^((opp-player)/400)). For 1200 against 1300 that is 1/(1+1.778)
        // ≈ 0.36, so a win gives round(32 × 0.64) = 20 and the opponent gets round(-20.48) = -20.
        double expected = 1.0 / (1.0 + Math.pow(10.0, (opponentElo - playerElo) / 400.0));
        return (int) Math.round(32.0 * (score - expected));
    }

    /**
     * Falls back to the current Elo when there is no local UUID, no history, or no earlier match.
     * Otherwise it returns that match's ending Elo for the local player.
     */
    static int resolveLocalStartingElo(OnlinePlayer local, List<SimMatchData> historyMatches,
                                       long draftDateMs, int excludeMatchId) {
        UUID localUuid = local != null ? local.getUUID() : null;
        int fallback = resolveCurrentElo(local);
        if (localUuid == null || historyMatches == null || historyMatches.isEmpty()) {
            return fallback;
        }
        SimMatchData previous = findPreviousMatch(historyMatches, draftDateMs, excludeMatchId);
        if (previous == null) {
            return fallback;
        }
        return extractEndingElo(previous, localUuid, fallback);
    }

    private static int resolveCurrentElo(OnlinePlayer local) {
        if (local != null) {
            return local.getElo();
        }
        // With no player given, the Elo stored in LocalProfileStore is used.
        return LocalProfileStore.get().elo;
    }

    private static SimMatchData findPreviousMatch(List<SimMatchData> historyMatches,
                                                  long draftDateMs, int excludeMatchId) {
        SimMatchData best = null;
        for (SimMatchData match : historyMatches) {
            // The draft's own id is skipped so an edited match never seeds itself.
            if (match.getId() == excludeMatchId) {
                continue;
            }
            long matchDate = match.getDate() != null ? match.getDate().getTime() : 0L;
            // A match counts as earlier when its date is before the draft's, or on the same
            // millisecond with a lower id. A null date counts as 0.
            if (matchDate > draftDateMs || (matchDate == draftDateMs && match.getId() >= excludeMatchId)) {
                continue;
            }
            if (best == null || isChronologicallyAfter(match, best)) {
                best = match;
            }
        }
        return best;
    }

    private static boolean isChronologicallyAfter(SimMatchData candidate, SimMatchData current) {
        long candidateDate = candidate.getDate() != null ? candidate.getDate().getTime() : 0L;
        long currentDate = current.getDate() != null ? current.getDate().getTime() : 0L;
        if (candidateDate != currentDate) {
            return candidateDate > currentDate;
        }
        // Equal dates are broken by the higher id, matching the tie rule used in
        // findPreviousMatch.
        return candidate.getId() > current.getId();
    }

    private static int extractEndingElo(SimMatchData match, UUID localUuid, int fallback) {
        SimEloChange change = match.getEloChangeByUuid(localUuid);
        // The change record's post-match Elo is used when its eloRate is set; otherwise the
        // player's listed Elo is used. Both are clamped at 0.
        if (change != null && change.getEloRate() != null) {
            return Math.max(0, change.getEloAfter());
        }
        for (OnlinePlayer player : match.getPlayers()) {
            if (player.getUUID().equals(localUuid)) {
                return Math.max(0, player.getElo());
            }
        }
        return fallback;
    }

    public Optional<String> validate(OnlinePlayer local) {
        if (local == null) return Optional.of("local player missing");
        String opp = opponentNick == null ? "" : opponentNick.trim();
        if (opp.isEmpty()) return Optional.of("opponent nickname required");
        // A decayed match skips every time check.
        if (decayed) return Optional.empty();
        if (timeMs < 0L) return Optional.of("time cannot be negative");
        // A time of 0 passes only for a forfeit or a draw.
        if (!forfeited && timeMs <= 0L && winnerChoice != WinnerChoice.DRAW) {
            return Optional.of("finish time (ms) required unless forfeit/draw");
        }
        return Optional.empty();
    }

    /**
     * Deltas are stored as they stand and are not recomputed here. The opponent copies the local
     * player's country and is marked OFFLINE. The local player is listed first and the opponent
     * second.
     */
    public SimMatchData build(OnlinePlayer local) {
        UUID localUuid = local.getUUID();
        if (opponentUuid == null) {
            opponentUuid = UUID.randomUUID();
        }
        OnlinePlayer opp = new OnlinePlayer(
                opponentUuid, opponentNick.trim(), opponentElo, local.getCountry(),
                PlayerTier.fromScore(opponentElo), false, false, PlayerStatus.OFFLINE);
        OnlinePlayer me = new OnlinePlayer(
                localUuid, local.getNickname(), localElo, local.getCountry(),
                PlayerTier.fromScore(localElo), false, false, local.getStatus());
        List<OnlinePlayer> players = new ArrayList<>();
        players.add(me);
        players.add(opp);

        UUID winner = null;
        if (!decayed) {
            switch (winnerChoice) {
                case LOCAL: winner = localUuid; break;
                case OPPONENT: winner = opponentUuid; break;
                default: break;
            }
        }

        List<SimEloChange> changes = new ArrayList<>();
        changes.add(new SimEloChange(localUuid, localElo, localDelta));
        changes.add(new SimEloChange(opponentUuid, opponentElo, opponentDelta));

        // A decayed match always records a result time of 0, whatever timeMs holds.
        long resultTime = decayed ? 0L : timeMs;
        return new SimMatchData(
                id, new Date(dateMs), type, winner, resultTime,
                forfeited, decayed, players, changes,
                seedType, bastionType, null, timelines);
    }

    public List<SimMatchTimeline> getTimelines() {
        return new ArrayList<>(timelines);
    }

    public void setTimelines(List<SimMatchTimeline> value) {
        timelines.clear();
        if (value != null) {
            timelines.addAll(value);
        }
        sortTimelines();
    }

    public void upsertTimeline(UUID uuid, String type, long timeMs) {
        if (uuid == null || type == null || type.isEmpty()) {
            return;
        }
        // Iterating backwards keeps indices valid while every duplicate of the uuid and type pair
        // is removed.
        for (int i = timelines.size() - 1; i >= 0; i--) {
            SimMatchTimeline timeline = timelines.get(i);
            if (uuid.equals(timeline.getUuid()) && type.equals(timeline.getType())) {
                timelines.remove(i);
            }
        }
        // A negative time removes the entry without adding a new one.
        if (timeMs >= 0L) {
            timelines.add(new SimMatchTimeline(uuid, type, timeMs));
        }
        sortTimelines();
    }

    public long getTimelineTime(UUID uuid, String type) {
        if (uuid == null || type == null || type.isEmpty()) {
            // -1 marks a missing entry, since any stored time is at least 0.
            return -1L;
        }
        for (SimMatchTimeline timeline : timelines) {
            if (uuid.equals(timeline.getUuid()) && type.equals(timeline.getType())) {
                return timeline.getTime();
            }
        }
        return -1L;
    }

    public void ensureTimelineSkeleton(UUID localUuid, UUID rivalUuid) {
        if (localUuid != null) {
            // An existing started time is kept; a missing one reads as -1 and is raised to 0.
            upsertTimeline(localUuid, "projectelo.timeline.started", Math.max(0L, getTimelineTime(localUuid, "projectelo.timeline.started")));
        }
        if (rivalUuid != null) {
            upsertTimeline(rivalUuid, "projectelo.timeline.started", Math.max(0L, getTimelineTime(rivalUuid, "projectelo.timeline.started")));
        }
    }

    private void sortTimelines() {
        timelines.sort(Comparator.comparingLong(SimMatchTimeline::getTime));
    }

    public int getId() { return id; }
    /**
     * Ids below 1 are raised to 1.
     */
    public void setId(int id) { this.id = Math.max(1, id); }
    public long getDateMs() { return dateMs; }
    public void setDateMs(long dateMs) { this.dateMs = dateMs; }
    public MatchType getType() { return type; }
    public void setType(MatchType type) { this.type = type != null ? type : MatchType.RANKED; }
    public boolean isLockRankedMode() { return lockRankedMode; }
    public void toggleLockRankedMode() {
        lockRankedMode = !lockRankedMode;
        // Turning the lock off leaves the current type unchanged.
        if (lockRankedMode) {
            type = MatchType.RANKED;
        }
    }
    public void cycleType() {
        MatchType[] v = MatchType.values();
        // Steps to the next constant and wraps from the last back to the first.
        type = v[(type.ordinal() + 1) % v.length];
    }
    public long getTimeMs() { return timeMs; }
    public void setTimeMs(long timeMs) { this.timeMs = timeMs; }
    public WinnerChoice getWinnerChoice() { return winnerChoice; }
    public void cycleWinner() {
        WinnerChoice[] v = WinnerChoice.values();
        winnerChoice = v[(winnerChoice.ordinal() + 1) % v.length];
    }
    public boolean isForfeited() { return forfeited; }
    public void toggleForfeited() { forfeited = !forfeited; }
    public boolean isDecayed() { return decayed; }
    public void toggleDecayed() {
        decayed = !decayed;
        // Turning decay on clears forfeit; turning it off does not restore it.
        if (decayed) forfeited = false;
    }
    public String getOpponentNick() { return opponentNick; }
    public UUID getOpponentUuid() { return opponentUuid; }
    public void setOpponentNick(String opponentNick) { this.opponentNick = opponentNick; }
    public void setOpponentUuid(UUID opponentUuid) { this.opponentUuid = opponentUuid; }
    public int getLocalElo() { return localElo; }
    public void setLocalElo(int localElo) { this.localElo = localElo; }
    public int getLocalDelta() { return localDelta; }
    public void setLocalDelta(int localDelta) { this.localDelta = localDelta; }
    public int getOpponentElo() { return opponentElo; }
    public void setOpponentElo(int opponentElo) { this.opponentElo = opponentElo; }
    public int getOpponentDelta() { return opponentDelta; }
    public void setOpponentDelta(int opponentDelta) { this.opponentDelta = opponentDelta; }
    public OverworldSeedType getSeedType() { return seedType; }
    public void cycleSeedType() {
        OverworldSeedType[] v = OverworldSeedType.values();
        seedType = v[(seedType.ordinal() + 1) % v.length];
    }
    public BastionSeedType getBastionType() { return bastionType; }
    public void cycleBastionType() {
        BastionSeedType[] v = BastionSeedType.values();
        bastionType = v[(bastionType.ordinal() + 1) % v.length];
    }
}
