/*
 * Decides when a local private-room match is over, picks its winner and finish time, and records
 * the per-player completion and forfeit marks that feed that decision. The three end entry points
 * (tryResolveEnd, applyForceEnd, tryApplyFallbackEnd) each run guards on the match type, a
 * still-playing status and a non-empty roster. They then call resolveOutcome to choose the winner,
 * hand the end on, and clear the queue and the queue HUD. A player counts as completed or
 * forfeited from any of three sources: the match's local-player flags, the player status, or the
 * play log. markPlayerComplete and markPlayerForfeit write those sources, so they must run before
 * an end check can see the player as resolved.
 */
package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.gui.QueueInfoHud;
import com.example.mcsrranked.sim.model.MatchSplit;
import com.example.mcsrranked.sim.model.MatchStatus;
import com.example.mcsrranked.sim.model.MatchTimelineDisplay;
import com.example.mcsrranked.sim.model.MatchType;
import com.example.mcsrranked.sim.model.OnlineMatch;
import com.example.mcsrranked.sim.model.OnlineMatchResult;
import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.example.mcsrranked.sim.model.PlayLog;
import com.example.mcsrranked.sim.model.PlayerStatus;
import com.example.mcsrranked.sim.network.RemoteRankedSocketClient;
import com.example.mcsrranked.sim.world.TimerBridge;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Ends local private-room matches when the room's rules consider the match over.
 */
public final class PrivateMatchEndResolver {

    private PrivateMatchEndResolver() {
    }

    /**
     * Normal end check for a private match that runs locally, has not ended and is still playing.
     * The same endType string decides both whether to end (shouldEndMatch) and whether the result
     * is marked forfeited (resolveForfeitedFlag).
     */
    public static void tryResolveEnd(LocalRankedSimulator sim, OnlineMatch match, String endType) {
        if (sim == null || match == null) {
            return;
        }
        if (match.getType() != MatchType.PRIVATE) {
            return;
        }
        // With an active remote private-room session, this resolver does nothing and leaves the
        // end to that session.
        if (RemoteRankedSocketClient.hasActivePrivateRoomSession()) {
            return;
        }
        // Checking for an existing result as well as the status stops a match that already has a
        // result from being ended twice, even if its status has not moved on.
        if (match.getStatus() == MatchStatus.END
                || match.getStatus() == MatchStatus.FINISHED
                || match.getResult() != null) {
            return;
        }
        if (!match.getStatus().isPlaying()) {
            return;
        }

        List<OnlinePlayer> playing = match.getPlayersExcludeSpectator();
        if (playing.isEmpty()) {
            return;
        }
        if (!shouldEndMatch(match, playing, endType)) {
            return;
        }

        Outcome outcome = resolveOutcome(match, playing);
        boolean forfeited = resolveForfeitedFlag(match, playing, endType);
        MatchResultService.emitEnd(sim, match, outcome.winner, outcome.timeMs, forfeited);
        sim.clearQueueAfterMatch();
        QueueInfoHud.getInstance().clear();
    }

    /**
     * Ends the match immediately with the best known outcome (completion or survive time).
     */
    public static void applyForceEnd(LocalRankedSimulator sim, OnlineMatch match) {
        // Unlike tryResolveEnd, this skips the ended-or-has-result check and shouldEndMatch, and
        // always passes forfeited=false. Its only stops are null input, a non-private type, a
        // remote session, a status that is not playing, and an empty roster.
        if (sim == null || match == null || match.getType() != MatchType.PRIVATE) {
            return;
        }
        if (RemoteRankedSocketClient.hasActivePrivateRoomSession()) {
            return;
        }
        if (!match.getStatus().isPlaying()) {
            return;
        }
        List<OnlinePlayer> playing = match.getPlayersExcludeSpectator();
        if (playing.isEmpty()) {
            return;
        }
        // With no finisher and more than one survivor, the outcome has a null winner and time 0,
        // and these are passed on as they are.
        Outcome outcome = resolveOutcome(match, playing);
        MatchResultService.emitEnd(sim, match, outcome.winner, outcome.timeMs, false);
        sim.clearQueueAfterMatch();
        QueueInfoHud.getInstance().clear();
    }

    /**
     * FORCE_END always ends the match. Example: with 4 players and a completions option of 2, the
     * match ends once 2 players have finished without forfeiting, even if 2 are still running.
     * With 1 finisher and 3 forfeits, resolved is 4, so it ends too.
     */
    static boolean shouldEndMatch(OnlineMatch match, List<OnlinePlayer> playing, String reason) {
        if (playing.isEmpty()) {
            return false;
        }
        if ("FORCE_END".equals(reason)) {
            return true;
        }
        int minRequired = resolveCompletionSlots(match, playing.size());
        int actualCompleted = countCompleted(match, playing);
        long resolved = playing.stream().filter(p -> isResolved(match, p)).count();

        // For these reasons the completion quota is ignored, and the match ends only when every
        // playing player has finished or forfeited.
        if ("TIME_LIMIT".equals(reason) || "FORFEIT".equals(reason)
                || "ELIMINATED".equals(reason) || "TIME_ATTACK".equals(reason)) {
            return resolved >= playing.size();
        }

        // When the quota covers the whole roster (option unset, zero, or at least the player
        // count), every player must be resolved, so forfeits count toward ending just like
        // finishes.
        if (minRequired >= playing.size()) {
            return resolved >= playing.size();
        }

        // N인 경기에서도 실제 완주 기록이 N명 이상이면 라운드를 닫는다.
        if (actualCompleted >= minRequired) {
            return true;
        }

        // Below the quota, the match still ends once everyone is resolved. For example, with 3
        // players and a quota of 2, one finish and two forfeits close it.
        return resolved >= playing.size();
    }

    /**
     * Clamps the configured completion count into 1..playingCount, and an unset or non-positive
     * option falls back to the full count. Example: with 5 players, 8 configured gives 5 and 2
     * configured gives 2. With 0 players it returns 0.
     */
    static int resolveCompletionSlots(OnlineMatch match, int playingCount) {
        if (playingCount <= 0 || match == null || match.getOption() == null) {
            return playingCount;
        }
        int configured = match.getOption().getCompletions();
        if (configured <= 0) {
            return playingCount;
        }
        return Math.max(1, Math.min(playingCount, configured));
    }

    /**
     * A player marked both forfeited and completed is not counted, which matches how
     * resolveOutcome filters finishers.
     */
    private static int countCompleted(OnlineMatch match, List<OnlinePlayer> playing) {
        int n = 0;
        for (OnlinePlayer p : playing) {
            if (isCompleted(match, p) && !isForfeited(match, p)) {
                n++;
            }
        }
        return n;
    }

    /**
     * Builds the result here instead of going through emitEnd. It sets the forfeit flag and
     * finalizes play-log results, then passes the result to applyServerEnd and
     * applyMatchEndIfPending in that order. Unlike tryResolveEnd, it does not check for a remote
     * private-room session.
     */
    public static void tryApplyFallbackEnd(LocalRankedSimulator sim, OnlineMatch match, String reason) {
        if (sim == null || match == null) {
            return;
        }
        if (match.getType() != MatchType.PRIVATE) {
            return;
        }
        if (match.getStatus() == MatchStatus.END
                || match.getStatus() == MatchStatus.FINISHED
                || match.getResult() != null) {
            return;
        }
        if (!match.getStatus().isPlaying()) {
            return;
        }
        List<OnlinePlayer> playing = match.getPlayersExcludeSpectator();
        if (playing.isEmpty() || !shouldEndMatch(match, playing, reason)) {
            return;
        }
        Outcome outcome = resolveOutcome(match, playing);
        boolean forfeited = resolveForfeitedFlag(match, playing, reason);
        OnlineMatchResult result = sim.buildResult(match, outcome.timeMs, outcome.winner);
        // The flag is set before the result reaches the play logs and the end handlers, so all of
        // them see the same value.
        result.setForfeited(forfeited);
        match.finalizePlayLogResults(result);
        MatchResultService.applyServerEnd(match, result);
        com.example.mcsrranked.sim.local.MatchFlowHandlers.applyMatchEndIfPending(match, result);
        sim.clearQueueAfterMatch();
        QueueInfoHud.getInstance().clear();
    }

    /**
     * Always sets COMPLETE status (and the local flag for the local player). During a remote
     * session it stops there; otherwise it writes place and time into the play log and the
     * COMPLETE_MATCH split.
     */
    public static void markPlayerComplete(OnlineMatch match, OnlinePlayer player, long timeMs) {
        if (match == null || player == null) {
            return;
        }
        // The time is clamped to at least 1 ms because a completion of 0 is read as "no recorded
        // time": isCompleted needs completion > 0, and resolveOutcome sorts 0 last.
        long safeTime = Math.max(1, timeMs);
        if (MCSRRankedSimulatorClient.LOCAL_PLAYER != null
                && player.getUUID().equals(MCSRRankedSimulatorClient.LOCAL_PLAYER.getUUID())) {
            match.setLocalCompleted(true);
        }
        player.setStatus(PlayerStatus.COMPLETE);
        if (com.example.mcsrranked.sim.network.RemoteRankedSocketClient.hasActivePrivateRoomSession()) {
            return;
        }
        int place = MatchTimelineDisplay.resolveCompletePlace(match);
        match.getPlayLog(player).setResult(place, safeTime);
        match.updateSplit(player.getUUID(), MatchSplit.COMPLETE_MATCH, safeTime);
    }

    /**
     * Unlike markPlayerComplete, this writes the FORFEIT_MATCH split (time 0) even during a remote
     * session, and it sets no play-log result.
     */
    public static void markPlayerForfeit(OnlineMatch match, OnlinePlayer player) {
        if (match == null || player == null) {
            return;
        }
        if (MCSRRankedSimulatorClient.LOCAL_PLAYER != null
                && player.getUUID().equals(MCSRRankedSimulatorClient.LOCAL_PLAYER.getUUID())) {
            match.setLocalForfeited(true);
        }
        player.setStatus(PlayerStatus.FORFEIT);
        match.updateSplit(player.getUUID(), MatchSplit.FORFEIT_MATCH, 0L);
    }

    /**
     * shouldEndMatch counts players for whom this is true to decide whether everyone is done.
     */
    public static boolean isResolved(OnlineMatch match, OnlinePlayer player) {
        return isForfeited(match, player) || isCompleted(match, player);
    }

    /**
     * Checks three sources in turn: the local forfeit flag (only for the local player's UUID),
     * FORFEIT status, then the play log's last split.
     */
    private static boolean isForfeited(OnlineMatch match, OnlinePlayer player) {
        if (MCSRRankedSimulatorClient.LOCAL_PLAYER != null
                && player.getUUID().equals(MCSRRankedSimulatorClient.LOCAL_PLAYER.getUUID())
                && match.hasLocalForfeited()) {
            return true;
        }
        if (player.getStatus() == PlayerStatus.FORFEIT) {
            return true;
        }
        PlayLog log = match.getPlayLog(player);
        // Only the last split is checked, so any split recorded after FORFEIT_MATCH hides the
        // forfeit here.
        return log.getLastSplit() == MatchSplit.FORFEIT_MATCH;
    }

    /**
     * Uses the same three sources as isForfeited, plus a positive completion time on its own.
     */
    private static boolean isCompleted(OnlineMatch match, OnlinePlayer player) {
        if (MCSRRankedSimulatorClient.LOCAL_PLAYER != null
                && player.getUUID().equals(MCSRRankedSimulatorClient.LOCAL_PLAYER.getUUID())
                && match.isLocalCompleted()) {
            return true;
        }
        if (player.getStatus() == PlayerStatus.COMPLETE) {
            return true;
        }
        PlayLog log = match.getPlayLog(player);
        if (log.getLastSplit() == MatchSplit.COMPLETE_MATCH) {
            return true;
        }
        return log.getCompletion() > 0;
    }

    /**
     * Prefers the play-log completion time and falls back to the COMPLETE_MATCH split. It returns
     * 0 when neither exists, for example for a player marked complete only by status.
     */
    private static long completionTimeMs(OnlineMatch match, OnlinePlayer player) {
        PlayLog log = match.getPlayLog(player);
        long completion = log.getCompletion();
        if (completion > 0) {
            return completion;
        }
        Long split = log.getSplits().get(MatchSplit.COMPLETE_MATCH);
        return split != null ? split : 0L;
    }

    /**
     * The fastest non-forfeited finisher wins; a finisher with no recorded time (0) ranks after
     * every finisher with one. The sort is stable, so on equal times the one earlier in playing
     * order wins. With no finishers, a single non-forfeited survivor wins. Any other case has no
     * winner and time 0.
     */
    private static Outcome resolveOutcome(OnlineMatch match, List<OnlinePlayer> playing) {
        List<CompletedEntry> completed = new ArrayList<>();
        for (OnlinePlayer p : playing) {
            if (isCompleted(match, p) && !isForfeited(match, p)) {
                completed.add(new CompletedEntry(p, completionTimeMs(match, p)));
            }
        }
        if (!completed.isEmpty()) {
            // Zero or negative times map to Long.MAX_VALUE so they sort last. For example, times
            // 0, 95000 and 80000 order as 80000, 95000, 0.
            completed.sort(Comparator.comparingLong(e -> e.timeMs > 0 ? e.timeMs : Long.MAX_VALUE));
            CompletedEntry best = completed.get(0);
            // Math.max keeps a negative raw time out of the result when no finisher has a positive
            // time.
            return new Outcome(best.player, Math.max(0, best.timeMs));
        }

        List<OnlinePlayer> survivors = new ArrayList<>();
        for (OnlinePlayer p : playing) {
            if (!isForfeited(match, p)) {
                survivors.add(p);
            }
        }
        if (survivors.size() == 1) {
            OnlinePlayer winner = survivors.get(0);
            // The survivor's time comes from the timer bridge. When the bridge reports 0 or less,
            // it falls back to wall-clock time since the match start, and it stays 0 if no start
            // time is known.
            long timeMs = Math.max(0, TimerBridge.getElapsedMs());
            if (timeMs <= 0 && match.getStartTimeMs() > 0) {
                timeMs = Math.max(0, System.currentTimeMillis() - match.getStartTimeMs());
            }
            return new Outcome(winner, timeMs);
        }
        return new Outcome(null, 0L);
    }

    /**
     * FORFEIT, TIME_LIMIT, TIME_ATTACK and ELIMINATED mark the result forfeited regardless of the
     * players. Otherwise it is forfeited only when a lone player forfeited without finishing. The
     * null check is needed because a switch on a null String throws.
     */
    private static boolean resolveForfeitedFlag(OnlineMatch match, List<OnlinePlayer> playing, String reason) {
        if (reason != null) {
            switch (reason) {
                case "FORFEIT", "TIME_LIMIT", "TIME_ATTACK", "ELIMINATED" -> {
                    return true;
                }
                default -> {
                }
            }
        }
        if (playing.size() == 1) {
            OnlinePlayer only = playing.get(0);
            return isForfeited(match, only) && !isCompleted(match, only);
        }
        return false;
    }

    /**
     * Pairs a finisher with the time used to rank them in resolveOutcome.
     */
    private static final class CompletedEntry {
        final OnlinePlayer player;
        final long timeMs;

        CompletedEntry(OnlinePlayer player, long timeMs) {
            this.player = player;
            this.timeMs = timeMs;
        }
    }

    /**
     * Holds the winner (null when nobody qualifies) and the time handed on to the end handling.
     */
    static final class Outcome {
        final OnlinePlayer winner;
        final long timeMs;

        Outcome(OnlinePlayer winner, long timeMs) {
            this.winner = winner;
            this.timeMs = timeMs;
        }
    }

}
