/*
 * Converts a MatchOption to and from the positional argument list carried over the socket.
 * decodeInto reads values strictly in order from a SocketPayload cursor. The four seeds are always
 * read, and every later value is optional. It accepts two layouts: one where a boolean and a bot
 * level follow the seeds, and one where a signed bot level comes last. encode always writes
 * eighteen values with the boolean right after the seeds, matching the first layout.
 * encodeEditRoom hands off to the option's own argument builder.
 */
package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.model.BotDifficulty;
import com.example.mcsrranked.sim.model.MatchOption;

public final class MatchOptionWireCodec {
   private MatchOptionWireCodec() {
   }

   /**
    * Does nothing if either argument is null. The four seed reads have no hasNext guard, so the
    * payload must hold at least four tokens.
    */
   public static void decodeInto(MatchOption option, SocketPayload payload) {
      if (option != null && payload != null) {
         option.setOverworldSeed(MatchOption.decodeWireSeed(payload.getNextString()));
         option.setNetherSeed(MatchOption.decodeWireSeed(payload.getNextString()));
         option.setTheEndSeed(MatchOption.decodeWireSeed(payload.getNextString()));
         option.setRngSeed(MatchOption.decodeWireSeed(payload.getNextString()));
         // peekRaw looks at the next token without consuming it, so the layout can be chosen
         // before reading. A Boolean, or a string equal to "true" or "false" (any case,
         // surrounding spaces ignored), selects the layout with the bot fields after the seeds;
         // for example, a token " TRUE " selects it.
         boolean initFormat = payload.hasNext() && isBooleanToken(payload.peekRaw());
         if (initFormat) {
            option.setAvailableFakePlayer(payload.getNextBoolean());
            if (payload.hasNext()) {
               option.setFakePlayerLevel(BotDifficulty.byId(payload.getNextInteger()));
            }
         }

         if (payload.hasNext()) {
            int firstFlag = payload.getNextInteger();
            // If only one flag integer is left, the second flag defaults to 0.
            int secondFlag = payload.hasNext() ? payload.getNextInteger() : 0;
            option.getFlag().setFlagValue(firstFlag, secondFlag);
         }

         if (payload.hasNext()) {
            option.setCategoryId(payload.getNextString());
         }

         if (payload.hasNext()) {
            option.setCommand(payload.getNextString());
         }

         if (payload.hasNext()) {
            option.setRoomName(payload.getNextString());
         }

         if (payload.hasNext()) {
            option.setWaitingImageUrl(payload.getNextString());
         }

         if (payload.hasNext()) {
            option.setManualMaxPlayers(payload.getNextInteger());
         }

         if (payload.hasNext()) {
            option.setCompletions(payload.getNextInteger());
         }

         if (payload.hasNext()) {
            option.setTimeLimit(payload.getNextInteger());
         }

         if (payload.hasNext()) {
            option.setTimeAttack(payload.getNextInteger());
         }

         if (payload.hasNext()) {
            option.getSeedType().setFlagValue(payload.getNextInteger());
         }

         if (payload.hasNext()) {
            option.applyGameModePayload(payload.getNextString());
         }

         // Trailing bot level, used only in the layout without the early boolean. A negative level
         // turns the fake player off and a zero or positive one turns it on; for example, -1 still
         // goes through byId but sets available to false.
         if (!initFormat && payload.hasNext()) {
            int botLevel = payload.getNextInteger();
            option.setFakePlayerLevel(BotDifficulty.byId(botLevel));
            option.setAvailableFakePlayer(botLevel >= 0);
         }

      }
   }

   public static Object[] encode(MatchOption option) {
      if (option == null) {
         return new Object[0];
      } else {
         // When the fake player is off, -1 is sent instead of a level. This is the same
         // negative-means-off convention that decodeInto reads in the trailing layout.
         int botArg = option.isAvailableFakePlayer() ? option.getFakePlayerLevel().getLevel() : -1;
         // A null command, room name or waiting image URL is sent as an empty string. The category
         // id and game mode payload are passed through unchanged.
         return new Object[]{
            MatchOption.encodeWireSeed(option.getOverworldSeed()),
            MatchOption.encodeWireSeed(option.getNetherSeed()),
            MatchOption.encodeWireSeed(option.getTheEndSeed()),
            MatchOption.encodeWireSeed(option.getRngSeed()),
            option.isAvailableFakePlayer(),
            botArg,
            option.getFlag().getFlagValue(0),
            option.getFlag().getFlagValue(1),
            option.getCategoryId(),
            option.getCommand() != null ? option.getCommand() : "",
            option.getRoomName() != null ? option.getRoomName() : "",
            option.getWaitingImageUrl() != null ? option.getWaitingImageUrl() : "",
            option.getManualMaxPlayers(),
            option.getCompletions(),
            option.getTimeLimit(),
            option.getTimeAttack(),
            option.getSeedType().getFlagValue(),
            option.getGameModePayload()
         };
      }
   }

   /**
    * Returns an empty array for null, as encode does.
    */
   public static Object[] encodeEditRoom(MatchOption option) {
      return option == null ? new Object[0] : option.toEditRoomWireArgs();
   }

   /**
    * Accepts a Boolean object, or a string that is "true" or "false" after trimming, ignoring
    * case. Any other value, including null, returns false.
    */
   private static boolean isBooleanToken(final Object value) {
      if (value instanceof Boolean) {
         return true;
      } else {
         if (value instanceof String s) {
            s = s.trim();
            return "true".equalsIgnoreCase(s) || "false".equalsIgnoreCase(s);
         } else {
            return false;
         }
      }
   }
}
