/*
 * Picks an ELO for the local player from several stores in priority order. A negative value in the
 * profile, the snapshot or the player wins over everything else, in both the trigger path and the
 * authoritative path. Otherwise the profile ELO is used, then the snapshot when a save file
 * exists, then a positive persisted value, then the player's in-memory ELO, and finally 2000.
 * Profile lookups that throw are ignored and the next source is tried.
 */
package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.gui.util.BasePlayerRender;
import com.example.mcsrranked.sim.model.OnlinePlayer;

/**
 * Resolves simulator matchmaking trigger and authoritative ELO values.
 */
public final class MatchmakingEloResolver {
   private MatchmakingEloResolver() {
   }

   /** ELO used for matchmaking triggers; negative stored values take precedence. */
   public static int resolveTriggerElo(OnlinePlayer local) {
      try {
         LocalProfileStore.ProfileSnapshot profile = LocalProfileStore.get();
         if (profile != null && profile.elo < 0) {
            return profile.elo;
         }
      } catch (Throwable ignored) {
      }
      int snapshotElo = LocalSimulationData.getSnapshotElo();
      if (snapshotElo < 0) {
         return snapshotElo;
      }
      if (local != null && local.getElo() < 0) {
         return local.getElo();
      }
      return resolveAuthoritativeElo(local);
   }

   /** Authoritative player ELO (profile > saved snapshot > persisted > session). */
   public static int resolveAuthoritativeElo() {
      return resolveAuthoritativeElo(MCSRRankedSimulatorClient.LOCAL_PLAYER);
   }

   private static int resolveAuthoritativeElo(OnlinePlayer local) {
      // The fallback here is the player's ELO, or 0 with no player. A 0 is not negative, so
      // resolution continues to the full chain.
      int triggerElo = resolveTriggerEloUnchecked(local);
      if (triggerElo < 0) {
         return triggerElo;
      }
      try {
         LocalProfileStore.ProfileSnapshot profile = LocalProfileStore.get();
         if (profile != null) {
            return profile.elo;
         }
      } catch (Throwable ignored) {
      }
      // When a save file exists, the snapshot is returned even if it is 0. The persisted value is
      // consulted only without a file, and only if positive. For example, with no profile, no
      // file, persisted 0 and a null player, the result is 2000.
      if (LocalSimulationData.hasPersistedSaveFile()) {
         return LocalSimulationData.getSnapshotElo();
      }
      int persisted = LocalSimulationData.getPersistedElo();
      if (persisted > 0) {
         return persisted;
      }
      return local != null ? local.getElo() : 2000;
   }

   private static int resolveTriggerEloUnchecked(OnlinePlayer local) {
      try {
         LocalProfileStore.ProfileSnapshot profile = LocalProfileStore.get();
         if (profile != null && profile.elo < 0) {
            return profile.elo;
         }
      } catch (Throwable ignored) {
      }
      int snapshotElo = LocalSimulationData.getSnapshotElo();
      if (snapshotElo < 0) {
         return snapshotElo;
      }
      return local != null ? local.getElo() : 0;
   }

   /** Sets the given player's ELO to the authoritative value and refreshes its displayed rank. */
   public static int applyToLocalPlayer(OnlinePlayer local) {
      // A null argument resolves against LOCAL_PLAYER, but only a non-null argument is ever
      // modified. The resolved value is returned either way.
      int elo = resolveAuthoritativeElo(local != null ? local : MCSRRankedSimulatorClient.LOCAL_PLAYER);
      // The rank refresh runs only when the ELO actually changes.
      if (local != null && local.getElo() != elo) {
         local.setElo(elo);
         BasePlayerRender.refreshDisplayEloRank(local);
      }
      return elo;
   }
}
