/*
 * Holds a player's basic data, which can come from the constructor, be copied from an
 * OnlinePlayer, or be merged from a JSON object. The getters for the UUID string, nickname and
 * country substitute defaults when the stored value is null, without changing the field.
 */
package com.example.mcsrranked.sim.model;

import com.example.mcsrranked.sim.util.UuidUtils;
import com.google.gson.JsonObject;

import java.util.UUID;

public class BasePlayer {
    private UUID uuid;
    private String nickname;
    private String country;
    private int elo;
    private int eloRank;
    private int roleType;

    public BasePlayer() {

    }

    /**
     * eloRank and roleType stay 0 with this constructor.
     */
    public BasePlayer(UUID uuid, String nickname, String country, int elo) {
        this.uuid = uuid;
        this.nickname = nickname;
        this.country = country;
        this.elo = elo;
    }

    public static BasePlayer fromOnlinePlayer(OnlinePlayer onlinePlayer) {
        BasePlayer basePlayer = new BasePlayer(onlinePlayer.getUUID(), onlinePlayer.getNickname(), onlinePlayer.getCountry(), onlinePlayer.getElo());
        // The constructor takes no rank or role type, so they are written straight into the
        // fields.
        basePlayer.eloRank = onlinePlayer.getEloRank();
        basePlayer.roleType = onlinePlayer.getRoleType();
        return basePlayer;
    }

    public UUID getUUID() {
        return uuid;
    }

    public String getUUIDString() {
        // A null UUID yields the string form of new UUID(0L, 0L) instead of null.
        return uuid != null ? uuid.toString() : new UUID(0L, 0L).toString();
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public String getNickname() {
        return nickname == null ? "Player" : nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getCountry() {
        return country == null ? "xx" : country;
    }

    public void setCountry(String country) {
        this.country = country;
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

    public int getRoleType() {
        return roleType;
    }

    /**
     * Merges rather than replaces: only keys present in json overwrite fields, and absent keys
     * keep their earlier values. roleType is read from "badge" only when "roleType" is absent, so
     * if both exist "roleType" wins. The uuid string goes through UuidUtils.parse.
     */
    public void readFromJson(JsonObject json) {
        if (json.has("uuid")) {
            this.uuid = UuidUtils.parse(json.get("uuid").getAsString());
        }
        if (json.has("nickname")) {
            this.nickname = json.get("nickname").getAsString();
        }
        if (json.has("country")) {
            this.country = json.get("country").getAsString();
        }
        if (json.has("elo")) {
            this.elo = json.get("elo").getAsInt();
        }
        if (json.has("eloRank")) {
            this.eloRank = json.get("eloRank").getAsInt();
        }
        if (json.has("roleType")) {
            this.roleType = json.get("roleType").getAsInt();
        } else if (json.has("badge")) {
            this.roleType = json.get("badge").getAsInt();
        }
    }
}
