/*
 * Defines a built-in contact with a fixed UUID and nickname. createEntry turns it into a
 * FriendEntry with country "xx", OFFLINE presence, addedAtMs 0, invites disabled and
 * systemOfficial set, which other code can use to tell it apart. The helpers match it by UUID, by
 * nickname or by search filter.
 */
package com.example.mcsrranked.sim.friends;

import java.util.Locale;
import java.util.UUID;

/**
 * 客户端内置的固定联络人（不可发送好友邀请）。
 */
public final class OfficialMessagesBot {
    /**
     * Inside this class the simple name UUID in an expression means this field. That is why the
     * initializer names java.util.UUID in full, while parameter types written as UUID still mean
     * the JDK type.
     */
    public static final UUID UUID = java.util.UUID.fromString("00000000-0000-4000-8000-000000000001");
    public static final String NICKNAME = "官方消息";

    private OfficialMessagesBot() {
    }

    public static boolean isOfficial(UUID uuid) {
        return uuid != null && UUID.equals(uuid);
    }

    /**
     * The candidate is trimmed and compared without regard to case, so " 官方消息 " matches.
     */
    public static boolean matchesNickname(String nickname) {
        if (nickname == null) return false;
        return NICKNAME.equalsIgnoreCase(nickname.trim());
    }

    /**
     * A null or empty filter matches. Any other filter matches when it appears inside the
     * nickname, ignoring case.
     */
    public static boolean matchesFilter(String filter) {
        if (filter == null || filter.isEmpty()) return true;
        return NICKNAME.toLowerCase(Locale.ROOT).contains(filter.toLowerCase(Locale.ROOT));
    }

    public static FriendEntry createEntry() {
        return new FriendEntry(
                UUID,
                NICKNAME,
                "xx",
                FriendPresence.OFFLINE,
                0L,
                false,
                true
        );
    }
}
