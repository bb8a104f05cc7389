/*
 * Builds OnlinePlayer instances for the simulator: a fixed demo account, the local player from
 * stored data, HUD preview players, random opponents and practice placeholders near a given ELO.
 * It also generates random room codes. The shared RANDOM drives opponent name suffixes, countries
 * and room codes, while ELO offsets use ThreadLocalRandom. The local player's name is
 * client.method_1548().method_1676() when that is available and non-empty, otherwise "Player".
 */
package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.example.mcsrranked.sim.model.PlayerStatus;
import com.example.mcsrranked.sim.model.PlayerTier;

import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.class_310;

public final class MockPlayerFactory {
   private static final Random RANDOM = new Random();

   private MockPlayerFactory() {
   }

   public static OnlinePlayer createDemoPlayer() {
      return new OnlinePlayer(DemoAccount.UUID, "Simulator", 1850, "gb", PlayerTier.DIAMOND_1, false, false, PlayerStatus.ONLINE);
   }

   /** Session UUID and client user name with a default ELO. */
   public static OnlinePlayer createSeedPlayer() {
      // Falls back to the demo UUID when no session UUID is available.
      UUID uuid = LocalPlayerIdentity.peekSessionUuid();
      if (uuid == null) {
         uuid = DemoAccount.UUID;
      }

      String nickname = "Player";
      class_310 client = class_310.method_1551();
      if (client != null && client.method_1548() != null) {
         String name = client.method_1548().method_1676();
         if (name != null && !name.isEmpty()) {
            nickname = name;
         }
      }

      // Always 2000 with country "xx", whatever is stored.
      int elo = 2000;
      return new OnlinePlayer(uuid, nickname, elo, "xx", PlayerTier.fromScore(Integer.valueOf(elo)), false, false, PlayerStatus.ONLINE);
   }

   public static OnlinePlayer createLocalPlayer() {
      LocalProfileStore.get();
      java.util.UUID uuid = LocalPlayerIdentity.resolve();
      String nickname = "Player";
      class_310 client = class_310.method_1551();
      if (client != null && client.method_1548() != null) {
         String name = client.method_1548().method_1676();
         if (name != null && !name.isEmpty()) {
            nickname = name;
         }
      }

      int elo = resolveLocalElo();
      String country = LocalSimulationData.getCountryCode();
      if (country == null || country.isEmpty()) {
         country = "xx";
      }

      PlayerTier tier = PlayerTier.fromScore(elo);
      int roleType = LocalSimulationData.getRoleType();
      // The rank is resolved from a temporary player with rank 0, and the returned player is then
      // built with that rank.
      int rank = LeaderboardRankService.resolveRankForPlayer(new OnlinePlayer(uuid, nickname, elo, 0, country, tier, false, false, PlayerStatus.ONLINE, roleType));
      return new OnlinePlayer(uuid, nickname, elo, rank, country, tier, false, false, PlayerStatus.ONLINE, roleType);
   }

   public static OnlinePlayer createHudPreviewPlayer(final int index) {
      // The UUID is name-based, so the same index always yields the same UUID. Index 1 gets 1180
      // and every other index gets 1050.
      java.util.UUID uuid = java.util.UUID.nameUUIDFromBytes(("mcsrranked_hud_preview_" + index).getBytes());
      int elo = index == 1 ? 1180 : 1050;
      return new OnlinePlayer(uuid, "Player", elo, "us", PlayerTier.fromScore(Integer.valueOf(elo)), false, false, PlayerStatus.ONLINE);
   }

   public static OnlinePlayer createOpponent(OnlinePlayer local) {
      // The delta lies in [-50, 50]. For example, a local ELO of 120 with delta -50 gives 70,
      // which is clamped up to 100.
      int delta = ThreadLocalRandom.current().nextInt(101) - 50;
      // The value is 0 to 16777214, so the hex suffix has up to six digits and can be shorter. The
      // UUID uses the whole suffix, while the name keeps at most four characters.
      String suffix = Integer.toHexString(RANDOM.nextInt(16777215));
      java.util.UUID uuid = java.util.UUID.nameUUIDFromBytes(("MockPlayer_" + suffix).getBytes());
      int elo = Math.max(100, local.getElo() + delta);
      PlayerTier tier = PlayerTier.fromScore(elo);
      // The cached rank is tried first; a full resolve runs only if the cache gives a value of 0
      // or less.
      int rank = LeaderboardRankService.resolveRankFromCache(elo);
      if (rank <= 0) {
         rank = LeaderboardRankService.resolveRank(elo);
      }

      return new OnlinePlayer(uuid, "MockPlayer_" + suffix.substring(0, Math.min(4, suffix.length())), elo, rank, randomCountry(), tier, false, false, PlayerStatus.ONLINE);
   }

   public static OnlinePlayer createBotPlaceholder(OnlinePlayer local) {
      int delta = ThreadLocalRandom.current().nextInt(101) - 50;
      // The UUID depends only on the local player's UUID, so each local player always gets the
      // same placeholder id.
      java.util.UUID uuid = java.util.UUID.nameUUIDFromBytes(("PrivateBot_" + local.getUUID()).getBytes());
      int elo = Math.max(100, local.getElo() + delta);
      PlayerTier tier = PlayerTier.fromScore(elo);
      return new OnlinePlayer(uuid, "[Practice]", elo, randomCountry(), tier, false, true, PlayerStatus.ONLINE);
   }

   private static String randomCountry() {
      String[] countries = new String[]{"us", "jp", "kr", "de", "fr", "cn", "br", "gb", "ca", "au"};
      return countries[RANDOM.nextInt(countries.length)];
   }

   /**
    * Uses the profile ELO, then LocalSimulationData.getElo, and returns 2000 only if that call
    * throws.
    */
   private static int resolveLocalElo() {
      try {
         LocalProfileStore.ProfileSnapshot profile = LocalProfileStore.get();
         if (profile != null) {
            return profile.elo;
         }
      } catch (Throwable ignored) {
      }

      try {
         return LocalSimulationData.getElo();
      } catch (Throwable ignored) {
         return 2000;
      }
   }

   public static String randomRoomCode() {
      // A 32-character alphabet without I, O, 0 or 1. Six picks give 32^6 = 1,073,741,824 possible
      // codes, and uniqueness is not checked.
      String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
      StringBuilder code = new StringBuilder();

      for (int i = 0; i < 6; i++) {
         code.append(chars.charAt(RANDOM.nextInt(chars.length())));
      }

      return code.toString();
   }
}
