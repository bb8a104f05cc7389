/*
 * Holds one player's identity, rating and room state, and converts it to and from JSON. The UUID
 * and the spectator and bot flags are fixed at construction, while the other fields are mutable.
 * of() reads the common fields through BasePlayer and then tier, status and flags from the object
 * itself; toJson writes every field that of() reads, so the two round-trip. The Elo rank is
 * clamped to zero or more by the constructor and by the setter.
 */
package com.example.mcsrranked.sim.model;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.UUID;

/**
 * A player in a queue, room or match. JSON form (toJson, of): uuid, nickname, country, elo,
 * eloRank, roleType, tier (PlayerTier id), spectator, bot, status (PlayerStatus name), muted.
 */
public class OnlinePlayer {
    /**
     * nameUUIDFromBytes gives the same UUID on every run, so the bot keeps one identity.
     */
    public static final OnlinePlayer BOT_PLAYER = new OnlinePlayer(
            UUID.nameUUIDFromBytes("mcsrranked_simulator_bot".getBytes()), "Bot", 0, "xx",
            PlayerTier.UNRATED, false, true, PlayerStatus.ONLINE);
    /** Stands for "no opponent yet"; compared by identity. */
    public static final OnlinePlayer DUMMY_PLAYER = new OnlinePlayer(
            new UUID(0L, 0L), "", 0, "xx", PlayerTier.UNRATED, false, false, PlayerStatus.OFFLINE);

    private final UUID uuid;
    /**
     * Starts equal to uuid and changes only through setDisplayUUID; toJson does not write it.
     */
    private UUID displayUUID;
    private String nickname;
    private int elo;
    private int eloRank;
    private String country;
    private PlayerTier tier;
    private final boolean spectator;
    private final boolean bot;
    private PlayerStatus status;
    private int roleType;
    private boolean muted;
    /**
     * Not part of the JSON form and not set by any constructor, so it starts false.
     */
    private boolean waitingResponse;

    public OnlinePlayer(UUID uuid, String nickname, int elo, String country, PlayerTier tier,
                        boolean spectator, boolean bot, PlayerStatus status) {
        // The shorter constructors pass eloRank 0 and roleType 0.
        this(uuid, nickname, elo, 0, country, tier, spectator, bot, status, 0);
    }

    public OnlinePlayer(UUID uuid, String nickname, int elo, int eloRank, String country, PlayerTier tier,
                        boolean spectator, boolean bot, PlayerStatus status) {
        this(uuid, nickname, elo, eloRank, country, tier, spectator, bot, status, 0);
    }

    public OnlinePlayer(UUID uuid, String nickname, int elo, int eloRank, String country, PlayerTier tier,
                        boolean spectator, boolean bot, PlayerStatus status, int roleType) {
        this.uuid = uuid;
        this.displayUUID = uuid;
        this.nickname = nickname;
        this.elo = elo;
        // A negative rank is stored as 0, e.g. -5 becomes 0.
        this.eloRank = normalizeEloRank(eloRank);
        this.country = country;
        this.tier = tier;
        this.spectator = spectator;
        this.bot = bot;
        this.status = status;
        this.roleType = roleType;
    }

    /**
     * Reads the JSON form; missing keys take the defaults of a fresh online player. Malformed text
     * throws.
     */
    public static OnlinePlayer of(String json) {
        JsonObject o = new JsonParser().parse(json).getAsJsonObject();
        BasePlayer base = new BasePlayer();
        base.readFromJson(o);
        // Rejects an object without uuid instead of building a player with a null id.
        if (base.getUUID() == null) {
            throw new IllegalArgumentException("player json without uuid");
        }
        int elo = base.getElo();
        // Without a tier key the tier is derived from elo through PlayerTier.fromScore.
        PlayerTier tier = o.has("tier") ? PlayerTier.fromId(o.get("tier").getAsString()) : PlayerTier.fromScore(elo);
        // valueOf throws IllegalArgumentException for a name that is not a PlayerStatus constant.
        PlayerStatus status = o.has("status") ? PlayerStatus.valueOf(o.get("status").getAsString()) : PlayerStatus.ONLINE;
        OnlinePlayer player = new OnlinePlayer(base.getUUID(), base.getNickname(), elo, base.getEloRank(),
                base.getCountry(), tier, o.has("spectator") && o.get("spectator").getAsBoolean(),
                o.has("bot") && o.get("bot").getAsBoolean(), status, base.getRoleType());
        // Set after construction because no constructor takes it; a missing key means false.
        player.muted = o.has("muted") && o.get("muted").getAsBoolean();
        return player;
    }

    public static int normalizeEloRank(int eloRank) {
        // Only negative values change: -1 gives 0, while 0 and 37 pass unchanged.
        return Math.max(0, eloRank);
    }

    public JsonObject toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("uuid", getUUIDString());
        // Null text is left out: BasePlayer.readFromJson cannot read a JSON null.
        if (nickname != null) {
            o.addProperty("nickname", nickname);
        }
        if (country != null) {
            o.addProperty("country", country);
        }
        o.addProperty("elo", elo);
        o.addProperty("eloRank", eloRank);
        o.addProperty("roleType", roleType);
        // A null tier is written as UNRATED's id, so of() still finds a tier key.
        o.addProperty("tier", tier != null ? tier.getId() : PlayerTier.UNRATED.getId());
        o.addProperty("spectator", spectator);
        o.addProperty("bot", bot);
        // Requires a non-null status, since name() is called on it.
        o.addProperty("status", status.name());
        o.addProperty("muted", muted);
        return o;
    }

    @Override
    public String toString() {
        // The compact JSON text of toJson.
        return toJson().toString();
    }

    /**
     * True for the local player, by UUID or by the display UUID given to the local player's copy
     * in a room.
     */
    public boolean isMe() {
        OnlinePlayer local = MCSRRankedSimulatorClient.LOCAL_PLAYER;
        if (local == null) {
            return false;
        }
        UUID me = local.getUUID();
        // A local player with a null UUID never matches, which avoids calling equals on null.
        return me != null && (me.equals(uuid) || me.equals(displayUUID));
    }

    /**
     * Real players only; bots can be neither kicked nor evicted.
     */
    public boolean isInteractable() {
        return !bot;
    }

    public UUID getUUID() {
        return uuid;
    }

    public String getUUIDString() {
        return uuid.toString();
    }

    public UUID getDisplayUUID() {
        return displayUUID;
    }

    public void setDisplayUUID(UUID displayUUID) {
        this.displayUUID = displayUUID;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getElo() {
        return elo;
    }

    public void setElo(int elo) {
        this.elo = elo;
    }

    public int getEloRank() {
        return eloRank;
    }

    public void setEloRank(int eloRank) {
        // Same clamp as the constructor, so getEloRank never returns a negative value.
        this.eloRank = normalizeEloRank(eloRank);
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public PlayerTier getTier() {
        return tier;
    }

    public void setTier(PlayerTier tier) {
        this.tier = tier;
    }

    public boolean isSpectator() {
        return spectator;
    }

    public boolean isBot() {
        return bot;
    }

    public PlayerStatus getStatus() {
        return status;
    }

    public void setStatus(PlayerStatus status) {
        this.status = status;
    }

    public int getRoleType() {
        return roleType;
    }

    public void setRoleType(int roleType) {
        this.roleType = roleType;
    }

    public boolean isMuted() {
        return muted;
    }

    public boolean isWaitingResponse() {
        return waitingResponse;
    }

    public void setWaitingResponse(boolean waitingResponse) {
        this.waitingResponse = waitingResponse;
    }
}
