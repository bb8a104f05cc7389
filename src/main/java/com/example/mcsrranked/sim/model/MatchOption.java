/*
 * Holds the editable options of a match room and converts them to and from the edit-room wire
 * form. Seeds are kept as trimmed plain text per dimension, flags live in a MatchFlag plus a
 * seed-type bit flag, and the game mode is an object rebuilt from a "type:data" string. The
 * room-mode methods keep two states apart: a manual preset room has a seed set and FILTERED_SEED
 * off, and a filtered room draws from the pool. syncPrivateRoomSeedMode and
 * ensurePrivateFilteredSeedMode choose between these states and apply the matching flag rules.
 * Edits arrive through applyEditPayload and leave through toEditRoomWireArgs.
 */
package com.example.mcsrranked.sim.model;

import com.example.mcsrranked.sim.local.MatchOptionWireCodec;
import com.example.mcsrranked.sim.local.SocketPayload;
import com.example.mcsrranked.sim.model.gamemode.DefaultGameMode;
import com.example.mcsrranked.sim.model.gamemode.GameMode;
import com.example.mcsrranked.sim.model.gamemode.MostPercentGameMode;
import com.example.mcsrranked.sim.model.gamemode.ScoutRouteGameMode;
import com.example.mcsrranked.sim.util.EasyBitFlag;
import com.example.mcsrranked.sim.world.TimerBridge;
import com.redlimerl.speedrunigt.timer.category.RunCategory;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class MatchOption {
    /**
     * flag and seedType are final and never replaced; copyFrom and the room-mode methods change
     * their values in place, so references returned by getFlag and getSeedType stay valid.
     */
    private final MatchFlag flag = MatchFlag.empty();
    private final EasyBitFlag seedType = new EasyBitFlag(0);
    /**
     * "any" is the default category; setCategoryId restores it for null or empty input, and
     * canActiveFakePlayer allows bots only while it holds, ignoring case.
     */
    private String categoryId = "any";
    private String command = "";
    /**
     * Null means no room name; getRoomName also maps a blank stored value to null.
     */
    private String roomName;
    private String waitingImageUrl = "";
    /**
     * These four counters default to zero, and their setters clamp negative input to zero.
     */
    private int manualMaxPlayers = 0;
    private int completions;
    private int timeLimit = 0;
    private int timeAttack = 0;

    /**
     * Unset seeds are empty strings, never null. The String setters trim and turn null or the text
     * "null" into empty, so the seed checks below can rely on isEmpty alone.
     */
    private String overworldSeed = "";
    private String netherSeed = "";
    private String theEndSeed = "";
    private String rngSeed = "";

    private boolean availableFakePlayer;
    private BotDifficulty fakePlayerLevel = BotDifficulty.RANDOM;
    private GameMode gameMode = new DefaultGameMode();

    /**
     * Five lowest bits set; applyPrivateRoomDefaults writes this as the seed type to enable all
     * five low seed-type bits.
     */
    public static final int ALL_SEED_TYPE_FLAG = 0b11111;

    public MatchOption() {
    }

    public MatchOption(SocketPayload payload) {
        // A null or exhausted payload leaves every default in place; otherwise the codec fills
        // fields on this instance.
        if (payload != null && payload.hasNext()) {
            applyEditPayload(payload);
        }
    }

    public void applyEditPayload(SocketPayload payload) {
        MatchOptionWireCodec.decodeInto(this, payload);
    }

    public MatchFlag getFlag() {
        return flag;
    }

    public EasyBitFlag getSeedType() {
        return seedType;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        // For example, "" is stored as "any".
        this.categoryId = categoryId == null || categoryId.isEmpty() ? "any" : categoryId;
    }

    public RunCategory getCategory() {
        return TimerBridge.resolveCategory(categoryId);
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command != null ? command : "";
    }

    public boolean hasStartCommand() {
        // A command of only spaces counts as no command, though setCommand stores it unchanged.
        return command != null && !command.trim().isEmpty();
    }

    public String getRoomName() {
        return roomName == null || roomName.trim().isEmpty() ? null : roomName;
    }

    public void setRoomName(String roomName) {
        if (roomName == null) {
            this.roomName = null;
        } else {
            // For example, "  Lobby " is stored as "Lobby", and "   " is stored as null.
            String normalized = roomName.trim();
            this.roomName = normalized.isEmpty() ? null : normalized;
        }
    }

    public String getWaitingImageUrl() {
        return waitingImageUrl;
    }

    public void setWaitingImageUrl(String waitingImageUrl) {
        this.waitingImageUrl = waitingImageUrl != null ? waitingImageUrl : "";
    }

    public int getManualMaxPlayers() {
        return manualMaxPlayers;
    }

    public void setManualMaxPlayers(int manualMaxPlayers) {
        this.manualMaxPlayers = Math.max(0, manualMaxPlayers);
    }

    public int getCompletions() {
        return completions;
    }

    public void setCompletions(int completions) {
        this.completions = Math.max(0, completions);
    }

    public int getTimeLimit() {
        return timeLimit;
    }

    public void setTimeLimit(int timeLimit) {
        this.timeLimit = Math.max(0, timeLimit);
    }

    public int getTimeAttack() {
        return timeAttack;
    }

    public void setTimeAttack(int timeAttack) {
        this.timeAttack = Math.max(0, timeAttack);
    }

    /**
     * Whether any dimension seed is set manually.
     */
    public boolean isSetSeed() {
        return hasAnyManualSeedField();
    }

    public boolean hasAnyManualSeedField() {
        return !overworldSeed.isEmpty()
                || !netherSeed.isEmpty()
                || !theEndSeed.isEmpty()
                || !rngSeed.isEmpty();
    }

    /** First non-empty manual seed, or an empty string if none is set. */
    public String pickPrimaryManualSeedString() {
        // Checked in the order overworld, nether, end, rng, so an overworld seed wins whenever it
        // is set; fillManualPresetSeedsFromPrimary spreads this value.
        if (!overworldSeed.isEmpty()) {
            return overworldSeed;
        }
        if (!netherSeed.isEmpty()) {
            return netherSeed;
        }
        if (!theEndSeed.isEmpty()) {
            return theEndSeed;
        }
        if (!rngSeed.isEmpty()) {
            return rngSeed;
        }
        return "";
    }

    /** Preset room: copy primary seed to any empty dimension. */
    public void fillManualPresetSeedsFromPrimary() {
        String primary = pickPrimaryManualSeedString();
        // When no seed is set, nothing is filled. For example, with only nether "42" set, all four
        // seeds become "42".
        if (primary.isEmpty()) {
            return;
        }
        if (overworldSeed.isEmpty()) {
            overworldSeed = primary;
        }
        if (netherSeed.isEmpty()) {
            netherSeed = primary;
        }
        if (theEndSeed.isEmpty()) {
            theEndSeed = primary;
        }
        if (rngSeed.isEmpty()) {
            rngSeed = primary;
        }
    }

    public boolean isManualPresetRoom() {
        // Both conditions are required: with seeds set but FILTERED_SEED on, the room counts as
        // filtered, and syncPrivateRoomSeedMode clears those seeds.
        return !getFlag().isEnableFlag(MatchFlag.Type.FILTERED_SEED) && isSetSeed();
    }

    /**
     * Whether the room draws its seeds from the filtered seed pool.
     */
    public boolean usesFilteredSeedPool() {
        return getFlag().isEnableFlag(MatchFlag.Type.FILTERED_SEED) && !isManualPresetRoom();
    }

    public void syncPrivateRoomSeedMode() {
        // A preset room fills its empty dimensions and then has the fixed-seed rules enforced. A
        // filtered room drops leftover seeds so the pool alone decides. A room with neither seeds
        // nor the filter is left unchanged.
        if (isManualPresetRoom()) {
            fillManualPresetSeedsFromPrimary();
            syncManualSeedRoomRules();
        } else if (getFlag().isEnableFlag(MatchFlag.Type.FILTERED_SEED)) {
            clearPresetSeeds();
        }
    }

    public void ensurePrivateFilteredSeedMode() {
        ensurePrivateFilteredSeedMode(false);
    }

    /**
     * @param migrateLegacyFlags whether to also apply progress flag defaults to an already filtered room.
     */
    public void ensurePrivateFilteredSeedMode(boolean migrateLegacyFlags) {
        // Preset rooms are never switched to the pool here.
        if (isManualPresetRoom()) {
            return;
        }
        // A filtered room with at least one seed-type bit keeps its settings and at most receives
        // the progress defaults. A room with the filter off or seed type 0 gets the full defaults,
        // which also rewrite the world flags.
        if (getFlag().isEnableFlag(MatchFlag.Type.FILTERED_SEED) && getSeedType().getFlagValue() != 0) {
            if (migrateLegacyFlags) {
                migrateLegacyPrivateRoomFlags();
            }
            return;
        }
        applyPrivateRoomDefaults();
    }

    /**
     * Only turns on progress flags on filtered rooms; all other flags and the seed type are left untouched.
     */
    public void applyPrivateRoomProgressDefaults() {
        if (isManualPresetRoom()) {
            return;
        }
        if (!getFlag().isEnableFlag(MatchFlag.Type.FILTERED_SEED)) {
            return;
        }
        // Only flags that are currently off are switched on; no flag is ever switched off here.
        if (!getFlag().isEnableFlag(MatchFlag.Type.SHOW_ADVANCEMENT)) {
            getFlag().set(MatchFlag.Type.SHOW_ADVANCEMENT, true);
        }
        if (!getFlag().isEnableFlag(MatchFlag.Type.DISPLAY_SEED_TYPE)) {
            getFlag().set(MatchFlag.Type.DISPLAY_SEED_TYPE, true);
        }
    }

    public void migrateLegacyPrivateRoomFlags() {
        applyPrivateRoomProgressDefaults();
    }

    /** Fixed-seed rooms: filtered pool off, seed type display off, fake player off. */
    public void syncManualSeedRoomRules() {
        // Filling first spreads any single seed to every dimension before the check; when no seed
        // is set, no flag is changed.
        fillManualPresetSeedsFromPrimary();
        if (!isSetSeed()) {
            return;
        }
        // With FILTERED_SEED off, canActiveFakePlayer returns false, which matches the fake player
        // being switched off below.
        getFlag().set(MatchFlag.Type.FILTERED_SEED, false);
        getFlag().set(MatchFlag.Type.DISPLAY_SEED_TYPE, false);
        if (isAvailableFakePlayer()) {
            setAvailableFakePlayer(false);
        }
    }

    public void applyStandardRankedWorldFlags() {
        MatchFlag flag = getFlag();
        flag.set(MatchFlag.Type.MODIFIED_PORTAL_BEHAVIORS, true);
        flag.set(MatchFlag.Type.CLEAN_SPAWN, true);
        flag.set(MatchFlag.Type.GENERATE_ARTIFICIAL_LAVA_POOLS, true);
        flag.set(MatchFlag.Type.DISABLE_MINING_FATIGUE, true);
        flag.set(MatchFlag.Type.MODIFY_PIGLIN_BARTER, true);
        flag.set(MatchFlag.Type.NO_MONSTER_SPAWN_IN_BASTION, true);
        flag.set(MatchFlag.Type.LOWER_DRAGON_FIRST_NODE, true);
        flag.set(MatchFlag.Type.REPLACE_ZOMBIE_SPAWNER, true);
        flag.set(MatchFlag.Type.STANDARDIZED_PERCH, false);
        flag.set(MatchFlag.Type.IMMEDIATELY_DRAGON_PERCH, false);
        flag.set(MatchFlag.Type.DISABLE_MODIFIED_LOOT_TABLES, false);
    }

    public void applyPrivateRoomDefaults() {
        // FILTERED_SEED must be on before applyPrivateRoomProgressDefaults runs, because that
        // method returns early otherwise; turning it on also makes isManualPresetRoom false even
        // when seeds are set.
        getFlag().set(MatchFlag.Type.FILTERED_SEED, true);
        getFlag().set(MatchFlag.Type.READY_TOGGLE, true);
        getFlag().set(MatchFlag.Type.SHOW_FIRST_ADVANCEMENT_ONLY, false);
        getSeedType().setFlagValue(ALL_SEED_TYPE_FLAG);
        applyPrivateRoomProgressDefaults();
        applyStandardRankedWorldFlags();
        // Commands are disabled last, after the standard world flags have been set.
        getFlag().set(MatchFlag.Type.ALLOW_USE_COMMANDS, false);
    }

    public void clearPresetSeeds() {
        overworldSeed = "";
        netherSeed = "";
        theEndSeed = "";
        rngSeed = "";
    }

    public String getOverworldSeed() {
        return overworldSeed;
    }

    public void setOverworldSeed(String overworldSeed) {
        // The String setter normalizes its input. The long setter stores decimal text, so 0L
        // becomes "0", which counts as a set seed.
        this.overworldSeed = normalizeSeed(overworldSeed);
    }

    public void setOverworldSeed(long seed) {
        this.overworldSeed = Long.toString(seed);
    }

    public String getNetherSeed() {
        return netherSeed;
    }

    public void setNetherSeed(String netherSeed) {
        this.netherSeed = normalizeSeed(netherSeed);
    }

    public void setNetherSeed(long seed) {
        this.netherSeed = Long.toString(seed);
    }

    public String getTheEndSeed() {
        return theEndSeed;
    }

    public void setTheEndSeed(String theEndSeed) {
        this.theEndSeed = normalizeSeed(theEndSeed);
    }

    public void setTheEndSeed(long seed) {
        this.theEndSeed = Long.toString(seed);
    }

    public String getRngSeed() {
        return rngSeed;
    }

    public void setRngSeed(String rngSeed) {
        this.rngSeed = normalizeSeed(rngSeed);
    }

    public void setRngSeed(long seed) {
        this.rngSeed = Long.toString(seed);
    }

    public long resolveOverworldSeedLong() {
        // Each of the four resolvers follows the parsing rules in resolveSeedLong, and an empty
        // seed gives 0.
        return resolveSeedLong(overworldSeed);
    }

    public long resolveNetherSeedLong() {
        return resolveSeedLong(netherSeed);
    }

    public long resolveTheEndSeedLong() {
        return resolveSeedLong(theEndSeed);
    }

    public long resolveRngSeedLong() {
        return resolveSeedLong(rngSeed);
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode gameMode) {
        // Null falls back to a new DefaultGameMode, so gameMode is never null; getGameModePayload
        // relies on that.
        this.gameMode = gameMode != null ? gameMode : new DefaultGameMode();
    }

    public String getGameModePayload() {
        // Type and data are joined with the first colon, which is the form parseGameModePayload
        // splits back apart.
        return gameMode.getType() + ":" + gameMode.toDataString();
    }

    public boolean canActiveFakePlayer() {
        // All four conditions must hold: the filtered pool is on, no manual seed is set, the
        // category is "any", and the mode is the default one.
        return getFlag().isEnableFlag(MatchFlag.Type.FILTERED_SEED)
                && !isSetSeed()
                && "any".equalsIgnoreCase(categoryId)
                && gameMode instanceof DefaultGameMode;
    }

    public boolean isAvailableFakePlayer() {
        return availableFakePlayer;
    }

    public void setAvailableFakePlayer(boolean availableFakePlayer) {
        this.availableFakePlayer = availableFakePlayer;
        // Turning the bot on guarantees a level. Turning it off keeps the last level for later
        // use.
        if (availableFakePlayer && fakePlayerLevel == null) {
            fakePlayerLevel = BotDifficulty.RANDOM;
        }
    }

    public BotDifficulty getFakePlayerLevel() {
        return fakePlayerLevel != null ? fakePlayerLevel : BotDifficulty.RANDOM;
    }

    public void setFakePlayerLevel(BotDifficulty fakePlayerLevel) {
        this.fakePlayerLevel = fakePlayerLevel != null ? fakePlayerLevel : BotDifficulty.RANDOM;
    }

    /** Deep copy of these options. */
    public MatchOption copy() {
        MatchOption copy = new MatchOption();
        copy.copyFrom(this);
        return copy;
    }

    public void copyFrom(MatchOption other) {
        if (other == null) {
            return;
        }
        // The flags are copied as the two value words at index 0 and 1, the same two that
        // toEditRoomWireArgs sends.
        flag.setFlagValue(other.flag.getFlagValue(0), other.flag.getFlagValue(1));
        seedType.setFlagValue(other.seedType.getFlagValue());
        categoryId = other.categoryId;
        command = other.command;
        roomName = other.roomName;
        waitingImageUrl = other.waitingImageUrl;
        manualMaxPlayers = other.manualMaxPlayers;
        completions = other.completions;
        timeLimit = other.timeLimit;
        timeAttack = other.timeAttack;
        overworldSeed = other.overworldSeed;
        netherSeed = other.netherSeed;
        theEndSeed = other.theEndSeed;
        rngSeed = other.rngSeed;
        availableFakePlayer = other.availableFakePlayer;
        fakePlayerLevel = other.fakePlayerLevel;
        // The game mode is rebuilt rather than shared, so changing the copy's mode does not touch
        // the original.
        gameMode = cloneGameMode(other.gameMode);
    }

    private static GameMode cloneGameMode(GameMode mode) {
        // Each known mode is copied setting by setting into a new instance; any other mode type
        // becomes a fresh DefaultGameMode.
        if (mode instanceof ScoutRouteGameMode) {
            ScoutRouteGameMode s = (ScoutRouteGameMode) mode;
            ScoutRouteGameMode copy = new ScoutRouteGameMode();
            copy.setScoutTime(s.getScoutTime());
            copy.setEnableFreeScout(s.isEnableFreeScout());
            copy.setEnableCheat(s.isEnableCheat());
            copy.setEnableSeed(s.isEnableSeed());
            copy.setAllowMultipleCompletions(s.isAllowMultipleCompletions());
            copy.setResetTimer(s.shouldResetTimer());
            return copy;
        }
        if (mode instanceof MostPercentGameMode) {
            MostPercentGameMode m = (MostPercentGameMode) mode;
            MostPercentGameMode copy = new MostPercentGameMode();
            copy.setEliminationTime(m.getEliminationTime());
            copy.setEliminationPlayers(m.getEliminationPlayers());
            copy.setEnableResetScore(m.isEnableResetScore());
            copy.setEnableDisplayScore(m.isEnableDisplayScore());
            return copy;
        }
        return new DefaultGameMode();
    }

    public void applyGameModePayload(String raw) {
        parseGameModePayload(raw);
    }

    private void parseGameModePayload(String raw) {
        if (raw == null || raw.isEmpty()) {
            gameMode = new DefaultGameMode();
            return;
        }
        // Only the first colon splits the type from the data, and the data keeps any further
        // colons. For example, "scout:30:1" gives type "scout" and data "30:1"; an unknown type
        // yields DefaultGameMode.
        int sep = raw.indexOf(':');
        String type = sep < 0 ? raw : raw.substring(0, sep);
        String data = sep < 0 ? "" : raw.substring(sep + 1);
        SocketPayload payload = payloadFromData(data);
        if ("most".equals(type)) {
            gameMode = new MostPercentGameMode(payload);
        } else if ("scout".equals(type)) {
            gameMode = new ScoutRouteGameMode(payload);
        } else {
            gameMode = new DefaultGameMode();
        }
    }

    /** Splits colon-separated game mode data into a payload. */
    private static SocketPayload payloadFromData(String data) {
        if (data == null || data.isEmpty()) {
            return new SocketPayload();
        }
        // A limit of -1 keeps trailing empty fields, so "5::" gives the three entries "5", "", "".
        return new SocketPayload((Object[]) data.split(":", -1));
    }

    /**
     * Wire uses base64-encoded numeric strings; keep internal model as plain numeric text.
     */
    public static String decodeWireSeed(String wire) {
        // Null, empty and "null" in any case all mean no seed.
        if (wire == null || wire.isEmpty() || "null".equalsIgnoreCase(wire)) {
            return "";
        }
        String trimmed = wire.trim();
        // A plain decimal with an optional minus sign is returned as is, so " -42 " gives "-42".
        if (trimmed.matches("-?\\d+")) {
            return trimmed;
        }
        try {
            byte[] decoded = Base64.getDecoder().decode(trimmed);
            String inner = new String(decoded, StandardCharsets.UTF_8).trim();
            // When the decoded text is blank, or when the input is not valid Base64, the trimmed
            // input is kept.
            return inner.isEmpty() ? trimmed : inner;
        } catch (IllegalArgumentException ignored) {
            return trimmed;
        }
    }

    public static String encodeWireSeed(String internal) {
        if (internal == null || internal.isEmpty()) {
            // Null marks an absent seed on the wire.
            return null;
        }
        return Base64.getEncoder().encodeToString(internal.getBytes(StandardCharsets.UTF_8));
    }

    public static String encodeWireSeedLong(long seed) {
        // A seed of 0 is treated as unset, which matches resolveSeedLong returning 0 for an empty
        // seed.
        if (seed == 0L) {
            return null;
        }
        return encodeWireSeed(Long.toString(seed));
    }

    public static long resolveSeedLong(String raw) {
        if (raw == null || raw.isEmpty()) {
            return 0L;
        }
        try {
            // Plain decimal text is tried first, then Base64 of decimal text, and finally the
            // String hashCode. Any non-empty text therefore maps to some long.
            return Long.parseLong(raw.trim());
        } catch (NumberFormatException ignored) {
            try {
                byte[] decoded = Base64.getDecoder().decode(raw);
                return Long.parseLong(new String(decoded, StandardCharsets.UTF_8).trim());
            } catch (Exception ignored2) {
                return raw.hashCode();
            }
        }
    }

    public static long[] normalizeDimensionSeeds(long overworld, long nether, long theEnd, long rng) {
        long ow = overworld;
        // Zero means unset, and unset dimensions take the overworld value; for example, (5, 0, 7,
        // 0) gives {5, 5, 7, 5}.
        long ne = nether != 0L ? nether : ow;
        long end = theEnd != 0L ? theEnd : ow;
        long rngSeed = rng != 0L ? rng : ow;
        return new long[]{ow, ne, end, rngSeed};
    }

    private static String normalizeSeed(String seed) {
        if (seed == null) {
            return "";
        }
        String trimmed = seed.trim();
        return "null".equalsIgnoreCase(trimmed) ? "" : trimmed;
    }

    /**
     * Room options in edit-room wire order.
     */
    public Object[] toEditRoomWireArgs() {
        // -1 is sent when no bot is enabled; otherwise the bot level's number is sent.
        int botArg = isAvailableFakePlayer() ? getFakePlayerLevel().getLevel() : -1;
        return new Object[]{
                toEditRoomSeedWire(overworldSeed),
                toEditRoomSeedWire(netherSeed),
                toEditRoomSeedWire(theEndSeed),
                toEditRoomSeedWire(rngSeed),
                getFlag().getFlagValue(0),
                getFlag().getFlagValue(1),
                getCategoryId(),
                getCommand() != null ? getCommand() : "",
                getRoomName() != null ? getRoomName() : "",
                getWaitingImageUrl() != null ? getWaitingImageUrl() : "",
                getManualMaxPlayers(),
                getCompletions(),
                getTimeLimit(),
                getTimeAttack(),
                getSeedType().getFlagValue(),
                getGameModePayload(),
                botArg,
        };
    }

    private static String toEditRoomSeedWire(String internal) {
        if (internal == null || internal.isEmpty()) {
            return null;
        }
        // For example, "123" is sent as "123", while text that resolves to 0 is sent as null.
        long seed = resolveSeedLong(internal);
        return seed == 0L ? null : String.valueOf(seed);
    }
}
