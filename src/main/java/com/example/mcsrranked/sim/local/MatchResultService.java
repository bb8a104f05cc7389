/*
 * Handles the end of a match in two directions. emitEnd asks the simulator to build a result and
 * sends it as an "m$end" reply made of a JSON summary and an array of ELO changes. applyServerEnd
 * takes a finished result, stores it on the match and persists it. persistMatch turns the match
 * into a SimMatchData record in the local profile store, finalizes the replay under a newly
 * allocated match id, and updates the saved ELO for matches that are not private. It then
 * schedules a refresh of an open profile screen on the client thread.
 */
package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.MCSRRankedSimulatorMod;
import com.example.mcsrranked.sim.gui.screen.UserProfileScreen;
import com.example.mcsrranked.sim.model.MatchStatus;
import com.example.mcsrranked.sim.model.MatchType;
import com.example.mcsrranked.sim.model.OnlineEloChange;
import com.example.mcsrranked.sim.model.OnlineMatch;
import com.example.mcsrranked.sim.model.OnlineMatchResult;
import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.example.mcsrranked.sim.model.SimEloChange;
import com.example.mcsrranked.sim.model.SimMatchData;
import com.example.mcsrranked.sim.model.SimMatchTimeline;
import com.example.mcsrranked.sim.network.RemoteRankedSocketClient;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_310;

public final class MatchResultService {
   private MatchResultService() {
   }

   /**
    * Shorthand for a match end that is not a forfeit.
    */
   public static void emitEnd(LocalRankedSimulator sim, OnlineMatch match, OnlinePlayer winner, long timeMs) {
      emitEnd(sim, match, winner, timeMs, false);
   }

   public static void emitEnd(LocalRankedSimulator sim, OnlineMatch match, OnlinePlayer winner, long timeMs, boolean forfeited) {
      // A match already in END or FINISHED status is skipped, so repeated calls send only one
      // "m$end".
      if (match.getStatus() != MatchStatus.END && match.getStatus() != MatchStatus.FINISHED) {
         // While a remote private room session is active, the method returns before building or
         // sending any result.
         if (RemoteRankedSocketClient.hasActivePrivateRoomSession()) {
            return;
         }

         OnlineMatchResult result = sim.buildResult(match, timeMs, winner);
         result.setForfeited(forfeited);
         JsonObject resultData = new JsonObject();
         if (winner != null) {
            resultData.addProperty("uuid", winner.getUUID().toString());
         } else {
            // With no winner, "uuid" is still present in the JSON, holding a JSON null.
            resultData.add("uuid", null);
         }

         resultData.addProperty("time", timeMs);
         resultData.addProperty("beforePeak", result.getBeforePeak());
         resultData.addProperty("afterPeak", result.getAfterPeak());
         resultData.addProperty("beforeRank", result.getBeforeRank());
         resultData.addProperty("afterRank", result.getAfterRank());
         resultData.addProperty("forfeited", forfeited);
         JsonArray changes = new JsonArray();

         // Each entry carries the absolute old and new ELO; the delta is not sent.
         for (OnlineEloChange change : result.getEloChanges()) {
            JsonObject o = new JsonObject();
            o.addProperty("uuid", change.getUuid().toString());
            o.addProperty("oldElo", change.getOldElo());
            o.addProperty("newElo", change.getNewElo());
            changes.add(o);
         }

         sim.reply("m$end", resultData, changes);
      }
   }

   public static void applyServerEnd(OnlineMatch match, OnlineMatchResult result) {
      if (match != null && result != null) {
         OnlinePlayer winner = null;
         if (result.getWinner() != null) {
            // The result's winner UUID is looked up among non-spectator players. If nobody
            // matches, winner stays null and persistMatch falls back to the UUID stored on the
            // result.
            winner = match.getPlayersExcludeSpectator().stream().filter(p -> p.getUUID().equals(result.getWinner())).findFirst().orElse(null);
         }

         match.setResult(result);
         persistMatch(match, result, winner, result.isForfeited());
      }
   }

   /**
    * Every exception is logged and swallowed. A failure partway can leave the match record stored
    * without the ELO update or the screen refresh.
    */
   private static void persistMatch(OnlineMatch match, OnlineMatchResult result, OnlinePlayer winner, boolean forfeited) {
      try {
         // Initializes the mod when LOCAL_PLAYER is missing, so the fallback player list and the
         // ELO update below can use it.
         if (MCSRRankedSimulatorClient.LOCAL_PLAYER == null) {
            MCSRRankedSimulatorClient.onInitializeMod();
         }

         UUID winnerUuid = winner != null ? winner.getUUID() : result.getWinner();
         List<OnlinePlayer> players = new ArrayList<>();

         for (OnlinePlayer p : match.getPlayersExcludeSpectator()) {
            if (!p.isBot()) {
               players.add(p);
            }
         }

         // If every participant is a bot, the stored player list falls back to the local player
         // alone.
         if (players.isEmpty() && MCSRRankedSimulatorClient.LOCAL_PLAYER != null) {
            players.add(MCSRRankedSimulatorClient.LOCAL_PLAYER);
         }

         List<SimEloChange> simChanges = new ArrayList<>();

         for (OnlineEloChange c : result.getEloChanges()) {
            // SimEloChange stores the old ELO and the difference. For example, 1500 going to 1512
            // is stored as 1500 and +12.
            simChanges.add(new SimEloChange(c.getUuid(), c.getOldElo(), c.getNewElo() - c.getOldElo()));
         }

         long displayTime = result.getTime() > 0L ? result.getTime() : 0L;
         // && binds tighter than ||, so a match with no positive time and no winner counts as
         // forfeited even when forfeited is false. For example, time -5 becomes 0, and with a null
         // winner this gives true.
         boolean finalForfeited = forfeited || displayTime <= 0L && winnerUuid == null;
         List<SimMatchTimeline> timelines = MatchTimelineExporter.fromOnlineMatch(match);
         // The id is allocated before the replay is finalized, so the replay and the stored record
         // share the same id.
         int matchId = LocalProfileStore.nextMatchId();
         boolean replayExist = LocalReplayRecorder.finalizeMatch(match, matchId);
         SimMatchData data = new SimMatchData(
            matchId,
            new Date(),
            match.getType(),
            winnerUuid,
            displayTime,
            finalForfeited,
            false,
            players,
            simChanges,
            match.getCurrentSeedType(),
            match.getCurrentBastionType(),
            null,
            timelines,
            replayExist
         );
         LocalProfileStore.addMatch(data);
         // Private matches never change the saved ELO. If several changes match the local UUID,
         // the last one applied wins.
         if (match.getType() != MatchType.PRIVATE) {
            for (OnlineEloChange c : result.getEloChanges()) {
               if (MCSRRankedSimulatorClient.LOCAL_PLAYER != null && c.getUuid().equals(MCSRRankedSimulatorClient.LOCAL_PLAYER.getUUID())) {
                  LocalSimulationData.setElo(c.getNewElo());
               }
            }
         }

         notifyOpenProfileMatchChanged();
      } catch (Exception e) {
         MCSRRankedSimulatorMod.LOGGER.error("Failed to persist match", e);
      }
   }

   /**
    * The check runs inside client.execute, so it happens on the client thread. It only acts when
    * client.field_1755 is a UserProfileScreen.
    */
   private static void notifyOpenProfileMatchChanged() {
      final class_310 client = class_310.method_1551();
      if (client != null) {
         client.execute(() -> {
            if (client.field_1755 instanceof UserProfileScreen screen) {
               screen.onMatchRecordsChanged();
            }
         });
      }
   }
}
