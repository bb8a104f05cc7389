/*
 * Assembles the positional argument array for a match init and derives the default match options
 * for queued matches. buildInit serializes the players, adds room metadata and a per-player ready
 * array of false values, then calls appendMatchOption to add every option field in a fixed order,
 * and ends with a chat flag. defaultQueueOption starts from the last stored match option when one
 * exists and adjusts seeds, bot settings and flags by match type, using mapBotDifficulty to turn
 * the simulator setting into a bot level.
 */
package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.config.SimulatorOptions;
import com.example.mcsrranked.sim.model.BotDifficulty;
import com.example.mcsrranked.sim.model.MatchFlag;
import com.example.mcsrranked.sim.model.MatchOption;
import com.example.mcsrranked.sim.model.MatchType;
import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.example.mcsrranked.sim.model.PlayerPermission;
import com.example.mcsrranked.sim.replay.file.ReplayManager;
import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the match init payload (players list + full match options).
 */
public final class RankedMatchInitBuilder {
    /**
     * Always written as the room's player cap in buildInit, regardless of the option's manual max
     * players value.
     */
    public static final int PRIVATE_ROOM_MAX_PLAYERS = 16;

    private RankedMatchInitBuilder() {
    }

    /**
     * Receivers read the result by position, so the order of args.add calls is the wire format.
     * matchType, host and permission are dereferenced and must be non-null, while a null matchCode
     * becomes an empty string and a null baseOption becomes a fresh MatchOption.
     */
    public static Object[] buildInit(MatchType matchType, String matchCode,
                                     List<OnlinePlayer> players, OnlinePlayer host,
                                     PlayerPermission permission, MatchOption baseOption) {
        JsonArray playersJson = new JsonArray();
        for (OnlinePlayer player : players) {
            playersJson.add(player.toJson());
        }

        // Holds one false entry per player, in the same order as playersJson, so the two arrays
        // stay index-aligned; an empty list gives two empty arrays.
        JsonArray preReady = new JsonArray();
        for (int i = 0; i < players.size(); i++) {
            preReady.add(false);
        }

        MatchOption init = baseOption != null ? baseOption : new MatchOption();
        List<Object> args = new ArrayList<>();
        args.add(matchType.getID());
        args.add(matchCode != null ? matchCode : "");
        args.add(playersJson);
        args.add(host.getUUID().toString());
        args.add("");
        args.add(ReplayManager.createLocalSignedKey());
        args.add(PRIVATE_ROOM_MAX_PLAYERS);
        args.add(permission.toString());
        args.add(preReady);

        // Option fields must follow the nine header values and come before the trailing chat flag.
        appendMatchOption(args, init);
        // Inverted: true is sent when private room chat is not available.
        args.add(!SimulatorOptions.get().isPrivateRoomChatAvailable());
        return args.toArray();
    }

    /**
     * Appends exactly eighteen values in a fixed order, so adding or reordering a field shifts
     * every later position for the reader. Null strings become empty strings, so no null entries
     * are added from them.
     */
    public static void appendMatchOption(List<Object> args, MatchOption opt) {
        args.add(MatchOption.encodeWireSeed(opt.getOverworldSeed()));
        args.add(MatchOption.encodeWireSeed(opt.getNetherSeed()));
        args.add(MatchOption.encodeWireSeed(opt.getTheEndSeed()));
        args.add(MatchOption.encodeWireSeed(opt.getRngSeed()));
        args.add(opt.isAvailableFakePlayer());
        // The bot level is only read when fake players are enabled; otherwise -1 is sent, so a
        // null fake player level is not touched in that case.
        int botDiff = opt.isAvailableFakePlayer() ? opt.getFakePlayerLevel().getLevel() : -1;
        args.add(botDiff);
        // The flag set is split into two values, indexes 0 and 1, sent as separate arguments.
        args.add(opt.getFlag().getFlagValue(0));
        args.add(opt.getFlag().getFlagValue(1));
        args.add(opt.getCategoryId());
        args.add(opt.getCommand() != null ? opt.getCommand() : "");
        args.add(opt.getRoomName() != null ? opt.getRoomName() : "");
        args.add(opt.getWaitingImageUrl() != null ? opt.getWaitingImageUrl() : "");
        args.add(opt.getManualMaxPlayers());
        args.add(opt.getCompletions());
        args.add(opt.getTimeLimit());
        args.add(opt.getTimeAttack());
        args.add(opt.getSeedType().getFlagValue());
        args.add(opt.getGameModePayload());
    }

    /**
     * Ranked and casual matches drop preset seeds and get the standard world flags plus the
     * commands flag. Casual also gets a bot when the bot-queue setting is on. Every type except
     * PRIVATE gets the seed-type display flag. For example, PRIVATE keeps the last option's seeds
     * and flags unchanged.
     */
    public static MatchOption defaultQueueOption(MatchType matchType) {
        MatchOption opt = MCSRRankedSimulatorClient.LAST_MATCH_OPTION != null
                ? MCSRRankedSimulatorClient.LAST_MATCH_OPTION.copy()
                : new MatchOption();
        if (matchType == MatchType.RANKED || matchType == MatchType.CASUAL) {
            opt.clearPresetSeeds();
        }
        // Runs after the seed clear and before the world flags, so the bot setting is set on the
        // cleared option.
        if (matchType == MatchType.CASUAL && SimulatorOptions.get().isBotQueueCasual()) {
            opt.setAvailableFakePlayer(true);
            opt.setFakePlayerLevel(mapBotDifficulty(SimulatorOptions.get().getBotDifficulty()));
        }
        if (matchType == MatchType.RANKED || matchType == MatchType.CASUAL) {
            opt.applyStandardRankedWorldFlags();
            opt.getFlag().set(MatchFlag.Type.ALLOW_USE_COMMANDS, true);
        }
        if (matchType != MatchType.PRIVATE) {
            opt.getFlag().set(MatchFlag.Type.DISPLAY_SEED_TYPE, true);
        }
        return opt;
    }

    /**
     * Any setting other than EASY or HARD maps to NORMAL; a null argument fails in the switch with
     * a NullPointerException.
     */
    public static BotDifficulty mapBotDifficulty(SimulatorOptions.BotDifficulty cfg) {
        switch (cfg) {
            case EASY:
                return BotDifficulty.EASY;
            case HARD:
                return BotDifficulty.HARD;
            default:
                return BotDifficulty.NORMAL;
        }
    }

}
