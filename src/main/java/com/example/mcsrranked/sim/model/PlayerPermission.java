package com.example.mcsrranked.sim.model;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.util.EasyBitFlag;

import java.util.function.Predicate;

/**
 * What the local player may do in a room. Wire form (m$init): "flagBits:minReplayLimit:maxReplayLimit",
 * flag bit = Flag ordinal. Anything unreadable means no flags, replay limits 2 and 0.
 */
public final class PlayerPermission {
    public enum Flag {
        JOIN_REQUEST,
        CUSTOM_SEED_TYPE
    }

    /** Sponsor role needed for the private-room bot (2 = Iron Pickaxe). */
    private static final int BOT_ROLE_TYPE = 2;

    private final EasyBitFlag flags;
    private final int minReplayLimit;
    private final int maxReplayLimit;

    private PlayerPermission(int flags, int minReplayLimit, int maxReplayLimit) {
        this.flags = new EasyBitFlag(flags);
        this.minReplayLimit = minReplayLimit;
        this.maxReplayLimit = maxReplayLimit;
    }

    public static PlayerPermission of(String wire) {
        try {
            String[] parts = wire.split(":");
            return new PlayerPermission(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
        } catch (RuntimeException e) {
            return new PlayerPermission(0, 2, 0);
        }
    }

    /**
     * Every flag, replays for 2 to 16 players.
     */
    public static PlayerPermission privateRoomFull() {
        return new PlayerPermission((1 << Flag.values().length) - 1, 2, 16);
    }

    public static boolean canActivePrivateRoomBot() {
        OnlinePlayer local = MCSRRankedSimulatorClient.LOCAL_PLAYER;
        return local != null && local.getRoleType() >= BOT_ROLE_TYPE;
    }

    public static boolean isJoinRequest(Flag flag) {
        return flag == Flag.JOIN_REQUEST;
    }

    public static boolean isCustomSeedType(Flag flag) {
        return flag == Flag.CUSTOM_SEED_TYPE;
    }

    /**
     * True if a granted flag passes the predicate, otherwise defaultValue.
     */
    public boolean check(Predicate<Flag> predicate, boolean defaultValue) {
        for (Flag flag : Flag.values()) {
            if (flags.includeValue(flag.ordinal()) && predicate.test(flag)) {
                return true;
            }
        }
        return defaultValue;
    }

    public int getMinReplayLimit() {
        return minReplayLimit;
    }

    public int getMaxReplayLimit() {
        return maxReplayLimit;
    }

    @Override
    public String toString() {
        return flags.getFlagValue() + ":" + minReplayLimit + ":" + maxReplayLimit;
    }
}
