/*
 * Flattens a match's timeline into one list of SimMatchTimeline rows, with at most one row per
 * player and split type from the merge. Rows come first from the match's recorded timelines and
 * then from each non-spectator's play log. putTimeline keeps, for each player and type, the entry
 * with the largest time seen. Missing "started" rows and the local forfeit row are then appended,
 * and the list is sorted by time, earliest first.
 */
package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.model.MatchSplit;
import com.example.mcsrranked.sim.model.MatchTimeline;
import com.example.mcsrranked.sim.model.OnlineMatch;
import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.example.mcsrranked.sim.model.PlayLog;
import com.example.mcsrranked.sim.model.SimMatchTimeline;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Exports live match timeline data.
 */
public final class MatchTimelineExporter {
   private MatchTimelineExporter() {
   }

   /**
    * A null match yields an empty, mutable list.
    */
   public static List<SimMatchTimeline> fromOnlineMatch(OnlineMatch match) {
      if (match == null) {
         return new ArrayList<>();
      }

      Map<String, SimMatchTimeline> merged = new LinkedHashMap<>();
      // Timeline rows recorded on the match are merged first; later entries keep the latest time per split.
      for (MatchTimeline row : match.getTimelines()) {
         putTimeline(merged, row.getPlayerUuid(), row.getSplit(), row.getTimeMs());
      }

      for (OnlinePlayer player : match.getPlayersExcludeSpectator()) {
         PlayLog log = match.getPlayLog(player);
         for (Map.Entry<MatchSplit, Long> entry : log.getSplits().entrySet()) {
            putTimeline(merged, player.getUUID(), entry.getKey(), entry.getValue());
         }

         // Uses the log's completion when it is positive, otherwise the COMPLETE_MATCH split. A
         // completion that is still zero or negative adds nothing.
         long completion = log.getCompletion();
         if (completion <= 0L) {
            Long completeSplit = log.getSplits().get(MatchSplit.COMPLETE_MATCH);
            completion = completeSplit != null ? completeSplit : 0L;
         }
         if (completion > 0L) {
            putTimeline(merged, player.getUUID(), MatchSplit.COMPLETE_MATCH, completion);
         }
      }

      List<SimMatchTimeline> out = new ArrayList<>(merged.values());
      ensureStartedNodes(match, out);
      // List.sort is stable, so the appended zero-time rows move to the front while rows with
      // equal times keep their merge order.
      out.sort(Comparator.comparingLong(SimMatchTimeline::getTime));
      return out;
   }

   private static void putTimeline(
      Map<String, SimMatchTimeline> merged, UUID uuid, MatchSplit split, long timeMs
   ) {
      // Null UUIDs or splits and negative times are dropped; a time of zero is kept.
      if (uuid == null || split == null || timeMs < 0L) {
         return;
      }
      String type = split.getType();
      // The key is the UUID plus the split's type string, so two splits sharing a type collapse
      // into one row. For example, with 5000 already stored, 4800 is ignored, while another 5000
      // replaces the row.
      String key = uuid + "|" + type;
      SimMatchTimeline existing = merged.get(key);
      if (existing == null || timeMs >= existing.getTime()) {
         merged.put(key, new SimMatchTimeline(uuid, type, timeMs));
      }
   }

   /** Ensures every non-bot participant has a "started" entry and adds a forfeit entry for the local player if they forfeited. */
   private static void ensureStartedNodes(OnlineMatch match, List<SimMatchTimeline> out) {
      for (OnlinePlayer player : match.getPlayersExcludeSpectator()) {
         if (player.isBot()) {
            continue;
         }
         boolean hasStarted = false;
         for (SimMatchTimeline row : out) {
            if (row.getUuid().equals(player.getUUID())
               && "projectelo.timeline.started".equals(row.getType())) {
               hasStarted = true;
               break;
            }
         }
         if (!hasStarted) {
            // A time of 0 makes the added row sort before every recorded split.
            out.add(new SimMatchTimeline(player.getUUID(), "projectelo.timeline.started", 0L));
         }
      }
      OnlinePlayer local = MCSRRankedSimulatorClient.LOCAL_PLAYER;
      // Added only when the local player forfeited and no forfeit row for that player exists yet,
      // so there is never a duplicate.
      if (local != null && match.hasLocalForfeited() && out.stream().noneMatch(row -> row.getUuid().equals(local.getUUID())
         && MatchSplit.FORFEIT_MATCH.getType().equals(row.getType()))) {
         out.add(new SimMatchTimeline(local.getUUID(), MatchSplit.FORFEIT_MATCH.getType(), 0L));
      }
   }
}
